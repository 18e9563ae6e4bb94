/*
 * Holds immutable device details for a report: model, display, os, version and cpu strings set
 * through BasicBuilder. They are read only through toString, whose text ReportCollector puts into
 * its report.
 */
package com.garbeto.media.nier.report;

import java.io.Serializable;

public class Basic implements Serializable {
    private String model;//机型
    private String display;//屏幕
    private String os;//操作系统
    private String version;//版本
    private String cpu;//硬件ABI


    @Override
    public String toString() {
        // The field order here sets the order in the report text. Unset fields print as the word
        // null inside quotes, for example model='null'.
        return "{" +
                "model='" + model + '\'' +
                ", display='" + display + '\'' +
                ", os='" + os + '\'' +
                ", version='" + version + '\'' +
                ", cpu='" + cpu + '\'' +
                '}';
    }

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this object.
     */
    private Basic(BasicBuilder builder) {
        this.model = builder.model;
        this.display = builder.display;
        this.os = builder.os;
        this.version = builder.version;
        this.cpu = builder.cpu;
    }

    public static BasicBuilder newBuilder() {
        return new BasicBuilder();
    }

    /**
     * Each build creates a new Basic from the values set so far, and setters can be chained in any
     * order.
     */
    public static final class BasicBuilder {
        private String model;
        private String display;
        private String os;
        private String version;
        private String cpu;

        private BasicBuilder() {
        }

        public BasicBuilder model(String model) {
            this.model = model;
            return this;
        }

        public BasicBuilder display(String display) {
            this.display = display;
            return this;
        }

        public BasicBuilder os(String os) {
            this.os = os;
            return this;
        }

        public BasicBuilder version(String version) {
            this.version = version;
            return this;
        }

        public BasicBuilder cpu(String cpu) {
            this.cpu = cpu;
            return this;
        }

        public Basic build() {
            return new Basic(this);
        }
    }
}
