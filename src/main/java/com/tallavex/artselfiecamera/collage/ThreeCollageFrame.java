/*
 * Runs a three-photo collage editor screen. It inflates one of eight frame layouts, copies the
 * incoming photos into working JPEG files on external storage, and shows each photo in a zoomable
 * image view. A bottom panel of four cards switches between the background, overlay, sticker and
 * text tools. The background, overlay and sticker tools each refill the shared category and item
 * grids and replace both grids' click listeners, so a tap in the item grid acts on whichever tool
 * was opened last. Each photo slot can be changed, edited, blurred into the background, hidden or
 * rotated from a long-press dialog, and results return through gallery callbacks and
 * onActivityResult, routed by request code. Saving draws the whole collage layout into a bitmap,
 * writes a timestamped JPEG, asks the media scanner to index it and passes the path to the share
 * screen.
 */
package com.tallavex.artselfiecamera.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;
import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment.ColorPickerDialogListener;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.toolsfinal.io.FileUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tallavex.artselfiecamera.AdActivity;
import com.tallavex.artselfiecamera.R;
import com.tallavex.artselfiecamera.ShareActivitySingle;
import com.tallavex.artselfiecamera.TextFormatActivity;
import com.tallavex.artselfiecamera.adapter.AppConstants;
import com.tallavex.artselfiecamera.adapter.CategoryAdapter;
import com.tallavex.artselfiecamera.adapter.CategoryItem;
import com.tallavex.artselfiecamera.adapter.GridEntry;
import com.tallavex.artselfiecamera.adapter.GridEntryAdapter;
import com.tallavex.artselfiecamera.edit.FilterActivity;
import com.tallavex.artselfiecamera.gallery.GlideImageLoader;
import com.tallavex.artselfiecamera.gallery.ScrollPauseListener;
import com.tallavex.artselfiecamera.sticker.StickerView;
import com.tallavex.artselfiecamera.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import jp.wasabeef.picasso.transformations.BlurTransformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the color picker listener, so a color chosen from the background tool arrives in
 * onColorSelected. All state lives in instance fields set up in onCreate. findViews must run
 * before ImageLoadTask is constructed, because the task captures the three image views and their
 * placeholders when it is built.
 */
public class ThreeCollageFrame extends AdActivity implements ColorPickerDialogListener {
    /**
     * Request code for picking a photo to use as the background; loadCallback ignores results
     * carrying any other code. The field is static and not final, so every instance of this
     * activity shares it.
     */
    private static int blurRequestCode = 150;
    /**
     * Each tool card comes as a pair: the select card shows while that tool's panel is open, and
     * the unselect card shows while it is closed. Card 1 opens backgrounds, card 2 overlays, card
     * 3 stickers and card 4 the text editor. The back arrow reads which select card is visible to
     * know which tool is active.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;
    ImageView backgroundBlurLayer;
    /**
     * Set in onCreate from the Position extra: false for layout 0 and true otherwise. Long presses
     * read it to choose between the five-option dialog, which includes blur, and the four-option
     * dialog.
     */
    Boolean isEditMode;
    /**
     * Request codes for replacing slots 1, 2 and 3, set in onCreate to 1000, 2000 and 3000. They
     * are Integer objects, so comparing them with the int code in pickCallback unboxes them and
     * compares values rather than references.
     */
    Integer requestCode1;
    Integer requestCode2;
    Integer requestCode3;
    /**
     * Source photo paths from the Path extra. Entry i is copied into tempImagePaths[i], so the
     * array can hold at most three entries.
     */
    String[] imagePaths;
    SubsamplingScaleImageView mainImage1;
    SubsamplingScaleImageView mainImage2;
    SubsamplingScaleImageView mainImage3;
    /**
     * Rebuilt each time a gallery opens, from imageLoader, themeConfig and functionConfig, and
     * then passed to GalleryFinal.init. Those three must exist before any gallery opens, and
     * onCreate sets them before wiring any listener that opens one.
     */
    CoreConfig gallerySession;
    ImageLoader imageLoader;
    ScrollPauseListener pauseOnScrollListener;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    RelativeLayout backgroundLayout;
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    LinearLayout bannerAd;
    ImageView stickerImageWithoutText;
    ImageView stickerImageWithText;
    ImageView backgroundImageWithoutText;
    ImageView backgroundImageWithText;
    ImageView overlayImageWithoutText;
    ImageView overlayImageWithText;
    /**
     * Four separately loaded copies of the same jump animation, so starting one on a card's icon
     * does not restart the animation playing on another view.
     */
    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation cardAnim;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Replaced on every gallery result by the newly picked photos; only the path of the first
     * entry is ever read.
     */
    private List<PhotoInfo> selectedMedia;
    RelativeLayout fullImageLayout;
    /**
     * Scratch references used while building the category and item lists. Each list entry is a
     * fresh object, so these fields hold only the last entry built.
     */
    CategoryItem categoryModel1;
    CategoryItem categoryModel2;
    CategoryItem categoryModel3;
    GridEntry tempItem1;
    GridEntry tempItem2;
    GridEntry tempItem3;
    TextView idText;
    Toolbar toolbar;
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;
    /**
     * Layouts indexed by the Position extra in onCreate. Valid positions are 0 to 7, and position
     * 0 also hides the background layout and turns edit mode off. Whichever layout is inflated
     * must contain every view id that findViews looks up.
     */
    public Integer[] frameLayouts = {R.layout.three_collage_frame1, R.layout.three_collage_frame2, R.layout.three_collage_frame3, R.layout.three_collage_frame4, R.layout.three_collage_frame5, R.layout.three_collage_frame6, R.layout.three_collage_frame7, R.layout.three_collage_frame8};
    /**
     * Set together by onColorSelected when a solid color becomes the background. loadCallback sets
     * hasBlurColor back to false when a gallery photo replaces the color.
     */
    int blurColor = 0;
    Boolean hasBlurColor = false;
    /**
     * onBackPressed shows its save-or-exit dialog only while this is false.
     */
    Boolean isExiting = false;
    /**
     * Last text, color and font returned by the text editor. Each new text sticker reads them; a
     * color of 0 or a null font leaves the sticker's own default in place.
     */
    String textContent = null;
    String textFont = null;
    int textColor = 0;
    /**
     * Backing lists for the two grids. Each show method clears and refills its own pair, and the
     * item grid click handlers index into these lists by position, so a list must not be emptied
     * while a grid built on it can still be tapped.
     */
    private ArrayList<CategoryItem> backgroundCategories = new ArrayList<>();
    private ArrayList<GridEntry> backgroundItems = new ArrayList<>();
    private ArrayList<CategoryItem> overlayCategories = new ArrayList<>();
    private ArrayList<GridEntry> overlayItems = new ArrayList<>();
    private ArrayList<CategoryItem> stickerCategories = new ArrayList<>();
    private ArrayList<GridEntry> stickerItems = new ArrayList<>();
    // Working copies of the three collage images
    String[] tempImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"};
    /**
     * Counters that give each new sticker its view id, starting at 1. Image and text stickers
     * count separately, so ids can repeat between the two kinds; each selection loop only compares
     * ids within its own list.
     */
    int stickerCounter = 0;
    int textCounter = 0;
    private ImageView overlayView;
    private ImageView blurView;
    private ImageView backButton;
    private ImageView selectImage1;
    private ImageView selectImage2;
    private ImageView selectImage3;
    /**
     * Every sticker added to the canvas, in order of creation. The lists let a selection hide the
     * other stickers' controls and let saving hide all controls before the capture.
     */
    private ArrayList<StickerView> imageStickers = new ArrayList<>();
    private ArrayList<TextStickerView> textStickers = new ArrayList<>();
    /**
     * Handles a single photo pick for one collage slot, chosen by request code: 1000 writes IMG1,
     * 2000 writes IMG2 and 3000 writes IMG3. The photo is decoded in full, written into that
     * slot's working JPEG, and then shown from that file while the slot's placeholder is hidden.
     */
    private GalleryFinal.OnHanlderResultCallback pickCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // A failed pick only shows the library's message, and the slot keeps its current
            // image.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            // The result replaces the previous pick. The gallery is opened in single mode, so the
            // first entry is the chosen photo.
            selectedMedia.clear();
            selectedMedia.addAll(resultList);
            // The path is read before the slot is chosen, so all three branches decode this same
            // file.
            String img = selectedMedia.get(0).getPhotoPath();

            if (requestCode == requestCode1) {

                FileOutputStream out = null;
                if (resultList != null) {
                    // A null bitmap means the file could not be decoded; the slot is left
                    // unchanged and a toast reports it.
                    Bitmap myBitmap = BitmapFactory.decodeFile(img);
                    if (myBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // mkdir creates only the last folder level; the working folder sits directly
                    // under external storage.
                    String root = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(root);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Every pick reuses the same file name, so a new photo overwrites the slot's
                    // previous working copy.
                    File file = new File(root + File.separator + "IMG1" + ".jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked image is stored again as a JPEG at quality 100 in the slot's
                    // working copy, so later edits and blur read that copy.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage1.setVisibility(View.GONE);
                    mainImage1.setVisibility(View.VISIBLE);
                    // recycle clears the view's current image and state before the new source is
                    // set, because the working file has the same path as the image already loaded.
                    mainImage1.recycle();
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == requestCode2) {
                FileOutputStream out = null;

                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(img);
                    if (myBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(root);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(root + File.separator + "IMG2" + ".jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    mainImage2.setVisibility(View.VISIBLE);
                    mainImage2.recycle();
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == requestCode3) {
                FileOutputStream out = null;
                if (resultList != null) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(img);
                    if (myBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String root = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(root);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(root + File.separator + "IMG3" + ".jpeg");
                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    mainImage3.setVisibility(View.VISIBLE);
                    mainImage3.recycle();
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
        }

    };
    /**
     * Handles the photo picked as the background. The file is loaded into blurView without any
     * blur, and Picasso's memory cache is skipped so the file is read from disk each time.
     */
    private GalleryFinal.OnHanlderResultCallback loadCallback = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            selectedMedia.clear();
            selectedMedia.addAll(resultList);

            String img = selectedMedia.get(0).getPhotoPath();
            if (requestCode == blurRequestCode) {

                if (resultList != null) {
                    Picasso.with(getApplicationContext())
                            .load(new File(img))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurView);
                    // The background is now an image, so the flag set by onColorSelected is
                    // cleared. Any earlier color stays as the view's background color behind the
                    // image.
                    hasBlurColor = false;

                }

            }
        }

    };

    /**
     * Turns one slot's image by 90 degrees and wraps at 360: for example, 270 + 90 = 360, and 360
     * % 360 gives 0. A type of 0 to 2 picks the slot; any other value does nothing.
     */
    private void rotateImage(int type) {
        switch (type) {
            case 0:
                mainImage1.setOrientation((mainImage1.getOrientation() + 90) % 360);
                break;
            case 1:
                mainImage2.setOrientation((mainImage2.getOrientation() + 90) % 360);
                break;
            case 2:
                mainImage3.setOrientation((mainImage3.getOrientation() + 90) % 360);
                break;

        }
    }

    /**
     * Looks up by id every view this activity uses; each id must exist in the frame layout that
     * onCreate inflated. This must run before setupClickListeners and before ImageLoadTask is
     * constructed, since both read these fields.
     */
    private void findViews() {

        mainImage1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        mainImage2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        mainImage3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        blurView = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        overlayView = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerAd = (LinearLayout) findViewById(R.id.BannerAd);
        stickerImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerImageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundImageWithText = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayImageWithText = (ImageView) findViewById(R.id.ImageWithTextOverlay);

    }

    /**
     * Wires the back arrow and the eight tool cards. The cards behave as tabs: opening one shows
     * its select card, returns the other tabs to their unselect cards and refills the category
     * grid, and closing one hides both grids.
     */
    private void setupClickListeners() {

        // The back arrow leaves the item grid and returns to the category grid of the open tool,
        // found by checking which select card is visible. With no tool open it does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardSelect1.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerGroups();

                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayGroups();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showTextGroups();
                }
            }
        });

        // Tapping an open tab closes it: the panel collapses to the four unselect cards and both
        // grids are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundImageWithoutText.startAnimation(backgroundAnim);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayImageWithoutText.startAnimation(overlayAnim);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerImageWithoutText.startAnimation(stickerAnim);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });
        // Opens the background tool. Any open overlay or sticker tab plays its animation as it
        // closes, and then the category grid fills with background categories.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    overlayImageWithoutText.startAnimation(overlayAnim);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    stickerImageWithoutText.startAnimation(stickerAnim);
                }
                backgroundImageWithText.startAnimation(backgroundAnim);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerGroups();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // Opens the overlay tool, animating any other tab that was open as it closes, and then
        // fills the category grid with overlay categories.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayImageWithoutText.startAnimation(overlayAnim);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    backgroundImageWithoutText.startAnimation(backgroundAnim);
                }
                if (cardSelect3.getVisibility() == View.VISIBLE) {
                    stickerImageWithoutText.startAnimation(stickerAnim);
                }
                overlayImageWithText.startAnimation(overlayAnim);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayGroups();
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // Opens the sticker tool; showTextGroups fills the category grid with sticker categories.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerImageWithText.startAnimation(stickerAnim);
                if (cardSelect1.getVisibility() == View.VISIBLE) {
                    backgroundImageWithoutText.startAnimation(backgroundAnim);
                }
                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    overlayImageWithoutText.startAnimation(overlayAnim);
                }
                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showTextGroups();
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // Text tab: plays the jump animation and, once it ends, collapses the panel and opens the
        // text editor. The listener is attached right after the animation starts and still
        // receives onAnimationEnd, because the animation runs on later frames. Each tap replaces
        // the listener on the shared cardAnim.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardUnselect4.startAnimation(cardAnim);
                cardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item grid is hidden only when both grids are visible; the other tabs
                        // close in every case.
                        if (itemGrid.getVisibility() == View.VISIBLE
                                && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);
                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        // The entered text comes back in onActivityResult under request code 50.
                        openTextEditor();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        });

    }

    /**
     * Saves the collage from the toolbar. Sticker handles are hidden first so they are not drawn
     * into the capture. fullImageLayout is then rendered to a bitmap and written as a JPEG at
     * quality 100 under PIPCollage, named by the current time.
     */
    private void saveCollage() {

        for (int i = 0; i < imageStickers.size(); i++) {
            StickerView sticker = imageStickers.get(i);
            if (sticker != null) {
                sticker.setControlItemsHidden(true);
            }
        }
        for (int i = 0; i < textStickers.size(); i++) {
            TextStickerView sticker = textStickers.get(i);
            if (sticker != null) {
                sticker.setControlItemsHidden(true);
            }
        }

        // An IOException thrown by close is only logged, and the scan, toast and share steps after
        // it are skipped.
        FileOutputStream out = null;
        try {

            Bitmap bitmap = captureView(fullImageLayout);
            // File names have one-second resolution. Two saves in the same second get the same
            // path, and the second write replaces the first file.
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The "PIPCollage" folder is made when it is missing; if opening the stream still
            // throws, the catch below logs it and says so in a toast.
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
            new File(path).getParentFile().mkdirs();

            out = new FileOutputStream(path);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
            final File f = new File(path);
            // The media scanner broadcast lets gallery apps find the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The share screen receives the saved path, and finish removes this editor from the
            // back stack.
            Intent mainIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            mainIntent.putExtra("ImagePath", path);
            startActivity(mainIntent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the category grid with background categories, one for each icon in
     * BACKGROUND_CATEGORY_ICONS, using the index as the id. It also replaces both grids' click
     * listeners, so after this call item taps change the background.
     */
    private void showStickerGroups() {
        backgroundCategories.clear();
        backgroundItems.clear();
        for (int i = 0; i < AppConstants.BACKGROUND_CATEGORY_ICONS.length; i++) {
            categoryModel1 = new CategoryItem();
            categoryModel1.setIcon(AppConstants.BACKGROUND_CATEGORY_ICONS[i]);
            categoryModel1.setAvailable(true);
            categoryModel1.setId("" + i);
            backgroundCategories.add(categoryModel1);
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), backgroundCategories);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundItems.clear();

                // Category 0 opens a single-photo gallery whose result goes to loadCallback under
                // blurRequestCode.
                if (position == 0) {

                    gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, loadCallback);
                } else if (position == 1) {

                    // Category 1 opens a color picker that starts at black; the chosen color comes
                    // back through onColorSelected.
                    ColorPickerDialogFragment d = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    d.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                    d.show(getFragmentManager(), "d");
                    Log.e("1", "1");

                } else if (position == 2) {

                    // Categories 2 and 3 list built-in backgrounds. The thumbnail array and the
                    // image array are read at the same index, so each image array must be at least
                    // as long as its thumbnail array. Any other position only empties
                    // backgroundItems.
                    for (int i = 0; i < AppConstants.FIRST_BACKGROUND_THUMBS.length; i++) {
                        tempItem1 = new GridEntry();
                        tempItem1.setCategoryId("0");
                        tempItem1.setAvailable(true);
                        tempItem1.setThumbnail(AppConstants.FIRST_BACKGROUND_THUMBS[i]);
                        tempItem1.setImage(AppConstants.FIRST_BACKGROUNDS[i]);
                        backgroundItems.add(tempItem1);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {

                    // The grid is given the list inside the loop, so once the loop finishes it
                    // shows every SECOND_BACKGROUNDS entry.
                    for (int i = 0; i < AppConstants.SECOND_BACKGROUND_THUMBS.length; i++) {
                        tempItem1 = new GridEntry();
                        tempItem1.setCategoryId("1");
                        tempItem1.setAvailable(true);
                        tempItem1.setAvailable(true);
                        tempItem1.setThumbnail(AppConstants.SECOND_BACKGROUND_THUMBS[i]);
                        tempItem1.setImage(AppConstants.SECOND_BACKGROUNDS[i]);
                        backgroundItems.add(tempItem1);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                }

            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {

                // Item positions index into backgroundItems, which is cleared and refilled whenever a
                // category is tapped, so the grid and list must stay in step.
                if (backgroundItems.get(position).isAvailable()) {
                    // Clearing the drawable first drops any photo or blurred image before the
                    // resource is set. A color set by onColorSelected stays as the view's
                    // background color.
                    blurView.setImageDrawable(null);
                    blurView.setImageResource(backgroundItems.get(position).getImage());
                }

            }
        });
    }

    /**
     * Follows the same pattern for overlays: fills the category grid from OVERLAY_CATEGORY_ICONS
     * and points both grids' listeners at overlay actions, replacing any listeners set before.
     */
    private void showOverlayGroups() {
        overlayCategories.clear();
        overlayItems.clear();
        for (int i = 0; i < AppConstants.OVERLAY_CATEGORY_ICONS.length; i++) {
            categoryModel2 = new CategoryItem();
            categoryModel2.setIcon(AppConstants.OVERLAY_CATEGORY_ICONS[i]);
            categoryModel2.setAvailable(true);
            categoryModel2.setId("" + i);
            overlayCategories.add(categoryModel2);
        }
        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), overlayCategories);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                overlayItems.clear();
                // Category 0 shows R.drawable.none in overlayView without opening the item grid;
                // categories 1 and 2 list built-in overlays in the item grid.
                if (position == 0) {
                    overlayView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.FIRST_OVERLAY_THUMBS.length; i++) {
                        tempItem2 = new GridEntry();
                        tempItem2.setCategoryId("0");
                        tempItem2.setAvailable(true);
                        tempItem2.setThumbnail(AppConstants.FIRST_OVERLAY_THUMBS[i]);
                        tempItem2.setImage(AppConstants.FIRST_OVERLAYS[i]);
                        overlayItems.add(tempItem2);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.SECOND_OVERLAY_THUMBS.length; i++) {
                        tempItem2 = new GridEntry();
                        tempItem2.setCategoryId("1");
                        tempItem2.setAvailable(true);
                        tempItem2.setThumbnail(AppConstants.SECOND_OVERLAY_THUMBS[i]);
                        tempItem2.setImage(AppConstants.SECOND_OVERLAYS[i]);
                        overlayItems.add(tempItem2);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Shows the chosen overlay image in overlayView. Positions index the overlayItems list
        // that the last category tap filled.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {

                if (overlayItems.get(position).isAvailable()) {
                    overlayView.setImageResource(overlayItems.get(position).getImage());
                }

            }
        });
    }

    /**
     * Fills the category grid with sticker categories and points the item grid at adding stickers
     * to stickerLayout.
     */
    private void showTextGroups() {
        stickerCategories.clear();
        stickerItems.clear();
        for (int i = 0; i < AppConstants.STICKER_CATEGORY_ICONS.length; i++) {
            categoryModel3 = new CategoryItem();
            categoryModel3.setIcon(AppConstants.STICKER_CATEGORY_ICONS[i]);
            categoryModel3.setAvailable(true);
            categoryModel3.setId("" + i);
            stickerCategories.add(categoryModel3);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), stickerCategories);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                stickerItems.clear();
                if (position == 0) {
                    for (int i = 0; i < AppConstants.FIRST_STICKER_THUMBS.length; i++) {
                        tempItem3 = new GridEntry();
                        tempItem3.setCategoryId("0");
                        tempItem3.setAvailable(true);
                        tempItem3.setThumbnail(AppConstants.FIRST_STICKER_THUMBS[i]);
                        tempItem3.setImage(AppConstants.FIRST_STICKERS[i]);
                        stickerItems.add(tempItem3);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.SECOND_STICKER_THUMBS.length; i++) {
                        tempItem3 = new GridEntry();
                        tempItem3.setCategoryId("1");
                        tempItem3.setAvailable(true);
                        tempItem3.setThumbnail(AppConstants.SECOND_STICKER_THUMBS[i]);
                        tempItem3.setImage(AppConstants.SECOND_STICKERS[i]);
                        stickerItems.add(tempItem3);

                    }
                }
                // Runs on every category tap, so any position other than 0 or 1 opens an empty
                // item grid.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), stickerItems));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long l) {
                // The counter advances before the availability check, so ids can skip numbers;
                // they only need to differ from one another within imageStickers.
                stickerCounter++;
                if (stickerItems.get(position).isAvailable()) {
                    // A new sticker starts with its controls hidden. It is kept in imageStickers
                    // as well as added to stickerLayout, so later selection and saving can reach
                    // it.
                    final StickerView sticker = new StickerView(getApplicationContext());
                    sticker.setId(stickerCounter);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerItems.get(position).getImage());
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap toggles this sticker's controls. Showing them hides the
                            // controls of every other sticker, image and text alike, and brings
                            // this one to the front; the match is made by view id.
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);

                            } else {
                                //Make Enable True and Sticker Bring To Front
                                for (int k = 0; k < imageStickers.size(); k++) {

                                    if (imageStickers.get(k).getId() == view.getId()) {
                                        imageStickers.get(k).setControlItemsHidden(false);
                                        imageStickers.get(k).bringToFront();
                                    } else {
                                        imageStickers.get(k).setControlItemsHidden(true);
                                    }
                                }
                                for (int k = 0; k < textStickers.size(); k++) {
                                    TextStickerView sticker1 = textStickers.get(k);
                                    if (sticker1 != null) {
                                        sticker1.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    imageStickers.add(sticker);
                    stickerLayout.addView(sticker);
                }
            }
        });
    }

    /**
     * Renders the view and its children into a new ARGB_8888 bitmap of the view's current size.
     * The view must already be laid out, because Bitmap.createBitmap rejects a width or height of
     * 0. The BitmapDrawable wrapper hands back the same bitmap that was drawn.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);

        Drawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Five-option dialog for a slot in edit mode, where position is the slot index 0 to 2. Option
     * indexes: 0 edit, 1 change, 2 blur as background, 3 delete, 4 rotate.
     */
    public void showImageOptions(final int position) {

        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Set as blur background");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        CharSequence[] op = optionsList.toArray(new String[optionsList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(op, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // Edit sends the slot's working file to FilterActivity under request code
                        // 11, 12 or 13, and onActivityResult copies the edited result back into
                        // that same file.
                        if (position == 0) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(imageEditorIntent, 11);
                        } else if (position == 1) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(imageEditorIntent, 12);
                        } else if (position == 2) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(imageEditorIntent, 13);
                        }

                        break;
                    case 1:
                        // Change reopens the gallery with the slot's request code, and
                        // pickCallback then overwrites the slot's working file.
                        if (position == 0) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, pickCallback);
                        } else if (position == 1) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, pickCallback);
                        } else if (position == 2) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, pickCallback);
                        }
                        break;
                    case 2:

                        // Blur reads the slot's working file from disk, skipping the memory cache
                        // so that edits to the file are picked up, and shows the blurred result in
                        // blurView.
                        blurView.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePaths[position]))
                                .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurView);

                        break;
                    case 3:
                        // Delete only hides the image view and shows the placeholder again. The
                        // working file stays on disk until the next pick overwrites it.
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 4:
                        rotateImage(position);
                        break;
                }

            }
        });
        builder.create().show();
    }

    /**
     * Four-option dialog for a slot outside edit mode. There is no blur option, so the indexes
     * shift: 0 edit, 1 change, 2 delete, 3 rotate, each behaving as in showImageOptions.
     */
    public void showStickerOptions(final int position) {

        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        CharSequence[] op = optionsList.toArray(new String[optionsList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(ThreeCollageFrame.this);
        builder.setTitle("Choose Option");
        builder.setItems(op, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        if (position == 0) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(imageEditorIntent, 11);
                        } else if (position == 1) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(imageEditorIntent, 12);
                        } else if (position == 2) {
                            Intent imageEditorIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            imageEditorIntent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(imageEditorIntent, 13);
                        }

                        break;
                    case 1:
                        if (position == 0) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, pickCallback);
                        } else if (position == 1) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, pickCallback);
                        } else if (position == 2) {
                            gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                    .build();
                            GalleryFinal.init(gallerySession);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, pickCallback);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            mainImage1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            mainImage2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (position == 2) {
                            mainImage3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 3:
                        rotateImage(position);
                        break;
                }

            }
        });
        builder.create().show();
    }

    /**
     * Opens the text editor; its result arrives under request code 50 and becomes a text sticker.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 50);
    }

    /**
     * Dispatches results from the text editor (50), the photo editor for each slot (11 to 13), and
     * request code 10, which sets blurView from a returned URI. Only a result code of -1,
     * Activity.RESULT_OK, is handled, so cancelled results leave everything as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            if (requestCode == 50) {
                if (resultCode == -1) {
                    // The editor returns the text, a color int and a font name; a color of 0 or a
                    // missing font leaves the sticker's default.
                    textContent = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    textFont = data.getStringExtra("Font");

                    final TextStickerView sticker = new TextStickerView(getApplicationContext());
                    textCounter++;
                    sticker.setId(textCounter);
                    sticker.setText(textContent);
                    if (textColor != 0) {
                        sticker.setTextColor(textColor);
                    }
                    if (textFont != null) {
                        sticker.setTextFamily(textFont);
                    }
                    textStickers.add(sticker);
                    sticker.setControlItemsHidden(true);

                    // Applies the same toggle-and-select rule as image stickers, mirrored: showing
                    // this sticker's controls hides the controls of all other text and image
                    // stickers.
                    sticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                //Make Enable True and Sticker Bring To Front
                                for (int i = 0; i < textStickers.size(); i++) {
                                    if (textStickers.get(i).getId() == view.getId()) {

                                        textStickers.get(i).setControlItemsHidden(false);

                                        textStickers.get(i).bringToFront();

                                    } else {

                                        textStickers.get(i).setControlItemsHidden(true);
                                    }
                                }
                                for (int k = 0; k < imageStickers.size(); k++) {
                                    StickerView sticker1 = imageStickers.get(k);
                                    if (sticker1 != null) {
                                        sticker1.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    textLayout.addView(sticker);
                    // After the text is added the panel collapses: every tab shows its unselect
                    // card, every list is emptied and both grids are hidden.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);

                    backgroundItems.clear();
                    backgroundCategories.clear();
                    overlayItems.clear();
                    overlayCategories.clear();
                    stickerItems.clear();
                    stickerCategories.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == -1) {
                    // The extra is parsed as a URI string. Setting the drawable to null first
                    // drops any image Picasso loaded before the new one is set.
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurView.setImageDrawable(null);
                    blurView.setImageURI(imageUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == -1) {
                    // The edited image is copied over the slot's working file, so later blur, edit
                    // and save steps use it. If the copy fails, the view reloads the existing
                    // working file.
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));

                    String fileLocation = imageUri.getPath();
                    File f = new File(fileLocation);
                    String currentFileLocation = tempImagePaths[0];
                    File f2 = new File(currentFileLocation);
                    try {
                        FileUtils.copyFile(f, f2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == -1) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fileLocation = imageUri.getPath();
                    File f = new File(fileLocation);
                    String currentFileLocation = tempImagePaths[1];
                    File f2 = new File(currentFileLocation);
                    try {
                        FileUtils.copyFile(f, f2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == -1) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));
                    String fileLocation = imageUri.getPath();
                    File f = new File(fileLocation);
                    String currentFileLocation = tempImagePaths[2];
                    File f2 = new File(currentFileLocation);
                    try {
                        FileUtils.copyFile(f, f2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImage3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
        }
    }

    /**
     * While isExiting is false, back shows a warning dialog instead of leaving. Save captures and
     * writes the collage the same way saveCollage does, then turns the dialog into a success
     * prompt offering Share or Not now. Exit finishes at once and then calls
     * maybeShowInterstitial.
     */
    @Override
    public void onBackPressed() {
        if (!isExiting) {
            SweetAlertDialog pDialog = new SweetAlertDialog(ThreeCollageFrame.this, SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {

                            // Controls are hidden before the capture so sticker handles do not
                            // appear in the saved image.
                            for (int i = 0; i < imageStickers.size(); i++) {
                                StickerView sticker = imageStickers.get(i);
                                if (sticker != null) {
                                    sticker.setControlItemsHidden(true);
                                }
                            }
                            for (int i = 0; i < textStickers.size(); i++) {
                                TextStickerView sticker = textStickers.get(i);
                                if (sticker != null) {
                                    sticker.setControlItemsHidden(true);
                                }
                            }

                            // Same save steps as saveCollage; a failed open stops here with a
                            // toast, and the dialog stays open.
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf.format(date) + ".jpeg";
                            new File(path).getParentFile().mkdirs();

                            FileOutputStream out;
                            try {
                                out = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File f = new File(path);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            final Uri contentUri = Uri.fromFile(f);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);

                            Toast.makeText(getApplicationContext(), "Image Saved in " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is reused: its title, buttons and listeners are
                            // replaced and its type is switched to success. Share opens
                            // ShareActivitySingle with the path, and Not now finishes without
                            // sharing.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog swa) {
                                            sweetAlertDialog.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", path);
                                            startActivity(shareIntent);
                                            finish();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                            maybeShowInterstitial();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                            maybeShowInterstitial();
                        }
                    })
                    .show();
        }
    }

    /**
     * Order matters here. The no-title feature and fullscreen flags are applied before
     * super.onCreate and setContentView, since window features must be requested before content is
     * added. The Position extra then picks the layout, the views are found and wired, and
     * ImageLoadTask starts copying the incoming photos.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        // A missing Position extra defaults to 0; values outside 0 to 7 make the array lookup
        // throw.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        initStartAppAds();
        maybeShowInterstitial();
        loadBannerAd();
        findViews();
        setupClickListeners();
        // imagePaths must be set before ImageLoadTask runs, because doInBackground and
        // onPostExecute both read its length.
        imagePaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(AppConstants.BLUR_LAYER_IMAGE);
        // Layout 0 hides the background panel and runs outside edit mode, so long presses there
        // show the four-option dialog.
        if (getIntent().getIntExtra("Position", 0) == 0) {
            backgroundLayout.setVisibility(View.GONE);
        }
        if (getIntent().getIntExtra("Position", 0) == 0) {
            isEditMode = false;
        } else {
            isEditMode = true;
        }
        // The task is constructed after findViews, so its arrays capture the real views. It starts
        // before the request codes and selectedMedia are set; the task reads neither of them.
        new ImageLoadTask().execute();
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        selectedMedia = new ArrayList<>();
        selectedMedia.clear();

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        // The gallery theme, image loader and function config are built once here and reused by
        // every CoreConfig built when a gallery opens.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();
        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new ScrollPauseListener(false, true);
        functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's placeholder opens a single-photo gallery for that slot, and
        // pickCallback routes the result by the slot's request code.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, pickCallback);
            }
        });
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, pickCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, pickCallback);
            }
        });
        // One gesture detector per slot; a long press opens the options dialog for that slot with
        // index 0, 1 or 2.
        final GestureDetector mDetector = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (isEditMode) {
                    showImageOptions(0);
                } else {
                    showStickerOptions(0);
                }

            }
        });
        final GestureDetector mDetector1 = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (isEditMode) {
                    showImageOptions(1);
                } else {
                    showStickerOptions(1);
                }

            }
        });
        final GestureDetector mDetector2 = new GestureDetector(ThreeCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if (isEditMode) {
                    showImageOptions(2);
                } else {
                    showStickerOptions(2);
                }

            }
        });
        // When onTouch returns false the view's own onTouchEvent still runs, which keeps the image
        // view's pan and zoom working alongside long-press detection.
        mainImage1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector.onTouchEvent(event);
            }
        });
        mainImage2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector1.onTouchEvent(event);
            }
        });
        mainImage3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDetector2.onTouchEvent(event);
            }
        });
        // Replaces the back-arrow listener set in setupClickListeners with one that performs the
        // same steps.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cardSelect1.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerGroups();

                } else if (cardSelect2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayGroups();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showTextGroups();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * Save writes the collage and returns false; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isValueReturned = false;
        switch (menuItem.getItemId()) {
            case R.id.save:
                saveCollage();
                break;
            default:
                isValueReturned = super.onOptionsItemSelected(menuItem);
                break;
        }
        return isValueReturned;
    }

    /**
     * Leaving the screen collapses the tool panel and empties every list, and the grids are hidden
     * so no tap can reach a position in an emptied list.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);


        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * Resuming applies the same collapsed state, so the screen comes back with no tool open,
     * including on return from the gallery, the editors or the text screen.
     */
    @Override
    protected void onResume() {

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);


        backgroundItems.clear();
        backgroundCategories.clear();
        overlayItems.clear();
        overlayCategories.clear();
        stickerItems.clear();
        stickerCategories.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onResume();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * A color from the picker becomes the background. The drawable is cleared so the background
     * color shows through, and the color and flag are recorded.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        blurView.setImageDrawable(null);
        blurView.setBackgroundColor(color);
        blurColor = color;
        hasBlurColor = true;
    }

    /**
     * Copies the incoming photos into the working files on a background thread while a gear
     * animation plays, then loads each copy into its slot on the UI thread.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {


        /**
         * Filled when the task is constructed, so findViews must have run first.
         */
        SubsamplingScaleImageView[] views = {mainImage1, mainImage2, mainImage3};
        ImageView[] selectImages = {selectImage1, selectImage2, selectImage3};


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation animationClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation animationAntiClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(animationClockwise);
            smallGear.startAnimation(animationAntiClockwise);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Copies entry i to working file i; more than three paths would run past the end of
            // tempImagePaths.
            for (int i = 0; i < imagePaths.length; i++) {

                String currentFileLocation = imagePaths[i];
                File f = new File(currentFileLocation);
                String finalFileLocation = tempImagePaths[i];
                File f1 = new File(finalFileLocation);
                try {
                    FileUtils.copyFile(f, f1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No older photo is shown in its place: the slot's view fails to load instead.
                    f1.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only slots with an incoming photo are shown, and the rest keep their placeholders.
            // The last loaded slot dismisses the progress overlay: with two photos, i reaches 1,
            // which equals length - 1, so views[1] gets the listener. With no photos no listener
            // is attached.
            for (int i = 0; i < selectImages.length; i++) {
                if (i < imagePaths.length) {
                    views[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    views[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);
                    if (i == imagePaths.length - 1) {
                        // Hide the progress gears once the last image is ready
                        views[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {

                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                // Either outcome for the last image stops the gears and hides the
                                // overlay; only a successful load goes on to call
                                // maybeShowInterstitial.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                                maybeShowInterstitial();
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }
                }
            }

        }
    }

}
