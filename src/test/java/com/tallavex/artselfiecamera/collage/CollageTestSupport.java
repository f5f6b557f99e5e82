package com.tallavex.artselfiecamera.collage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.finalteam.galleryfinal.PhotoPickerActivity;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.tallavex.artselfiecamera.R;
import com.tallavex.artselfiecamera.ShareActivitySingle;
import com.tallavex.artselfiecamera.TextFormatActivity;
import com.tallavex.artselfiecamera.edit.FilterActivity;
import com.tallavex.artselfiecamera.sticker.StickerView;
import com.tallavex.artselfiecamera.sticker.TextStickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Steps the collage screen tests share: photos, opening a screen, picker, panels, menus, save, pixels. */
final class CollageTestSupport {
    /**
     * Null until the first open, and reused by every later one. loadImages needs open to have run
     * first.
     */
    private static PausedExecutorService background;

    private CollageTestSupport() {
    }

    /** Writes a 200 x 150 JPEG of one colour into DCIM. */
    static String writePhoto(String name, int colour) throws IOException {
        // The picker looks in DCIM, so files written here are what pickPhoto sees.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        // Photo sizes derive from 200 x 150: assertShowsPhoto checks width 200, and
        // assertShowsBlurredPhoto checks 40 x 30.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        // Even at quality 100, JPEG rounding can shift colours, so assertColour allows 8 per
        // channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Writes a file with a photo's name that holds no picture into DCIM. */
    static void writeBrokenPhoto(String name) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name));
        // These bytes are not an image format, so decoding the file gives no bitmap.
        out.write("not a picture".getBytes());
        out.close();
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
        // Sends every AsyncTask the screen starts to the paused queue, so none runs until
        // loadImages calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("Position", position);
        // A String[] must go in as an array extra, and a single path as a String. The two are read
        // back differently.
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
        // Stops after 20 rounds. If a view still has not loaded, the caller's own asserts report
        // it.
        for (int i = 0; i < 20; i++) {
            // Background work runs first, so the results it posts are delivered by the idle in the
            // same round.
            background.runAll();
            shadowOf(getMainLooper()).idle();
            if (allLoaded(decor)) {
                return;
            }
            // A scale view starts decoding only when drawn, so a round without this draw could
            // never finish. The decor must have a non-zero size, because createBitmap throws on 0.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                    Bitmap.Config.ARGB_8888)));
        }
    }

    private static boolean allLoaded(View view) {
        // Hidden and gone views count as loaded, and their children are not checked. This keeps
        // empty slots from blocking the loop.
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
        // Takes the next started intent. Any earlier start not yet consumed would be taken instead
        // of the picker's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
    }

    /** Opens the picker that the screen started and taps its n-th photo (photos sorted by path). */
    static void pickPhoto(int n) {
        PhotoPickerActivity picker = openPicker();
        // The grid is the content view's first child.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // getChildAt(n) is the n-th laid-out cell, so photo n must be on screen. n is passed as
        // both position and id.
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
        // Waits 100 ms past the timeout, so the long-press callback has run on the paused looper
        // before UP.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Uses the same downTime as DOWN, so the view sees one gesture.
        touch(view, down, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, long down, int action) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatch has returned.
        event.recycle();
    }

    /** Clicks the i-th item of the latest (support) AlertDialog's list. */
    static void clickDialogItem(int i) {
        // The cast needs the support AlertDialog. A platform or SweetAlert dialog fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passes a null view, so the list's listener gets only the position and id.
        dialog.getListView().performItemClick(null, i, i);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Lets Picasso deliver into the view: its dispatcher thread loads (the executor runs inline),
     * the main clock passes its batch delay, then the batch reaches the main thread.
     */
    static Bitmap awaitPicasso(ImageView view) {
        Looper dispatcher = null;
        // The dispatcher's looper is found by its thread's name. If several match, the last one
        // wins.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Picasso-Dispatcher")) {
                dispatcher = looper;
            }
        }
        // The dispatcher handles the request, and the inline executor decodes it right there.
        shadowOf(dispatcher).idle();
        // Moves the clock 250 ms, so the batch message delayed on the dispatcher is due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // The due batch is now posted to the main thread.
        shadowOf(dispatcher).idle();
        shadowOf(getMainLooper()).idle();
        // If nothing was delivered, the drawable is not a BitmapDrawable and this throws.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Asserts that two colours match within JPEG rounding. */
    static void assertColour(int expected, int actual) {
        // Alpha is not compared. Example: expected #FFFF0000 passes with red 0xF7 (8 below 0xFF)
        // and green or blue up to 8.
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    /** The colour of a picture file's centre pixel. */
    static int centrePixel(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // For a 200 x 150 photo this is pixel (100, 75). A file that does not decode gives null
        // and throws here.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Slot n's working copy (n = 1..4), as the screens' cache paths name it. */
    static String workingCopy(int slot) {
        // Slot 2 gives <external storage>/.pipcollagetemp/IMG2.jpeg.
        return Environment.getExternalStorageDirectory() + "/.pipcollagetemp/IMG" + slot + ".jpeg";
    }

    /** Asserts that slot's working copy is a photo of that colour (its centre pixel). */
    static void assertWorkingCopy(int slot, int colour) {
        assertColour(colour, centrePixel(workingCopy(slot)));
    }

    /** Asserts that the picker the screen started closes at once, saying "No photos found". */
    static void assertNoPhotosToPick() {
        assertTrue(openPicker().isFinishing());
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
    }

    /** Asserts that the latest (support) AlertDialog lists exactly these items. */
    static void assertMenu(String... items) {
        ListAdapter list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // The count is checked first, so extra or absent items fail before any text comparison.
        assertEquals(items.length, list.getCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], list.getItem(i).toString());
        }
    }

    /** Asserts that the image view shows the drawable made from that resource. */
    static void assertShows(ImageView view, int drawableId) {
        // Compares the resource id the drawable came from, not its pixels.
        assertEquals(drawableId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Lets Picasso deliver and asserts the view shows a full-size (200 wide) photo of that colour. */
    static void assertShowsPhoto(ImageView view, int colour) {
        Bitmap shown = awaitPicasso(view);
        // Width 200 means the photo was not downsampled.
        assertEquals(200, shown.getWidth());
        assertColour(colour, shown.getPixel(100, 75));
    }

    /** Lets Picasso deliver and asserts the view shows a 200 x 150 photo of that colour, blurred to 1/5. */
    static void assertShowsBlurredPhoto(ImageView view, int colour) {
        Bitmap blurred = awaitPicasso(view);
        // 200 / 5 = 40 and 150 / 5 = 30. The centre checked below is (20, 15).
        assertEquals(200 / 5, blurred.getWidth());
        assertEquals(150 / 5, blurred.getHeight());
        assertColour(colour, blurred.getPixel(20, 15));
    }

    /** Chooses the swatch at (swatchRow, swatchColumn) in the colour-picker dialog and presses OK. */
    static void chooseColour(Activity screen, int swatchRow, int swatchColumn) {
        // The picker is a platform DialogFragment shown under the tag "d".
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("d");
        android.app.AlertDialog dialog = (android.app.AlertDialog) picker.getDialog();
        // Swatches sit in rows inside the custom panel's first child. Rows and columns count from
        // 0.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(swatchRow)).getChildAt(swatchColumn).performClick();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down and up on the view's centre (a sticker's content centre, the centre of its layer). */
    static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // No looper step runs between DOWN and UP, so this reads as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Asserts that the selected sticker shows its controls and the other one does not. */
    static void assertOnlySelected(StickerView selected, StickerView other) {
        assertTrue(selected.isControlItemsVisible());
        assertFalse(other.isControlItemsVisible());
    }

    /** Asserts the screen started the text screen with requestCode and hands it back an OK result. */
    static void returnText(Activity screen, int requestCode, String text, int colour, String font) {
        // Takes the next start-for-result. It is null, and this throws, if the screen started
        // nothing.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TextFormatActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("Text", text).putExtra("Color", colour).putExtra("Font", font));
        shadowOf(getMainLooper()).idle();
    }

    /** A text sticker as the screen should add it: that text, colour and font, controls hidden. */
    static TextStickerView textSticker(String text, int colour, String font) {
        TextStickerView sticker = new TextStickerView(RuntimeEnvironment.getApplication());
        sticker.setText(text);
        sticker.setTextColor(colour);
        sticker.setTextFamily(font);
        // Controls are hidden so this matches an added sticker that is not selected.
        sticker.setControlItemsHidden(true);
        return sticker;
    }

    /** Asserts that view and expected, both laid out at width x height, draw the same pixels. */
    static void assertDrawsLike(View view, View expected, int width, int height) {
        // sameAs needs equal size, config and every pixel. There is no tolerance here.
        assertTrue(draw(view, width, height).sameAs(draw(expected, width, height)));
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force both views to the same size, whatever their own layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Asserts the screen started FilterActivity with requestCode on that image, taps the filter
     * and Done there, and hands its result back.
     */
    static void applyFilter(Activity screen, int requestCode, String image, int filterId) {
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(requestCode, edit.requestCode);
        // The screen must pass FilterActivity the slot's working-copy path under "image".
        assertEquals(image, edit.intent.getStringExtra("image"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit.intent).setup().get();
        filter.findViewById(filterId).performClick();
        filter.findViewById(R.id.FilterDone).performClick();
        // Hands back whatever the filter screen set. The screen applies it when loadImages runs
        // later.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
    }

    /** The folder the screens save collages in. */
    static File collageFolder() {
        return new File(Environment.getExternalStorageDirectory(), "PIPCollage");
    }

    /** Presses the toolbar's save item and returns the saved collage. */
    static File saveFromToolbar(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.save);
        return savedCollage(screen);
    }

    /** Asserts the media scanner was told of the saved file and the share screen was started with it. */
    static void assertScannedAndShared(File saved) {
        // get(0) means the scan must be the first broadcast sent in the test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("ImagePath"));
    }

    /** Presses back, then the dialog's Save, then its "Not now". */
    static void saveFromBackDialog(Activity screen) {
        screen.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Button notNow = (Button) dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
        // The cancel button's text is checked before the tap, so a different second prompt fails
        // here.
        assertEquals("Not now", notNow.getText().toString());
        notNow.performClick();
    }

    /**
     * Opens the screen with two copies of a photo, then again with the second one gone, and asserts
     * that slot 2 is left blank (no older photo) with the progress overlay gone.
     */
    static <T extends Activity> T openWithSecondPhotoGone(Class<T> screen, String photo) {
        // This first open leaves a working copy for slot 2. The second open must not show that
        // copy.
        open(screen, 0, new String[] {photo, photo});
        // The ".gone" suffix names a file that does not exist.
        T opened = open(screen, 0, new String[] {photo, photo + ".gone"});
        assertTrue(((SubsamplingScaleImageView) opened.findViewById(R.id.img_main1)).isImageLoaded());
        assertFalse(((SubsamplingScaleImageView) opened.findViewById(R.id.img_main2)).isImageLoaded());
        assertFalse(new File(workingCopy(2)).exists());
        assertEquals(View.GONE, opened.findViewById(R.id.processLout).getVisibility());
        return opened;
    }

    /** Picks a file that holds no picture for an empty slot and asserts it is told and the slot stays empty. */
    static void assertBrokenPickIsTold(Activity screen, int selectButtonId) throws IOException {
        // With a.jpg in DCIM, b.jpg is second in path order, so pickPhoto(1) taps it.
        writeBrokenPhoto("b.jpg");
        screen.findViewById(selectButtonId).performClick();
        pickPhoto(1);
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        // The select button stays visible only while the slot is unfilled.
        assertEquals(View.VISIBLE, screen.findViewById(selectButtonId).getVisibility());
    }

    /**
     * Puts a file where the collage folder goes, then asserts that the toolbar's save and the back
     * dialog's Save both say "Image not saved" and leave the screen open.
     */
    static void assertBlockedSavesSaySo(Activity screen) throws IOException {
        // A plain file stands where the folder goes, so the save cannot write there. createNewFile
        // returns false, failing the assert, if anything is already at that path.
        assertTrue(collageFolder().createNewFile());
        // Counted here so the two saves must show exactly two new toasts.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        // A failed save does not close the screen.
        assertFalse(screen.isFinishing());
    }

    /** The one picture in the collage folder, checked to be a JPEG of the screen's collage area's size. */
    static File savedCollage(Activity screen) {
        // listFiles is null if the folder does not exist. An earlier saved file must be deleted,
        // or the count of 1 fails.
        File[] files = collageFolder().listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header, getting type and size without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        // The saved size must equal the collage area's laid-out size in pixels.
        assertEquals(screen.findViewById(R.id.rlout_full_img).getWidth(), size.outWidth);
        assertEquals(screen.findViewById(R.id.rlout_full_img).getHeight(), size.outHeight);
        return files[0];
    }
}
