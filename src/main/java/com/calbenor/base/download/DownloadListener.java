/*
 * Declares an empty public interface with no methods to implement.
 */
package com.calbenor.base.download;

public interface DownloadListener {
}
