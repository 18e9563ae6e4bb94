/*
 * Holds a codec report entry: an encoder flag, a codecInfo string and a bit set of the exception
 * flags declared here. It is built through CodecInfoBuilder and printed with toString.
 */
package com.garbeto.media.nier.report;

public class CodecInfo {
    private boolean encoder;
    private String codecInfo;
    /**
     * Each flag is a distinct bit (1, 2, 4 and 8), so several can be combined in exceptionState
     * with OR.
     */
    public static final int EXCEPTION_DEQUEUE_INPUT = 0b1;
    public static final int EXCEPTION_QUEUE_INPUT = 0b10;
    public static final int EXCEPTION_DEQUEUE_OUTPUT = 0b100;
    public static final int EXCEPTION_RELEASE_OUTPUT = 0b1000;
    private int exceptionState;

    private CodecInfo(CodecInfoBuilder builder) {
        this.encoder = builder.encoder;
        this.codecInfo = builder.codecInfo;
        this.exceptionState = builder.exceptionState;
    }

    public static CodecInfoBuilder newBuilder() {
        return new CodecInfoBuilder();
    }

    @Override
    public String toString() {
        // exceptionState prints as a quoted decimal, so input and output dequeue failures together
        // appear as '5'.
        return "{" +
                "encoder=" + encoder +
                ", codecInfo=" + codecInfo +
                ", exceptionState='" + exceptionState + '\'' +
                '}';
    }

    public static final class CodecInfoBuilder {
        private boolean encoder;
        private String codecInfo;
        private int exceptionState;

        private CodecInfoBuilder() {
        }

        public CodecInfoBuilder encoder(boolean encoder) {
            this.encoder = encoder;
            return this;
        }

        public CodecInfoBuilder codecInfo(String codecInfo) {
            this.codecInfo = codecInfo;
            return this;
        }

        public CodecInfoBuilder exceptionState(int exceptionState) {
            // Adds bits instead of replacing them: EXCEPTION_DEQUEUE_INPUT then
            // EXCEPTION_DEQUEUE_OUTPUT leaves 0b101. The builder has no way to clear a bit.
            this.exceptionState = this.exceptionState | exceptionState;
            return this;
        }

        public CodecInfo build() {
            return new CodecInfo(this);
        }
    }
}
