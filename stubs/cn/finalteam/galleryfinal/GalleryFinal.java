// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

/** Entry point of the photo picker: keeps the configuration and opens the picker screen. */
public class GalleryFinal {
    static CoreConfig coreConfig;
    static int requestCode;
    static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Opens the picker; it answers callback with requestCode. */
    public static void openGallerySingle(int requestCode, FunctionConfig config,
            OnHanlderResultCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.callback = callback;
        Intent intent = new Intent(coreConfig.getContext(), PhotoPickerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.getContext().startActivity(intent);
    }

    /** The picker's answer. */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
