/*
 * Serializable subtitle type that declares no state beyond its serialization version id.
 */
package com.garbeto.media.nier.bean.effect;

import java.io.Serializable;

/**
 * 字幕
 */
public class SubTitle implements Serializable {

    private static final long serialVersionUID = -5742725764898376609L;

}
