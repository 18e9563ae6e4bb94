/*
 * Implemented by holders of resources that release() frees.
 */
package com.garbeto.media.nier.bean.core;

public interface Releasable {
    void release();
}
