package com.tallavex.artselfiecamera.collage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.PhotoPickerActivity;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Steps the collage screen tests share: photos in DCIM, opening a screen, the picker, taps and pixels. */
final class CollageTestSupport {
    private static PausedExecutorService background;

    private CollageTestSupport() {
    }

    /** Writes a 200 x 150 JPEG of one colour into DCIM. */
    static String writePhoto(String name, int colour) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Opens a screen with "Position" and "Path" (a String or a String[]) and waits for its photos. */
    static <T extends Activity> T open(Class<T> screen, int position, Object path) {
        if (background == null) {
            // Made once, as both outlive a test: the AsyncTasks' queue, and Picasso's singleton,
            // set to load on its dispatcher thread so that awaitPicasso can step it.
            background = new PausedExecutorService();
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .executor(new InlineExecutorService()).build());
        }
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("Position", position);
        if (path instanceof String[]) {
            intent.putExtra("Path", (String[]) path);
        } else {
            intent.putExtra("Path", (String) path);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        loadImages(activity);
        return activity;
    }

    /**
     * Runs the background work and the main looper, and draws the window (a scale view starts
     * loading when drawn), until every shown scale view has loaded.
     */
    static void loadImages(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            background.runAll();
            shadowOf(getMainLooper()).idle();
            if (allLoaded(decor)) {
                return;
            }
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
    }

    private static boolean allLoaded(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof SubsamplingScaleImageView) {
            return ((SubsamplingScaleImageView) view).isImageLoaded();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!allLoaded(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Opens the picker that the screen started. */
    static PhotoPickerActivity openPicker() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
    }

    /** Opens the picker that the screen started and taps its n-th photo (photos sorted by path). */
    static void pickPhoto(int n) {
        PhotoPickerActivity picker = openPicker();
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(n), n, n);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the i-th item of a bottom-panel strip. */
    static void tapStrip(Activity activity, int gridId, int i) {
        ViewGroup grid = (ViewGroup) activity.findViewById(gridId);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(i).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Holds a finger on the view's centre past the long-press timeout. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, down, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, long down, int action) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the i-th item of the latest (support) AlertDialog's list. */
    static void clickDialogItem(int i) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lets Picasso deliver into the view: its dispatcher thread loads (the executor runs inline),
     * the main clock passes its batch delay, then the batch reaches the main thread.
     */
    static Bitmap awaitPicasso(ImageView view) {
        Looper dispatcher = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Picasso-Dispatcher")) {
                dispatcher = looper;
            }
        }
        shadowOf(dispatcher).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        shadowOf(dispatcher).idle();
        shadowOf(getMainLooper()).idle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Asserts that two colours match within JPEG rounding. */
    static void assertColour(int expected, int actual) {
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    /** The colour of a picture file's centre pixel. */
    static int centrePixel(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
