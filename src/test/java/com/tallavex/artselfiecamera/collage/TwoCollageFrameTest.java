/*
 * Exercises the two-photo collage activity under Robolectric with native graphics. Each test opens
 * the screen with a frame position and one or two photo paths, then drives both slots, the panels,
 * the photo menus and the save flows through the shared support helpers. MAIN and SELECT are
 * indexed by slot number directly, so slot 1 is entry 1. The screen field is replaced by every
 * open and read by view and main. The menu tests cover both kinds of frame: those that show the
 * background layer offer a blur item, and those that hide it do not.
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

/** The two-photo collage screen, driven as the app drives it: Intent, picker, panels, menus, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoCollageFrameTest {
    /**
     * Entry 0 is padding, so slot numbers 1 and 2 index the array directly, unlike the three-photo
     * test, which subtracts one.
     */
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
            // Slot 2 must be GONE with its select button visible when only one photo was given;
            // for example p = 4 gives filled = 1.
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
            // Positions 0 to 2 must hide the background layer and positions 3 to 7 must show it.
            assertEquals(p >= 3 ? View.VISIBLE : View.GONE, view(R.id.rlout_background).getVisibility());
        }
    }

    @Test
    public void emptySecondSlotTakesAPickedPhotoAndAnEmptyPickerChangesNothing() throws Exception {
        String first = writePhoto("a.jpg", Color.RED);
        screen = open(TwoCollageFrame.class, 0, new String[] {first});
        // Deleting the source leaves the picker empty. Slot 2 must stay empty, and no working copy
        // may be created for it.
        new File(first).delete();
        view(R.id.img_main_select2).performClick();
        assertNoPhotosToPick();
        assertEquals(View.GONE, main(2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_main_select2).getVisibility());
        assertFalse(new File(workingCopy(2)).exists());

        // b.jpg is the only photo, so index 0 is blue. Slot 1's red copy is checked too, to show
        // the slots are independent.
        writePhoto("b.jpg", Color.BLUE);
        view(R.id.img_main_select2).performClick();
        pickPhoto(0);
        loadImages(screen);
        assertEquals(View.GONE, view(R.id.img_main_select2).getVisibility());
        assertTrue(main(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        assertWorkingCopy(1, Color.RED);
    }

    @Test
    public void backgroundPanelSetsAPictureAColourAndAGalleryPhoto() throws Exception {
        // Position 3 shows the background. On this screen, category 3 is checked against
        // SECOND_BACKGROUNDS, item 2.
        screen = open(TwoCollageFrame.class, 3, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView blur = (ImageView) view(R.id.img_blur);
        view(R.id.card_view_unselect1).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 3);
        tapStrip(screen, R.id.gridviewForBOSTItem, 2);
        assertShows(blur, AppConstants.SECOND_BACKGROUNDS[2]);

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
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        ImageView overlay = (ImageView) view(R.id.Overlay);
        view(R.id.card_view_unselect2).performClick();
        // Overlay category 1 is checked against FIRST_OVERLAYS, and category 0 must put the none
        // drawable back.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 1);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
        assertShows(overlay, AppConstants.FIRST_OVERLAYS[1]);

        view(R.id.back).performClick();
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        assertShows(overlay, R.drawable.none);
    }

    @Test
    public void stickerPanelAddsStickersAndATapSelectsOnlyThatOne() throws Exception {
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect3).performClick();
        // Items 1 and 2 of sticker category 0 add two stickers in tap order. A tap on either must
        // leave only that one selected.
        tapStrip(screen, R.id.gridviewForBOSTCatagory, 0);
        tapStrip(screen, R.id.gridviewForBOSTItem, 1);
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
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        view(R.id.card_view_unselect4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // the card's jump ends
        // The returned text must become exactly one child of the text layer that draws like a text
        // sticker of the same text, colour and font.
        returnText(screen, 50, "Hello", Color.BLUE, "serif");

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        assertDrawsLike(layer.getChildAt(0), textSticker("Hello", Color.BLUE, "serif"),
                layer.getWidth(), layer.getHeight());
    }

    @Test
    public void backgroundFramesMenuChangesBlursRotatesAndDeletesTheSecondSlot() throws Exception {
        String red = writePhoto("a.jpg", Color.RED);
        // Position 3 with red and green fills both slots. c.jpg is written afterwards so picker
        // index 2 is blue.
        screen = open(TwoCollageFrame.class, 3, new String[] {red, writePhoto("b.jpg", Color.GREEN)});
        writePhoto("c.jpg", Color.BLUE);
        longPress(main(2));
        // Position 3 shows the background, so the menu includes the blur item, which puts Delete
        // at 3 and Rotate at 4.
        assertMenu("Edit", "Change", "Set as blur background", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(2);
        loadImages(screen);
        assertTrue(main(2).isImageLoaded());
        assertWorkingCopy(2, Color.BLUE);
        assertWorkingCopy(1, Color.RED);

        longPress(main(2));
        clickDialogItem(2);
        assertShowsBlurredPhoto((ImageView) view(R.id.img_blur), Color.BLUE);

        // Orientation follows turn * 90 % 360 and ends at 0 on the fourth turn. Slot 1 is checked
        // on every turn and must stay at 0.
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
        // Position 1 hides the background, and its menu lacks the blur item, so Delete is index 2
        // and Rotate index 3. One Rotate must therefore give 90.
        screen = open(TwoCollageFrame.class, 1, new String[] {writePhoto("a.jpg", Color.RED)});
        // Written after the open; the test expects picker index 1 to be this blue photo.
        writePhoto("b.jpg", Color.BLUE);
        longPress(main(1));
        assertMenu("Edit", "Change", "Delete", "Rotate");
        clickDialogItem(1);
        pickPhoto(1);
        loadImages(screen);
        assertTrue(main(1).isImageLoaded());
        assertWorkingCopy(1, Color.BLUE);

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
        // Position 4 with both slots filled. Each slot's Edit returns an inverted result with 9 +
        // slot, that is 10 for slot 1 and 11 for slot 2.
        screen = open(TwoCollageFrame.class, 4, new String[] {
                writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.BLUE)});
        // Entry 0 pads for direct slot indexing. Red inverts to cyan and blue to yellow.
        int[] filtered = {0, Color.CYAN, Color.YELLOW};
        for (int slot = 1; slot <= 2; slot++) {
            longPress(main(slot));
            clickDialogItem(0);
            applyFilter(screen, 9 + slot, workingCopy(slot), R.id.FilterInvert);
            loadImages(screen);
            assertTrue(main(slot).isImageLoaded());
            assertWorkingCopy(slot, filtered[slot]);
        }
    }

    @Test
    public void saveAndTheBackDialogsSaveWriteTheCollage() throws Exception {
        // The folder must be absent, so its later presence comes from this toolbar save.
        assertFalse(collageFolder().exists());
        String[] photos = {writePhoto("a.jpg", Color.RED)};
        screen = open(TwoCollageFrame.class, 3, photos);
        File saved = saveFromToolbar(screen);
        assertScannedAndShared(saved);
        assertTrue(screen.isFinishing());

        // The first result is deleted, and the same array at position 3 is reopened for the
        // back-dialog save.
        saved.delete();
        screen = open(TwoCollageFrame.class, 3, photos);
        saveFromBackDialog(screen);
        assertTrue(screen.isFinishing());
        savedCollage(screen);
    }

    @Test
    public void aBrokenPickIsToldAndAnUnreadablePhotoLeavesNoOlderPhotoOrSpinner() throws Exception {
        String red = writePhoto("a.jpg", Color.RED);
        // The broken-pick check runs on a one-photo screen through slot 2's select button. The
        // second call's returned screen is discarded.
        assertBrokenPickIsTold(open(TwoCollageFrame.class, 0, new String[] {red}), R.id.img_main_select2);
        openWithSecondPhotoGone(TwoCollageFrame.class, red);
    }

    @Test
    public void blockedSavesAreTold() throws Exception {
        screen = open(TwoCollageFrame.class, 0, new String[] {writePhoto("a.jpg", Color.RED)});
        assertBlockedSavesSaySo(screen);
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /**
     * Reads MAIN by slot number with no offset, relying on the padded entry 0.
     */
    private SubsamplingScaleImageView main(int slot) {
        return (SubsamplingScaleImageView) view(MAIN[slot]);
    }
}
