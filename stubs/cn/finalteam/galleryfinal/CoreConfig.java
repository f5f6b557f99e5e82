// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

import android.content.Context;

/** What the picker works with: the context it starts from, its image loader, theme and scroll listener. */
public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final PauseOnScrollListener pauseOnScrollListener;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        pauseOnScrollListener = builder.pauseOnScrollListener;
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public PauseOnScrollListener getPauseOnScrollListener() {
        return pauseOnScrollListener;
    }

    /** Builds a CoreConfig. */
    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private PauseOnScrollListener pauseOnScrollListener;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        /** The picker here picks one photo and has no options, so the function config is not kept. */
        public Builder setFunctionConfig(FunctionConfig c) {
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener l) {
            pauseOnScrollListener = l;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
