/*
 * Exercises the three-photo collage activity under Robolectric with native graphics. Each test
 * opens the screen with a frame position and one to three photo paths, then drives slot views,
 * panels, menus and save flows through the shared support helpers. Slots are numbered 1 to 3, and
 * the MAIN and SELECT tables turn a slot number into the ids of its image view and its select
 * button. The screen field is replaced by every open and read by the lookup helpers. loadImages
 * runs after each pick or filter, before the load and working-copy checks.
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

/** The three-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreeCollageFrameTest {
    /**
     * Slot numbers 1 to 3 map to these ids by subtracting one, so main(1) is img_main1. A slot of
     * 0 or 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAIN = {R.id.img_main1, R.id.img_main2, R.id.img_main3};
    /**
     * Kept in the same slot order as MAIN. The tests expect a slot's select button to be visible
     * exactly when its image view is GONE.
     */
    private static final int[] SELECT = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3};
    private ThreeCollageFrame screen;

    @Test
    public void eachFrameShowsThePhotoInSlotOneAndHidesTheBackgroundAtPositionZero() throws Exception {
        // A single photo is given for every frame, so only slot 1 is filled, and slots 2 and 3
        // must show their select buttons.
        String[] photo = {writePhoto("a.jpg", Color.RED)};
        for (int p = 0; p < 8; p++) {
            screen = open(ThreeCollageFrame.class, p, photo);
            assertEquals(View.VISIBLE, main(1).getVisibility());
            assertTrue("frame " + p, main(1).isImageLoaded());
            assertEquals(200, main(1).getSWidth());
            assertEquals(View.GONE, select(1).getVisibility());
            for (int slot = 2; slot <= 3; slot++) {
                assertEquals(View.GONE, main(slot).getVisibility());
                assertEquals(View.VISIBLE, select(slot).getVisibility());
            }
            assertEquals(View.GONE, view(R.id.processLout).getVisibility());
            // Only position 0 hides the background layer; positions 1 to 7 must show it.
            assertEquals(p != 0 ? View.VISIBLE : View.GONE, view(R.id.rlout_background).getVisibility());
        }
    }

    @Test
    public void emptySlotTakesAPickedPhotoAndAnEmptyPickerChangesNothing() throws Exception {
        String first = writePhoto("a.jpg", Color.RED);
        screen = open(ThreeCollageFrame.class, 0, new String[] {first});
        // Deleting the source leaves the picker empty. Tapping slot 2's select button must then
        // leave slot 2 showing its button and not its image view.
        new File(first).delete();
        select(2).performClick();
        assertNoPhotosToPick();
        assertEquals(View.GONE, main(2).getVisibility());
        assertEquals(View.VISIBLE, select(2).getVisibility());

        // b.jpg is now the only photo, so picker index 0 is blue. Slot 1's red copy is checked as
        // well, to show that filling slot 2 leaves slot 1 alone.
        writePhoto("b.jpg", Color.BLUE);
        select(2).performClick();
        pickPhoto(0);
        loadImages(screen);
        assertEquals(View.GONE, select(2).getVisibility());
        assertTrue(main(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        assertWorkingCopy(1, Color.RED);
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        screen = open(ThreeCollageFrame.class, 2, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView blur = (ImageView) view(R.id.img_blur);
        view(R.id.card_view_unselect1).performClick();
        // On this screen, background category 3 is checked against SECOND_BACKGROUNDS. After back,
        // category 1 opens the colour chooser and category 0 makes a gallery pick.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 3);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        assertShows(blur, AppConstants.SECOND_BACKGROUNDS[1]);

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        chooseColour(screen, 1, 1); // the green swatch
        assertEquals(Color.GREEN, ((ColorDrawable) blur.getBackground()).getColor());

        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        pickPhoto(0);
        assertShowsPhoto(blur, Color.RED);
    }

    @Test
    public void overlayPanelShowsAnItemAndCategoryZeroShowsNone() throws Exception {
        screen = open(ThreeCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView overlay = (ImageView) view(R.id.Overlay);
        view(R.id.card_view_unselect2).performClick();
        // Overlay category 1 is checked against FIRST_OVERLAYS, and category 0 must reset the
        // overlay to the none drawable.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        assertShows(overlay, AppConstants.FIRST_OVERLAYS[2]);

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        assertShows(overlay, R.drawable.none);
    }

    @Test
    public void stickerPanelAddsStickersAndATapSelectsOnlyThatOne() throws Exception {
        screen = open(ThreeCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect3).performClick();
        // Items 0 and 2 of sticker category 0 add two stickers in tap order. A tap on either must
        // leave only that one selected.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        tapStrip(screen, R.id.gridviewForBOSTItem, 0);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);

        tap(first);
        assertOnlySelected(first, second);
        tap(second);
        assertOnlySelected(second, first);
    }

    @Test
    public void textCardAddsTheTextScreensTextInItsColourAndFont() throws Exception {
        screen = open(ThreeCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        // The text screen's result is returned to the activity. The text layer must then hold
        // exactly one child that draws like a text sticker of the same text, colour and font.
        returnText(screen, 50, "Hello", Color.BLUE, "serif");

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        assertDrawsLike(layer.getChildAt(0), textSticker("Hello", Color.BLUE, "serif"),
                layer.getWidth(), layer.getHeight());
    }

    @Test
    public void positionZerosMenuHasNoBlurItemAndItsDeleteShowsTheButton() throws Exception {
        // Position 0 hides the background, and its menu has no blur item, so index 2 is Delete.
        // Deleting slot 1 must swap its image view for its select button.
        screen = open(ThreeCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        longPress(main(1));
        assertMenu("Edit", "Change", "Delete", "Rotate");
        clickDialogItem(2);
        assertEquals(View.GONE, main(1).getVisibility());
        assertEquals(View.VISIBLE, select(1).getVisibility());
    }

    @Test
    public void slotTwosMenuChangesSetsTheBlurBackgroundRotatesAndDeletes() throws Exception {
        // Slots 1 and 2 are filled with red and green. c.jpg is written as well so the Change
        // picker has a third, blue photo at index 2.
        String[] photos = {writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.GREEN)};
        writePhoto("c.jpg", Color.BLUE);
        screen = open(ThreeCollageFrame.class, 4, photos);
        longPress(main(2));
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        // Change is index 1. The blue pick must replace only slot 2, so slot 1 stays red.
        clickDialogItem(1);
        pickPhoto(2);
        loadImages(screen);
        assertTrue(main(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        assertWorkingCopy(1, Color.RED);

        longPress(main(2));
        // With the blur item present, index 2 is Set as blur background, 3 is Delete and 4 is
        // Rotate.
        clickDialogItem(2);
        assertShowsBlurredPhoto((ImageView) view(R.id.img_blur), Color.BLUE);

        // Four rotations give 90, 180, 270 and 0 from turn * 90 % 360. Slot 1 is then checked at
        // 0, so only the long-pressed slot turns.
        for (int turn = 1; turn <= 4; turn++) {
            longPress(main(2));
            clickDialogItem(4);
            assertEquals(turn * 90 % 360, main(2).getOrientation());
        }
        assertEquals(0, main(1).getOrientation());

        longPress(main(2));
        // Deleting slot 2 must show its select button while slot 1 stays visible.
        clickDialogItem(3);
        assertEquals(View.GONE, main(2).getVisibility());
        assertEquals(View.VISIBLE, select(2).getVisibility());
        assertEquals(View.VISIBLE, main(1).getVisibility());
    }

    @Test
    public void slotThreesEditPutsTheFilteredPictureInItsWorkingCopy() throws Exception {
        // Position 6 with three photos fills every slot. Slot 3 holds blue, so its inverted result
        // is expected to be yellow, while slot 2 must stay green.
        screen = open(ThreeCollageFrame.class, 6, new String[] {writePhoto("a.jpg", Color.RED),
                writePhoto("b.jpg", Color.GREEN), writePhoto("c.jpg", Color.BLUE)});
        longPress(main(3));
        clickDialogItem(0);
        applyFilter(screen, 13, workingCopy(3), R.id.FilterInvert);
        loadImages(screen);
        assertTrue(main(3).isImageLoaded());
        assertWorkingCopy(3, Color.YELLOW);
        assertWorkingCopy(2, Color.GREEN);
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        // The folder must not exist yet, so it can only appear through the toolbar save that
        // follows.
        assertFalse(collageFolder().exists());
        String[] photo = {writePhoto("a.jpg", Color.RED)};
        screen = open(ThreeCollageFrame.class, 0, photo);
        File saved = saveFromToolbar(screen);
        assertScannedAndShared(saved);
        assertTrue(screen.isFinishing());

        // The first result is removed, and the same one-photo array is reused for the back-dialog
        // save.
        saved.delete();
        screen = open(ThreeCollageFrame.class, 0, photo);
        saveFromBackDialog(screen);
        assertTrue(screen.isFinishing());
        savedCollage(screen);
    }

    @Test
    public void anUnreadablePhotoLeavesNoOlderPhotoOrSpinnerAndABrokenPickIsTold() throws Exception {
        screen = openWithSecondPhotoGone(ThreeCollageFrame.class, writePhoto("a.jpg", Color.RED));
        // The broken-pick check is driven through slot 3's select button on the screen returned by
        // openWithSecondPhotoGone.
        assertBrokenPickIsTold(screen, R.id.img_main_select3);
    }

    @Test
    public void blockedSavesAreTold() throws Exception {
        screen = open(ThreeCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        assertBlockedSavesSaySo(screen);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Subtracts one to turn the slot into a MAIN index. The cast fails with ClassCastException if
     * that id holds another kind of view.
     */
    private SubsamplingScaleImageView main(int slot) {
        return (SubsamplingScaleImageView) view(MAIN[slot - 1]);
    }

    private View select(int slot) {
        return view(SELECT[slot - 1]);
    }
}
