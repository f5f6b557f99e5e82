package com.tallavex.artselfiecamera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app under Robolectric as a user opens it from the launcher (see README):
 * mvn -q test -Dtest=StartApp [-Dphotos=FOLDER]. Writes a picture of the first screen to
 * target/start.png and prints what its list offers. The files of FOLDER are put into the
 * device's DCIM folder first, where the photo picker looks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Optional. Without -Dphotos, DCIM is left as it is.
        String photos = System.getProperty("photos");
        if (photos != null) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcim.mkdirs();
            // listFiles returns null when FOLDER is not a directory, and the loop then throws.
            // Files.copy throws if DCIM already has a file of that name.
            for (File photo : new File(photos).listFiles()) {
                Files.copy(photo.toPath(), new File(dcim, photo.getName()).toPath());
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // The screen comes from the manifest's launcher entry, so this follows whichever activity
        // is set as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after setup() laid it out. NATIVE graphics mode makes
        // draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, which is the project root under mvn.
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(activity.getClass().getSimpleName() + " started; its screen is in target/start.png");
        // The content view's first child must be an AdapterView, or this cast throws.
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(list.getItemAtPosition(i));
        }
    }
}
