package com.tallavex.artselfiecamera.collage;

import static android.os.Looper.getMainLooper;
import static com.tallavex.artselfiecamera.collage.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tallavex.artselfiecamera.R;
import com.tallavex.artselfiecamera.ShareActivitySingle;
import com.tallavex.artselfiecamera.TextFormatActivity;
import com.tallavex.artselfiecamera.adapter.AppConstants;
import com.tallavex.artselfiecamera.edit.FilterActivity;
import com.tallavex.artselfiecamera.sticker.StickerView;
import com.tallavex.artselfiecamera.sticker.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The four-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourCollageFrameTest {
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] BUTTONS = {R.id.img_main_select1, R.id.img_main_select2,
            R.id.img_main_select3, R.id.img_main_select4};
    private FourCollageFrame screen;

    @Test
    public void eachFrameShowsItsPhotosInTheirSlotsAndKeepsTheOtherButtons() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        String[] photos = new String[4];
        for (int i = 0; i < 4; i++) {
            photos[i] = writePhoto("abcd".charAt(i) + ".jpg", colours[i]);
        }
        for (int p = 0; p < 8; p++) {
            int count = p % 4 + 1; // frame 0 as the start opens it (one path), the others with more
            String[] paths = new String[count];
            System.arraycopy(photos, 0, paths, 0, count);
            screen = open(FourCollageFrame.class, p, paths);
            for (int s = 0; s < 4; s++) {
                String at = "frame " + p + ", slot " + (s + 1);
                boolean filled = s < count;
                assertEquals(at, filled ? View.VISIBLE : View.GONE, slot(s + 1).getVisibility());
                assertEquals(at, filled ? View.GONE : View.VISIBLE, view(BUTTONS[s]).getVisibility());
                if (filled) {
                    assertTrue(at, slot(s + 1).isImageLoaded());
                    assertEquals(at, 200, slot(s + 1).getSWidth());
                    assertColour(colours[s], centrePixel(workingCopy(s + 1)));
                }
            }
            assertEquals(View.GONE, view(R.id.processLout).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.rlout_background).getVisibility());
        }
    }

    @Test
    public void emptySlotTakesAPickedPhotoAndAnEmptyPickerChangesNothing() throws Exception {
        String first = writePhoto("a.jpg", Color.RED);
        screen = open(FourCollageFrame.class, 0, new String[] {first});
        new File(first).delete();
        view(R.id.img_main_select2).performClick();
        assertTrue(openPicker().isFinishing());
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, slot(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());

        writePhoto("b.jpg", Color.BLUE);
        view(R.id.img_main_select2).performClick();
        pickPhoto(0);
        loadImages(screen);
        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        assertEquals(View.VISIBLE, slot(2).getVisibility());
        assertTrue(slot(2).isImageLoaded());
        assertColour(Color.BLUE, centrePixel(workingCopy(2)));
        assertColour(Color.RED, centrePixel(workingCopy(1)));
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        screen = open(FourCollageFrame.class, 2, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView blur = (ImageView) view(R.id.img_blur);
        view(R.id.card_view_unselect1).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 3);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        assertEquals(AppConstants.SECOND_BACKGROUNDS[2], shadowOf(blur.getDrawable()).getCreatedFromResId());

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag("d");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick(); // the green swatch
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Color.GREEN, ((ColorDrawable) blur.getBackground()).getColor());

        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        pickPhoto(0);
        Bitmap shown = awaitPicasso(blur);
        assertEquals(200, shown.getWidth());
        assertColour(Color.RED, shown.getPixel(100, 75));
    }

    @Test
    public void overlayPanelShowsAnItemAndCategoryZeroShowsNone() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView overlay = (ImageView) view(R.id.Overlay);
        view(R.id.card_view_unselect2).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        assertEquals(AppConstants.FIRST_OVERLAYS[1], shadowOf(overlay.getDrawable()).getCreatedFromResId());

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, shadowOf(overlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void stickerPanelAddsStickersAndATapSelectsOnlyThatOne() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect3).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);

        tap(first);
        assertTrue(first.isControlItemsVisible());
        assertFalse(second.isControlItemsVisible());
        tap(second);
        assertFalse(first.isControlItemsVisible());
        assertTrue(second.isControlItemsVisible());
    }

    @Test
    public void textCardAddsTheTextScreensTextInItsColourAndFont() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(50, started.requestCode);
        assertEquals(TextFormatActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("Text", "Hello").putExtra("Color", Color.BLUE).putExtra("Font", "serif"));
        shadowOf(getMainLooper()).idle();

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        TextStickerView expected = new TextStickerView(RuntimeEnvironment.getApplication());
        expected.setText("Hello");
        expected.setTextColor(Color.BLUE);
        expected.setTextFamily("serif");
        expected.setControlItemsHidden(true);
        int width = layer.getWidth();
        int height = layer.getHeight();
        assertTrue(draw(layer.getChildAt(0), width, height).sameAs(draw(expected, width, height)));
    }

    @Test
    public void photoMenuOnSlotTwoChangesSetsTheBlurBackgroundRotatesAndDeletes() throws Exception {
        String[] photos = {writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.GREEN)};
        writePhoto("c.jpg", Color.BLUE);
        screen = open(FourCollageFrame.class, 4, photos);
        longPress(slot(2));
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(2);
        loadImages(screen);
        assertTrue(slot(2).isImageLoaded());
        assertColour(Color.BLUE, centrePixel(workingCopy(2)));
        assertColour(Color.RED, centrePixel(workingCopy(1)));

        longPress(slot(2));
        clickDialogItem(2);
        Bitmap blurred = awaitPicasso((ImageView) view(R.id.img_blur));
        assertEquals(200 / 5, blurred.getWidth());
        assertEquals(150 / 5, blurred.getHeight());
        assertColour(Color.BLUE, blurred.getPixel(20, 15));

        for (int turn = 1; turn <= 4; turn++) {
            longPress(slot(2));
            clickDialogItem(4);
            assertEquals(turn * 90 % 360, slot(2).getOrientation());
            assertEquals(0, slot(1).getOrientation());
        }

        longPress(slot(2));
        clickDialogItem(3);
        assertEquals(View.GONE, slot(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
        assertEquals(View.VISIBLE, slot(1).getVisibility());
    }

    @Test
    public void photoMenuEditOnSlotTwoPutsTheFilteredPictureInItsWorkingCopy() throws Exception {
        screen = open(FourCollageFrame.class, 0,
                new String[] {writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.BLUE)});
        longPress(slot(2));
        clickDialogItem(0);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        Intent edit = started.intent;
        assertEquals(workingCopy(2), edit.getStringExtra("image"));
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        filter.findViewById(R.id.FilterInvert).performClick();
        filter.findViewById(R.id.FilterDone).performClick();
        shadowOf(screen).receiveResult(edit, shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        loadImages(screen);
        assertTrue(slot(2).isImageLoaded());
        assertColour(Color.YELLOW, centrePixel(workingCopy(2)));
        assertColour(Color.RED, centrePixel(workingCopy(1)));
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PIPCollage");
        assertFalse(folder.exists());
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        shadowOf(screen).clickMenuItem(R.id.save);
        File saved = savedCollage(folder);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("ImagePath"));
        assertTrue(screen.isFinishing());

        saved.delete();
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        screen.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Button notNow = (Button) dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals("Not now", notNow.getText().toString());
        notNow.performClick();
        assertTrue(screen.isFinishing());
        savedCollage(folder);
    }

    /** Slot n's working copy (n = 1..4), as the screen's cachePaths name it. */
    private static String workingCopy(int n) {
        return Environment.getExternalStorageDirectory() + "/.pipcollagetemp/IMG" + n + ".jpeg";
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private SubsamplingScaleImageView slot(int n) {
        return (SubsamplingScaleImageView) view(SLOTS[n - 1]);
    }

    /** The one picture in the folder, checked to be a JPEG of the collage area's size. */
    private File savedCollage(File folder) {
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(view(R.id.rlout_full_img).getWidth(), size.outWidth);
        assertEquals(view(R.id.rlout_full_img).getHeight(), size.outHeight);
        return files[0];
    }

    private static void assertMenu(String... items) {
        ListAdapter list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getListView().getAdapter();
        assertEquals(items.length, list.getCount());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], list.getItem(i).toString());
        }
    }

    /** A finger down and up on the sticker's content centre, the centre of its layer. */
    private static void tap(View sticker) {
        float x = sticker.getWidth() / 2f;
        float y = sticker.getHeight() / 2f;
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
