/*
 * Groups three texture programs that load their vertex and fragment shader source from beauty
 * asset paths. They use their own attribute and sampler names: position, inputTextureCoordinate
 * and sTexture. Each overrides the name getters so TextureProgram registers those names after
 * linking, then adds its own uniforms. Because they are non-static inner classes, they can only be
 * constructed through an instance of the enclosing class.
 */
package com.uc.falcon.graphics.program;

import com.uc.falcon.Falcon;

public class BeautyPrograms{
    public class GaussianBlurProgram extends TextureProgram {
        private String vertexPath;
        private String fragmentPath;

        /**
         * A size of 1 selects the big shader pair; any other value, including 0 or 2, selects the
         * small pair.
         */
        public GaussianBlurProgram(int size){
            if(size == 1){
                this.vertexPath = "assets://glsl/beauty/gaussian_big.vert";
                this.fragmentPath = "assets://glsl/beauty/gaussian_big.frag";
            }else{
                this.vertexPath = "assets://glsl/beauty/gaussian_small.vert";
                this.fragmentPath = "assets://glsl/beauty/gaussian_small.frag";
            }
        }

        /**
         * Attribute name for vertex positions in the asset shaders, used in place of aVertexCo.
         */
        @Override
        public String getVertexCoordName() {
            return "position";
        }

        @Override
        public String getTextureCoordName() {
            return "inputTextureCoordinate";
        }

        @Override
        public String getMainTextureName() {
            return "sTexture";
        }

        @Override
        protected void onProgramCompileSuccess(int programId) {
            super.onProgramCompileSuccess(programId);

            // Keys for the blur step and the distance normalization factor. A name the linked
            // shader doesn't actively use gets no key, and setting it later does nothing.
            this.uniforms.addKey(programId, "texelWidthOffset");
            this.uniforms.addKey(programId, "texelHeightOffset");
            this.uniforms.addKey(programId, "distanceNormalizationFactor");
        }

        @Override
        protected String getVertex() {
            return Falcon.load(this.vertexPath, String.class);
        }

        @Override
        protected String getFragment() {
            return Falcon.load(this.fragmentPath, String.class);
        }
    }

    public class MixProgram extends TextureProgram {
        @Override
        public String getVertexCoordName() {
            return "position";
        }

        @Override
        public String getTextureCoordName() {
            return "inputTextureCoordinate";
        }

        @Override
        public String getMainTextureName() {
            return "sTexture";
        }

        @Override
        protected void onProgramCompileSuccess(int programId) {
            super.onProgramCompileSuccess(programId);

            // Second sampler and blend opacity; the main sampler sTexture is already registered by
            // the superclass.
            this.uniforms.addKey(programId, "sTexture1");
            this.uniforms.addKey(programId, "filterOpacity");
        }

        @Override
        protected String getVertex() {
            return Falcon.load("assets://glsl/beauty/mix.vert", String.class);
        }

        @Override
        protected String getFragment() {
            return Falcon.load("assets://glsl/beauty/mix.frag", String.class);
        }
    }

    public class LookupProgram extends TextureProgram {
        @Override
        protected void onProgramCompileSuccess(int programId) {
            super.onProgramCompileSuccess(programId);

            // sTexture is also registered by the superclass; keys are stored by location, so
            // adding it again replaces that entry rather than adding a second one.
            this.uniforms.addKey(programId, "sTexture");
            this.uniforms.addKey(programId, "sTexture1");
            this.uniforms.addKey(programId, "sTexture2");
            this.uniforms.addKey(programId, "brightness");
            this.uniforms.addKey(programId, "vivid");
        }

        @Override
        public String getVertexCoordName() {
            return "position";
        }

        @Override
        public String getTextureCoordName() {
            return "inputTextureCoordinate";
        }

        @Override
        public String getMainTextureName() {
            return "sTexture";
        }

        @Override
        protected String getVertex() {
            return Falcon.load("assets://glsl/beauty/mix.vert", String.class);
        }

        @Override
        protected String getFragment() {
            return Falcon.load("assets://glsl/beauty/lookup.frag", String.class);
        }
    }
}
