/*
 * Holds immutable edit details for a report: music, filter, effect and paster strings, set through
 * EditInfoBuilder and read only through toString. Unset fields print as the word null inside
 * quotes.
 */
package com.garbeto.media.nier.report;

public class EditInfo {
    private String music;//音乐
    private String filter;//滤镜
    private String effect;//特效
    private String paster;//贴纸

    /**
     * Copies the builder's fields, so later changes to the builder do not alter this object.
     */
    private EditInfo(EditInfoBuilder builder) {
        this.music = builder.music;
        this.filter = builder.filter;
        this.effect = builder.effect;
        this.paster = builder.paster;
    }

    public static EditInfoBuilder newBuilder() {
        return new EditInfoBuilder();
    }

    @Override
    public String toString() {
        return "{" +
                "music='" + music + '\'' +
                ", filter='" + filter + '\'' +
                ", effect='" + effect + '\'' +
                ", paster='" + paster + '\'' +
                '}';
    }

    /**
     * Setters can be chained in any order, and each build creates a new EditInfo from the current
     * values.
     */
    public static final class EditInfoBuilder {
        private String music;
        private String filter;
        private String effect;
        private String paster;

        private EditInfoBuilder() {
        }

        public EditInfoBuilder music(String music) {
            this.music = music;
            return this;
        }

        public EditInfoBuilder filter(String filter) {
            this.filter = filter;
            return this;
        }

        public EditInfoBuilder effect(String effect) {
            this.effect = effect;
            return this;
        }

        public EditInfoBuilder paster(String paster) {
            this.paster = paster;
            return this;
        }

        public EditInfo build() {
            return new EditInfo(this);
        }
    }
}
