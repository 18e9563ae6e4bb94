package com.garbeto.media.nier.bean.export;

public class PickFrameEngineFactory {

    /**
     * Each call builds a new PickFrameEngine with the given path set as its source.
     */
    public static Exporter create(String path){
        Exporter exporter = new PickFrameEngine();
        exporter.setSource(path);
        return exporter;
    }
}
