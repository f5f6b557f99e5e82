/*
 * Exercises the one-photo collage activity under Robolectric with native graphics. Each test opens
 * the screen through the shared support helpers with a frame position and a photo path, then taps,
 * long-presses and picks on its views and checks what they show. The screen field holds whichever
 * activity was opened last, and view and main read it, so every lookup must come after an open.
 * Picks and filters are followed by loadImages before any isImageLoaded check. Colours are checked
 * on the slot's working copy rather than on the source file.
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The one-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneCollageFrameTest {
    /**
     * Reassigned by every open call, including inside the frame loop, so view and main always
     * search the most recently opened activity.
     */
    private OneCollageFrame screen;

    @Test
    public void eachFrameShowsThePhotoAndHidesTheBackgroundWhereItsFlagIsOff() throws Exception {
        String photo = writePhoto("a.jpg", Color.RED);
        // Positions 0 to 7 are each opened fresh. The background layer is expected to be visible
        // only for 0, 1, 4 and 7; for example p = 5 makes shown false, so GONE is expected.
        for (int p = 0; p < 8; p++) {
            screen = open(OneCollageFrame.class, p, photo);
            assertEquals(View.VISIBLE, main().getVisibility());
            assertTrue("frame " + p, main().isImageLoaded());
            // The test expects a source width of 200 for the photo written above; any other width
            // means a different image reached the view.
            assertEquals(200, main().getSWidth());
            assertEquals(View.GONE, view(R.id.img_main_select).getVisibility());
            assertEquals(View.GONE, view(R.id.processLout).getVisibility());
            boolean shown = p != 2 && p != 3 && p != 5 && p != 6;
            assertEquals(shown ? View.VISIBLE : View.GONE, view(R.id.rlout_background).getVisibility());
        }
    }

    @Test
    public void deletedSlotTakesAPickedPhotoAndAnEmptyPickerChangesNothing() throws Exception {
        String first = writePhoto("a.jpg", Color.RED);
        screen = open(OneCollageFrame.class, 2, first);
        // Removing the source after opening leaves the picker with nothing to list. The later red
        // working-copy check can then only pass if the screen kept its own copy.
        new File(first).delete();
        longPress(main());
        // Frame 2's menu has no blur item, so Delete sits at index 2. Frame 0's menu further down
        // inserts the blur item, which moves Delete to 3 and Rotate to 4.
        assertMenu("Edit", "Change", "Delete", "Rotate");
        clickDialogItem(2);
        assertEquals(View.GONE, main().getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select).getVisibility());

        // With no photos on disk the picker comes back empty. The slot must stay hidden and its
        // working copy must stay red.
        view(R.id.img_main_select).performClick();
        assertNoPhotosToPick();
        assertEquals(View.GONE, main().getVisibility());
        assertWorkingCopy(1, Color.RED);

        // b.jpg is now the only photo on disk, so picker index 0 is the blue one.
        writePhoto("b.jpg", Color.BLUE);
        view(R.id.img_main_select).performClick();
        pickPhoto(0);
        // loadImages runs before the checks on the view, so isImageLoaded is read only after the
        // picked file has been handed to it.
        loadImages(screen);
        assertEquals(View.GONE, view(R.id.img_main_select).getVisibility());
        assertTrue(main().isImageLoaded());
        assertWorkingCopy(1, Color.BLUE);
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        screen = open(OneCollageFrame.class, 2, writePhoto("a.jpg", Color.RED));
        ImageView blur = (ImageView) view(R.id.img_blur);
        view(R.id.card_view_unselect1).performClick();
        // On this screen, background category 2 is checked against FIRST_BACKGROUNDS, so item 1
        // must show that array's entry 1.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 2);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        assertShows(blur, AppConstants.FIRST_BACKGROUNDS[1]);

        // Back leaves the item strip before the next category tap. Category 1 then opens the
        // colour chooser and category 0 the gallery picker.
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
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        ImageView overlay = (ImageView) view(R.id.Overlay);
        // Overlay category 2 is checked against SECOND_OVERLAYS. Category 0 puts the none drawable
        // in the overlay instead of opening an item strip.
        view(R.id.card_view_unselect2).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 2);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        assertShows(overlay, AppConstants.SECOND_OVERLAYS[2]);

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        assertShows(overlay, R.drawable.none);
    }

    @Test
    public void stickerPanelAddsStickersAndATapSelectsOnlyThatOne() throws Exception {
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        view(R.id.card_view_unselect3).performClick();
        // Items 0 and 2 of sticker category 1 are tapped, so the sticker layer must gain two
        // children in tap order.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 0);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);

        // Tapping one sticker must leave the other unselected; this is checked in both directions.
        tap(first);
        assertOnlySelected(first, second);
        tap(second);
        assertOnlySelected(second, first);
    }

    @Test
    public void textCardAddsTheTextScreensTextInItsColourAndFont() throws Exception {
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        // The text screen's result is fed back to the activity. The text layer must then hold
        // exactly one child that draws like a text sticker built from the same text, colour and
        // font at the layer's size.
        returnText(screen, 1, "Hello", Color.BLUE, "serif");

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        assertDrawsLike(layer.getChildAt(0), textSticker("Hello", Color.BLUE, "serif"),
                layer.getWidth(), layer.getHeight());
    }

    @Test
    public void photoMenuChangesSetsTheBlurBackgroundAndRotates() throws Exception {
        // b.jpg is written before the screen opens so the Change picker lists it, and the test
        // expects picker index 1 to be the blue photo.
        writePhoto("b.jpg", Color.BLUE);
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        longPress(main());
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(1);
        loadImages(screen);
        assertTrue(main().isImageLoaded());
        assertWorkingCopy(1, Color.BLUE);

        longPress(main());
        clickDialogItem(2);
        assertShowsBlurredPhoto((ImageView) view(R.id.img_blur), Color.BLUE);

        // Rotate is applied four times. turn * 90 % 360 gives 90, 180, 270 and then 0, so the
        // fourth turn must bring the orientation back to the start.
        for (int turn = 1; turn <= 4; turn++) {
            longPress(main());
            clickDialogItem(4);
            assertEquals(turn * 90 % 360, main().getOrientation());
        }
    }

    @Test
    public void photoMenuEditPutsTheFilteredPictureInTheWorkingCopy() throws Exception {
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        longPress(main());
        // Edit is index 0. The invert filter's result is returned for slot 1's working copy, and
        // the expected colour is cyan, the RGB inverse of red.
        clickDialogItem(0);
        applyFilter(screen, 11, workingCopy(1), R.id.FilterInvert);
        loadImages(screen);
        assertTrue(main().isImageLoaded());
        assertWorkingCopy(1, Color.CYAN);
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        // The collage folder must be absent before the first save, so finding it afterwards can
        // only come from this save.
        assertFalse(collageFolder().exists());
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        File saved = saveFromToolbar(screen);
        assertScannedAndShared(saved);
        assertTrue(screen.isFinishing());

        // The first result is deleted before reopening, so the check after the back-dialog save
        // cannot be satisfied by the earlier file.
        saved.delete();
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        saveFromBackDialog(screen);
        assertTrue(screen.isFinishing());
        savedCollage(screen);
    }

    @Test
    public void aBrokenPickIsToldAndAnUnreadablePhotoLeavesNoOlderPhotoOrSpinner() throws Exception {
        String red = writePhoto("a.jpg", Color.RED);
        screen = open(OneCollageFrame.class, 0, red);
        // A broken b.jpg is offered through Change. The toast text must appear, and slot 1 must
        // keep its red working copy.
        writeBrokenPhoto("b.jpg");
        longPress(main());
        clickDialogItem(1);
        pickPhoto(1);
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        assertWorkingCopy(1, Color.RED);

        // Reopening with a path that has no file behind it must leave nothing loaded, remove the
        // working copy left by the earlier open, and hide the progress layout.
        screen = open(OneCollageFrame.class, 0, red + ".gone");
        assertFalse(main().isImageLoaded());
        assertFalse(new File(workingCopy(1)).exists());
        assertEquals(View.GONE, view(R.id.processLout).getVisibility());
    }

    @Test
    public void blockedSavesAreTold() throws Exception {
        screen = open(OneCollageFrame.class, 0, writePhoto("a.jpg", Color.RED));
        assertBlockedSavesSaySo(screen);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private SubsamplingScaleImageView main() {
        return (SubsamplingScaleImageView) view(R.id.img_main);
    }
}
