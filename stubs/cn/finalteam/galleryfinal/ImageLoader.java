// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

/** Draws one photo of the picker into an ImageView. */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
