// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

/**
 * The picker's function switches. The picker here picks one photo and has none of the library's
 * options (multi-select, camera, edit, crop, ...), so the switches are accepted and not kept.
 */
public class FunctionConfig {

    /** Builds a FunctionConfig. */
    public static class Builder {
        public Builder a(boolean on) {
            return this;
        }

        public Builder b(boolean on) {
            return this;
        }

        public Builder c(boolean on) {
            return this;
        }

        public Builder d(boolean on) {
            return this;
        }

        public Builder e(boolean on) {
            return this;
        }

        public Builder f(boolean on) {
            return this;
        }

        public Builder g(boolean on) {
            return this;
        }

        public Builder h(boolean on) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
