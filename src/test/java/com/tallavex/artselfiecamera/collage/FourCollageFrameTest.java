/*
 * Drives the four-photo collage screen through the CollageTestSupport steps. Each test writes
 * single-colour JPEGs into DCIM and opens the screen with a frame position and a path array. The
 * open step waits until every shown scale view has loaded. The test then acts through select
 * buttons, bottom-panel strips, long-press menus, the picker and returned results. It checks
 * visibility, the colour at the centre of each slot's working copy, the drawables shown and the
 * saved collage file. The screen field holds the latest opened activity, and view and slot look up
 * views in it, so they work only after open.
 */
package com.tallavex.artselfiecamera.collage;

import static android.os.Looper.getMainLooper;
import static com.tallavex.artselfiecamera.collage.CollageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tallavex.artselfiecamera.R;
import com.tallavex.artselfiecamera.adapter.AppConstants;
import com.tallavex.artselfiecamera.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/** The four-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FourCollageFrameTest {
    /**
     * Index n - 1 gives slot n's scale view (n = 1..4); BUTTONS holds the matching select button,
     * which shows while that slot is empty.
     */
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
        // count = p % 4 + 1 gives 1, 2, 3, 4, 1, 2, 3, 4; for example, p = 5 passes two paths, so
        // slots 1 and 2 are filled and buttons 3 and 4 show.
        for (int p = 0; p < 8; p++) {
            int count = p % 4 + 1; // frame 0 as the start opens it (one path), the others with more
            String[] paths = new String[count];
            System.arraycopy(photos, 0, paths, 0, count);
            screen = open(FourCollageFrame.class, p, paths);
            for (int s = 0; s < 4; s++) {
                String at = "frame " + p + ", slot " + (s + 1);
                boolean filled = s < count;
                // A filled slot shows and hides its button; an empty slot does the reverse.
                assertEquals(at, filled ? View.VISIBLE : View.GONE, slot(s + 1).getVisibility());
                assertEquals(at, filled ? View.GONE : View.VISIBLE, view(BUTTONS[s]).getVisibility());
                if (filled) {
                    assertTrue(at, slot(s + 1).isImageLoaded());
                    // The source width of 200 matches writePhoto's 200 x 150 file, so the slot
                    // holds the full photo rather than a smaller copy.
                    assertEquals(at, 200, slot(s + 1).getSWidth());
                    // Slot s + 1 must hold paths[s]'s colour, so slot order follows path order.
                    assertWorkingCopy(s + 1, colours[s]);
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
        // Deleting the only photo leaves DCIM empty, so the picker has nothing to offer, while
        // slot 1 keeps its working copy.
        new File(first).delete();
        view(R.id.img_main_select2).performClick();
        assertNoPhotosToPick();
        assertEquals(View.GONE, slot(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());

        // b.jpg is now the only file in DCIM, so picker index 0 is the blue photo.
        writePhoto("b.jpg", Color.BLUE);
        view(R.id.img_main_select2).performClick();
        pickPhoto(0);
        // The picked photo loads in the background, so loadImages runs that work and redraws until
        // slot 2 reports loaded.
        loadImages(screen);
        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        assertEquals(View.VISIBLE, slot(2).getVisibility());
        assertTrue(slot(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        // Filling slot 2 must leave slot 1's working copy red.
        assertWorkingCopy(1, Color.RED);
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        screen = open(FourCollageFrame.class, 2, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView blur = (ImageView) view(R.id.img_blur);
        view(R.id.card_view_unselect1).performClick();
        // As this test shows, category 3 lists SECOND_BACKGROUNDS, so item 2 is checked against
        // that array's entry 2.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 3);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        assertShows(blur, AppConstants.SECOND_BACKGROUNDS[2]);

        // Back returns from the item strip to the category strip, so the next tap picks a category
        // again.
        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        chooseColour(screen, 1, 1); // the green swatch
        // The chosen colour is set as the blur view's background, not as its image drawable.
        assertEquals(Color.GREEN, ((ColorDrawable) blur.getBackground()).getColor());

        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        pickPhoto(0);
        // The width of 200 shows the gallery photo goes in at full size, unlike the one-fifth-size
        // copy that the photo menu's blur option puts there.
        assertShowsPhoto(blur, Color.RED);
    }

    @Test
    public void overlayPanelShowsAnItemAndCategoryZeroShowsNone() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView overlay = (ImageView) view(R.id.Overlay);
        view(R.id.card_view_unselect2).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        // Card 2's category 1, item 1 is checked against FIRST_OVERLAYS[1].
        assertShows(overlay, AppConstants.FIRST_OVERLAYS[1]);

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        // Category 0 resets the overlay to the "none" drawable instead of keeping the earlier
        // item.
        assertShows(overlay, R.drawable.none);
    }

    @Test
    public void stickerPanelAddsStickersAndATapSelectsOnlyThatOne() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect3).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        // Each item tap adds a separate StickerView, so two taps leave two children in tap order.
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);

        // A tap at the centre selects that sticker and hides the other one's controls; tapping the
        // second sticker then swaps which one shows them.
        tap(first);
        assertOnlySelected(first, second);
        tap(second);
        assertOnlySelected(second, first);
    }

    @Test
    public void textCardAddsTheTextScreensTextInItsColourAndFont() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        // returnText asserts the text screen was started with request code 50, then returns OK
        // with the text, colour and font extras.
        returnText(screen, 50, "Hello", Color.BLUE, "serif");

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        // The expected sticker has its controls hidden, so the added sticker must also draw
        // without them to match pixel for pixel.
        assertDrawsLike(layer.getChildAt(0), textSticker("Hello", Color.BLUE, "serif"),
                layer.getWidth(), layer.getHeight());
    }

    @Test
    public void photoMenuOnSlotTwoChangesSetsTheBlurBackgroundRotatesAndDeletes() throws Exception {
        String[] photos = {writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.GREEN)};
        // c.jpg is only in DCIM for the picker; sorted by path (a, b, c), picker index 2 is blue.
        writePhoto("c.jpg", Color.BLUE);
        screen = open(FourCollageFrame.class, 4, photos);
        longPress(slot(2));
        // The indices used below follow this order: 0 Edit, 1 Change, 2 Set as blur background, 3
        // Delete, 4 Rotate.
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(2);
        loadImages(screen);
        assertTrue(slot(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        assertWorkingCopy(1, Color.RED);

        longPress(slot(2));
        clickDialogItem(2);
        assertShowsBlurredPhoto((ImageView) view(R.id.img_blur), Color.BLUE);

        for (int turn = 1; turn <= 4; turn++) {
            longPress(slot(2));
            clickDialogItem(4);
            // Each Rotate adds 90 degrees, and the fourth wraps to 4 * 90 % 360 = 0; slot 1
            // staying at 0 shows rotation applies to one slot only.
            assertEquals(turn * 90 % 360, slot(2).getOrientation());
            assertEquals(0, slot(1).getOrientation());
        }

        longPress(slot(2));
        clickDialogItem(3);
        // Delete empties only slot 2: its select button returns and slot 1 stays visible.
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
        // The filter screen must receive slot 2's working copy path under request code 12, and
        // Invert is applied before Done.
        applyFilter(screen, 12, workingCopy(2), R.id.FilterInvert);
        loadImages(screen);
        assertTrue(slot(2).isImageLoaded());
        // Inverting blue (0, 0, 255) gives (255, 255, 0), which is yellow, written back into slot
        // 2's working copy.
        assertWorkingCopy(2, Color.YELLOW);
        assertWorkingCopy(1, Color.RED);
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        // The folder must start absent so that savedCollage finds exactly the one file this save
        // wrote.
        assertFalse(collageFolder().exists());
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        File saved = saveFromToolbar(screen);
        assertScannedAndShared(saved);
        assertTrue(screen.isFinishing());

        // The first collage is removed so the folder again holds a single file when the
        // back-dialog save is checked.
        saved.delete();
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        saveFromBackDialog(screen);
        assertTrue(screen.isFinishing());
        savedCollage(screen);
    }

    @Test
    public void anUnreadablePhotoLeavesNoOlderPhotoOrSpinnerAndABrokenPickIsTold() throws Exception {
        // Opens with two paths, then again with the second missing, so slot 2 must come up blank
        // rather than keep the earlier photo.
        screen = openWithSecondPhotoGone(FourCollageFrame.class, writePhoto("a.jpg", Color.RED));
        // The broken file b.jpg sorts after a.jpg, so the helper's picker index 1 selects it for
        // slot 3.
        assertBrokenPickIsTold(screen, R.id.img_main_select3);
    }

    @Test
    public void blockedSavesAreTold() throws Exception {
        screen = open(FourCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        // A plain file stands where the collage folder goes, so both save routes must fail and
        // leave the screen open.
        assertBlockedSavesSaySo(screen);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * n is 1-based; any value outside 1..4 indexes past SLOTS and throws.
     */
    private SubsamplingScaleImageView slot(int n) {
        return (SubsamplingScaleImageView) view(SLOTS[n - 1]);
    }
}
