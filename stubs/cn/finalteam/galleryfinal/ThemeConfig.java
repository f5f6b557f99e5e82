// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

import android.graphics.drawable.Drawable;

/**
 * The picker's look. The picker here uses only the background drawable (a(Drawable)); the second
 * drawable and the colours are accepted and not kept.
 */
public class ThemeConfig {
    private final Drawable background;

    private ThemeConfig(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /** Builds a ThemeConfig. */
    public static class Builder {
        private Drawable background;

        /** The picker screen's background. */
        public Builder a(Drawable drawable) {
            background = drawable;
            return this;
        }

        public Builder b(Drawable drawable) {
            return this;
        }

        public Builder a(int color) {
            return this;
        }

        public Builder b(int color) {
            return this;
        }

        public Builder c(int color) {
            return this;
        }

        public Builder d(int color) {
            return this;
        }

        public Builder g(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(background);
        }
    }
}
