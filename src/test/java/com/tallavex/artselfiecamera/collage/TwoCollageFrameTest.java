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

/** The two-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCollageFrameTest {
    private static final int[] MAIN = {0, R.id.img_main1, R.id.img_main2};
    private static final int[] SELECT = {0, R.id.img_main_select1, R.id.img_main_select2};
    private TwoCollageFrame screen;

    @Test
    public void eachFrameShowsItsPhotosAndHidesTheBackgroundWhereItsFlagIsOff() throws Exception {
        String red = writePhoto("a.jpg", Color.RED);
        String blue = writePhoto("b.jpg", Color.BLUE);
        for (int p = 0; p < 8; p++) {
            int filled = p % 2 + 1; // even frames get one photo, odd frames two
            screen = open(TwoCollageFrame.class, p,
                    filled == 1 ? new String[] {red} : new String[] {red, blue});
            for (int slot = 1; slot <= 2; slot++) {
                boolean has = slot <= filled;
                assertEquals("frame " + p, has ? View.VISIBLE : View.GONE, main(slot).getVisibility());
                assertEquals(has ? View.GONE : View.VISIBLE, view(SELECT[slot]).getVisibility());
                if (has) {
                    assertTrue("frame " + p, main(slot).isImageLoaded());
                    assertEquals(200, main(slot).getSWidth());
                }
            }
            assertEquals(View.GONE, view(R.id.processLout).getVisibility());
            assertEquals(p >= 3 ? View.VISIBLE : View.GONE, view(R.id.rlout_background).getVisibility());
        }
    }

    @Test
    public void emptySecondSlotTakesAPickedPhotoAndAnEmptyPickerChangesNothing() throws Exception {
        String first = writePhoto("a.jpg", Color.RED);
        screen = open(TwoCollageFrame.class, 0, new String[] {first});
        new File(first).delete();
        view(R.id.img_main_select2).performClick();
        assertTrue(openPicker().isFinishing());
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
        assertFalse(new File(workingCopy(2)).exists());

        writePhoto("b.jpg", Color.BLUE);
        view(R.id.img_main_select2).performClick();
        pickPhoto(0);
        loadImages(screen);
        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        assertTrue(main(2).isImageLoaded());
        assertColour(Color.BLUE, centrePixel(workingCopy(2)));
        assertColour(Color.RED, centrePixel(workingCopy(1)));
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        screen = open(TwoCollageFrame.class, 3, new String[] {writePhoto("a.jpg", Color.RED)});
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
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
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
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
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
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TextFormatActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(50, started.requestCode);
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
    public void backgroundFramesMenuChangesBlursRotatesAndDeletesTheSecondSlot() throws Exception {
        String red = writePhoto("a.jpg", Color.RED);
        screen = open(TwoCollageFrame.class, 3, new String[] {red, writePhoto("b.jpg", Color.GREEN)});
        writePhoto("c.jpg", Color.BLUE);
        longPress(main(2));
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(2);
        loadImages(screen);
        assertTrue(main(2).isImageLoaded());
        assertColour(Color.BLUE, centrePixel(workingCopy(2)));
        assertColour(Color.RED, centrePixel(workingCopy(1)));

        longPress(main(2));
        clickDialogItem(2);
        Bitmap blurred = awaitPicasso((ImageView) view(R.id.img_blur));
        assertEquals(200 / 5, blurred.getWidth());
        assertEquals(150 / 5, blurred.getHeight());
        assertColour(Color.BLUE, blurred.getPixel(20, 15));

        for (int turn = 1; turn <= 4; turn++) {
            longPress(main(2));
            clickDialogItem(4);
            assertEquals(turn * 90 % 360, main(2).getOrientation());
            assertEquals(0, main(1).getOrientation());
        }

        longPress(main(2));
        clickDialogItem(3);
        assertEquals(View.GONE, main(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void fullBleedFramesMenuChangesRotatesAndDeletesTheFirstSlot() throws Exception {
        screen = open(TwoCollageFrame.class, 1, new String[] {writePhoto("a.jpg", Color.RED)});
        writePhoto("b.jpg", Color.BLUE);
        longPress(main(1));
        assertMenu("Edit", "Change", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(1);
        loadImages(screen);
        assertTrue(main(1).isImageLoaded());
        assertColour(Color.BLUE, centrePixel(workingCopy(1)));

        longPress(main(1));
        clickDialogItem(3);
        assertEquals(90, main(1).getOrientation());

        longPress(main(1));
        clickDialogItem(2);
        assertEquals(View.GONE, main(1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select1).getVisibility());
    }

    @Test
    public void photoMenuEditPutsTheFilteredPictureInThatSlotsWorkingCopy() throws Exception {
        screen = open(TwoCollageFrame.class, 4, new String[] {
                writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.BLUE)});
        int[] filtered = {0, Color.CYAN, Color.YELLOW};
        for (int slot = 1; slot <= 2; slot++) {
            longPress(main(slot));
            clickDialogItem(0);
            ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(9 + slot, edit.requestCode);
            assertEquals(workingCopy(slot), edit.intent.getStringExtra("image"));
            FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit.intent).setup().get();
            filter.findViewById(R.id.FilterInvert).performClick();
            filter.findViewById(R.id.FilterDone).performClick();
            shadowOf(screen).receiveResult(edit.intent, shadowOf(filter).getResultCode(),
                    shadowOf(filter).getResultIntent());
            loadImages(screen);
            assertTrue(main(slot).isImageLoaded());
            assertColour(filtered[slot], centrePixel(workingCopy(slot)));
        }
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PIPCollage");
        assertFalse(folder.exists());
        String[] photos = {writePhoto("a.jpg", Color.RED)};
        screen = open(TwoCollageFrame.class, 3, photos);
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
        screen = open(TwoCollageFrame.class, 3, photos);
        screen.onBackPressed();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Button notNow = (Button) dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals("Not now", notNow.getText().toString());
        notNow.performClick();
        assertTrue(screen.isFinishing());
        savedCollage(folder);
    }

    private static String workingCopy(int slot) {
        return Environment.getExternalStorageDirectory() + "/.pipcollagetemp/IMG" + slot + ".jpeg";
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private SubsamplingScaleImageView main(int slot) {
        return (SubsamplingScaleImageView) view(MAIN[slot]);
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
