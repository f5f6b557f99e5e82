/*
 * Runs a one-photo collage editor: the photo named by the "Path" extra is copied into a fixed
 * working JPEG, which the zoomable main view, the blurred background and the filter screen all
 * read. The user then sets a background (the blurred photo, a gallery picture, a solid colour or a
 * built-in image), an overlay, image stickers and text stickers. Three of the four bottom cards
 * share one category grid and one item grid, and each card reinstalls the grids' adapters and
 * click listeners when it opens. The visibility of each select card records which panel is open.
 * Saving draws the whole frame layout into a timestamped JPEG under PIPCollage and opens the share
 * screen.
 */
package com.tallavex.artselfiecamera.collage;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.tallavex.artselfiecamera.gallery.GlideImageLoader;
import com.tallavex.artselfiecamera.gallery.ScrollPauseListener;
import com.tallavex.artselfiecamera.sticker.StickerView;
import com.tallavex.artselfiecamera.sticker.TextStickerView;
import com.tallavex.artselfiecamera.edit.FilterActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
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

public class OneCollageFrame extends AdActivity implements
        ColorPickerDialogListener {
    /**
     * Appended straight to the external storage directory, so the leading and trailing slashes
     * give paths like <storage>/PIPCollage/2024-01-31_14-05-09.jpeg in both save paths.
     */
    private static final String IMAGE_DIRECTORY_NAME = "/PIPCollage/";
    private ImageView pickImageButton;
    private ImageView overlayImage;
    private ImageView backButton;
    private ImageView blurImage;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;
    ImageView backgroundBlurLayer;
    /**
     * Set to 1000 in onCreate. saveListener acts on a gallery result only when the returned
     * request code equals this value, so it must stay different from imageRequestCode (150), which
     * loadListener checks.
     */
    Integer galleryRequestCode;
    String sourcePath;
    CoreConfig gallerySession;
    ImageLoader imageLoader;
    ScrollPauseListener pauseOnScrollListener;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    RelativeLayout backgroundLayout;
    /**
     * Chosen in onCreate from blurOptionFlags by the layout position. It decides whether
     * onImageLoaded blurs the working photo into blurImage and whether a long press opens the
     * background menu or the shorter sticker menu.
     */
    Boolean hasBlurOption;
    ImageView stickerImageWithoutText;
    ImageView stickerImageWithText;
    ImageView backgroundImageWithoutText;
    ImageView backgroundImageWithText;
    ImageView overlayImageWithoutText;
    ImageView overlayImageWithText;
    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation unselectCardAnim;
    SubsamplingScaleImageView mainImageView;
    RelativeLayout fullImageLayout;
    CategoryItem backgroundCategory;
    CategoryItem overlayCategory;
    CategoryItem stickerCategory;
    GridEntry backgroundItem;
    GridEntry overlayItem;
    GridEntry stickerItem;
    TextView idText;
    Toolbar toolbar;
    RelativeLayout processLayout;
    ImageView bigGearImage;
    ImageView smallGearImage;
    /**
     * Holds the latest text editor result. Each result makes one new text sticker from these
     * values.
     */
    String text = null;
    String fontFamily = null;
    /**
     * Zero stands for "no colour sent", because getIntExtra falls back to 0. A zero value leaves
     * the sticker's own text colour in place.
     */
    int textColor = 0;
    /**
     * Each selectCardN is paired with unselectCardN. A visible selectCard means its panel is open,
     * and the back button and the unselect handlers read that state.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    LinearLayout unselectCard1;
    /**
     * Parallel to frameLayouts, with eight entries each. Entry i says whether layout i has a
     * blurred background. For example, Position 2 gives false, so the background layout is hidden
     * and a long press opens the sticker menu.
     */
    Boolean[] blurOptionFlags = {true, true, false, false, true, false, false, true};
    /**
     * Set only by onColorSelected, to the colour last picked in the dialog.
     */
    int backgroundColor = 0;
    Boolean colorChanged = false;
    Boolean isSaved = false;
    /**
     * The single working copy of the photo. CopyImageTask, saveListener and the filter result all
     * overwrite this path, and the main view, the blur step and FilterActivity read it.
     * saveListener builds the same path by hand, so the two must change together.
     */
    String tempImagePath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + ".pipcollagetemp"
            + File.separator + "IMG1.jpeg";
    /**
     * Incremented before each sticker is made and used as that sticker's view id, giving 1, 2, 3
     * and so on. The click handler finds the tapped sticker by comparing ids. textCounter does the
     * same for text stickers, which are compared only within textViews, so equal numbers in the
     * two lists never meet.
     */
    int stickerCounter = 0;
    int textCounter = 0;
    private List<PhotoInfo> galleryPhotos;
    /**
     * The category and item lists of each panel back the adapters given to categoryGrid and
     * itemGrid. They are cleared whenever a panel is rebuilt or the panels are reset.
     */
    private ArrayList<CategoryItem> backgroundCategoryList = new ArrayList<CategoryItem>();
    private ArrayList<GridEntry> backgroundItemList = new ArrayList<GridEntry>();
    private ArrayList<CategoryItem> overlayCategoryList = new ArrayList<CategoryItem>();
    private ArrayList<GridEntry> overlayItemList = new ArrayList<GridEntry>();
    private ArrayList<CategoryItem> stickerCategoryList = new ArrayList<CategoryItem>();
    private ArrayList<GridEntry> stickerItemList = new ArrayList<GridEntry>();
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Every sticker added in this session is kept here. Two uses depend on the list: hiding
     * control handles before a capture, and selecting one sticker while deselecting the rest.
     */
    private ArrayList<StickerView> stickerViews = new ArrayList<StickerView>();
    private ArrayList<TextStickerView> textViews = new ArrayList<TextStickerView>();
    /**
     * Indexed by the "Position" intent extra. With the default of 0, a missing extra picks the
     * first layout. A value outside 0–7 throws ArrayIndexOutOfBoundsException in onCreate.
     */
    public Integer[] frameLayouts = {R.layout.one_collage_frame1,
            R.layout.one_collage_frame2, R.layout.one_collage_frame3,
            R.layout.one_collage_frame4, R.layout.one_collage_frame5,
            R.layout.one_collage_frame6, R.layout.one_collage_frame7,
            R.layout.one_collage_frame8};
    /**
     * The request code for a gallery pick meant as the background. loadListener checks for it, and
     * the main-photo picks use galleryRequestCode instead.
     */
    private static int imageRequestCode = 150;


    /**
     * Handles a gallery pick that replaces the main photo. The chosen file is decoded and
     * re-encoded as a quality-100 JPEG over the working file, and the main view is then reloaded
     * from it.
     */
    private GalleryFinal.OnHanlderResultCallback saveListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg) {
            Toast.makeText(OneCollageFrame.this.getApplicationContext(),
                    errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode,
                                        List<PhotoInfo> resultList) {

            // galleryPhotos keeps only the latest pick. The first entry is taken as the chosen
            // photo, because the gallery is opened in single-choice mode.
            galleryPhotos.clear();
            galleryPhotos.addAll(resultList);
            String imagePath = galleryPhotos.get(0).getPhotoPath();
            if (requestCode == galleryRequestCode && resultList != null) {
                // The photo is decoded rather than copied byte for byte, so any format
                // BitmapFactory can read ends up as JPEG at the working path.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    Toast.makeText(OneCollageFrame.this.getApplicationContext(),
                            "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                File mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory()
                                + File.separator + ".pipcollagetemp");
                // Only the last path element is made with mkdir. This is enough because the parent
                // is the external storage root.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                String file = Environment.getExternalStorageDirectory()
                        + File.separator + ".pipcollagetemp";
                File myFile = new File(file + File.separator + "IMG1.jpeg");
                // Save Image
                FileOutputStream out = null;
                // Like a photo that can't be decoded, a stream that can't be opened stops here with
                // a toast, and the working file is left as it was.
                try {
                    out = new FileOutputStream(myFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(OneCollageFrame.this.getApplicationContext(),
                            "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The JPEG write happens before close. If close fails, the error is only logged,
                // and the view is still pointed at whatever was written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pickImageButton.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                // recycle drops the image the view already holds, so setImage loads the file again
                // even though the path has not changed.
                mainImageView.recycle();
                mainImageView.setImage(ImageSource.uri(tempImagePath));
            }
        }


    };

    /**
     * Handles a gallery pick meant as the background. The picture goes into blurImage unblurred.
     * NO_CACHE makes Picasso read the file fresh each time, and no blur transform is applied here.
     */
    private GalleryFinal.OnHanlderResultCallback loadListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(OneCollageFrame.this.getApplicationContext(),
                    errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode,
                                        List<PhotoInfo> resultList) {

            galleryPhotos.clear();
            galleryPhotos.addAll(resultList);
            String imagePath = galleryPhotos.get(0).getPhotoPath();
            if (requestCode == imageRequestCode && resultList != null) {
                Picasso.with(getApplicationContext())
                        .load(new File(imagePath))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(blurImage);
                // Only a solid colour set through the picker dialog sets this back to true; see
                // onColorSelected.
                colorChanged = false;
            }
        }
    };

    /**
     * Wires the back button and the eight cards. Opening a card rebuilds that panel's categories,
     * which also installs its grid listeners, while closing a card hides both grids. Card 4 opens
     * the text editor instead of a panel.
     */
    private void setupClickListeners() {
        // backButton click
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The open panel is the one whose select card is visible. Rebuilding its category
                // list also restores the category grid's listener. When no select card is visible,
                // the tap does nothing.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupStickerCategories();
                }
            }
        });
        // selectCard1
        selectCard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the open card closes its panel: it plays the jump animation, shows all
                // four unselected cards and hides both grids and the back button.
                backgroundImageWithoutText.startAnimation(backgroundAnim);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }

        });
        // card selectCard2
        selectCard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same close step for the overlay panel.
                overlayImageWithoutText.startAnimation(overlayAnim);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }

        });
        // card selectCard3
        selectCard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same close step for the sticker panel.
                stickerImageWithoutText.startAnimation(stickerAnim);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }

        });
        // card unselect1
        unselectCard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the background panel. Whichever other panel was open first gets its
                // closing animation, found from its select card. All cards then return to the
                // unselected state, except card 1, which stays selected.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayImageWithoutText.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerImageWithoutText.startAnimation(stickerAnim);
                }
                backgroundImageWithText.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // setupBackgroundCategories must run before the other cards reset. It replaces the
                // shared grids' adapters and listeners, so item taps from now on set the
                // background.
                setupBackgroundCategories();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }

        });
        // unselect 2 animation onclick
        unselectCard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the overlay panel in the same order as card 1: animate the card that was
                // open, then mark only card 2 as selected and load the overlay categories into the
                // shared grid.
                overlayImageWithoutText.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundImageWithoutText.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerImageWithoutText.startAnimation(stickerAnim);
                }
                overlayImageWithText.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupOverlayCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }

        });
        // card unselect3
        unselectCard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the sticker panel. After this, item taps add a new StickerView each time.
                stickerImageWithText.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundImageWithoutText.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayImageWithoutText.startAnimation(overlayAnim);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                setupStickerCategories();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard2.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
            }

        });
        // unselectcard 4
        unselectCard4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text editor opens only after the jump animation ends. The listener is set on
                // the shared unselectCardAnim object and replaces any earlier one, so each tap
                // leads to one editor launch.
                unselectCard4.startAnimation(unselectCardAnim);
                unselectCardAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Leaves the category grid showing if both grids were visible. All panels
                        // are then marked closed before the editor opens.
                        if (itemGrid.getVisibility() == View.VISIBLE
                                && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The editor returns through onActivityResult with request code 1, where a
                        // text sticker is built from its extras.
                        openTextEditor();
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView. Every id looked up here has to exist in each of the eight
     * frame layouts, because the listeners and panel methods call these fields without null
     * checks.
     */
    private void bindViews() {
        mainImageView = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        pickImageButton = (ImageView) findViewById(R.id.img_main_select);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        backButton = (ImageView) findViewById(R.id.back);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        stickerImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerImageWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundImageWithText = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayImageWithoutText = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayImageWithText = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves from the toolbar. Handles are hidden first so they don't appear in the captured
     * bitmap. The file is then written, announced to the media scanner, and passed to the share
     * screen.
     */
    private void saveCollage() {
        // Clearing edit_icons before saving
        for (int i = 0; i < stickerViews.size(); i++) {
            StickerView sticker = stickerViews.get(i);
            if (sticker != null) {
                sticker.setControlItemsHidden(true);
            }
        }

        for (int i = 0; i < textViews.size(); i++) {
            TextStickerView sticker = textViews.get(i);
            if (sticker != null) {
                sticker.setControlItemsHidden(true);
            }
        }

        try {
            // Draws fullImageLayout and all its children (photo, background, overlay and stickers)
            // into one bitmap the size of the layout.
            Bitmap b = captureView(fullImageLayout);
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The file name comes from the time to the second, e.g.
            // PIPCollage/2024-01-31_14-05-09.jpeg. Two saves in the same second write the same
            // file. The PIPCollage directory is made when it is missing; a stream that still fails
            // to open ends in FileNotFoundException, which is logged and told in a toast.
            String mPath = Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY_NAME + formatter.format(now) + ".jpeg";
            new File(mPath).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(mPath);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File imageFile = new File(mPath);
            // The scan broadcast lets gallery apps index the new file without waiting for a
            // rescan.
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(),
                    "Image Saved in " + imageFile.getAbsolutePath(), Toast.LENGTH_LONG)
                    .show();
            Intent intent = new Intent(getApplicationContext(),
                    ShareActivitySingle.class);
            // The share screen gets the absolute file path under the extra key "ImagePath".
            intent.putExtra("ImagePath", mPath);
            startActivity(intent);
            // Only reached when writing succeeded. On an I/O error the activity stays open.
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the shared category grid with background categories, giving ids "0" to "n-1" as
     * strings. It then installs both grid listeners, replacing those of the overlay or sticker
     * panel. Category 0 picks from the gallery, 1 picks a solid colour, and 2 and 3 list built-in
     * images.
     */
    private void setupBackgroundCategories() {
        // For backgroundCategories
        backgroundCategoryList.clear();
        backgroundItemList.clear();
        for (int i = 0; i < AppConstants.BACKGROUND_CATEGORY_ICONS.length; i++) {
            backgroundCategory = new CategoryItem();
            backgroundCategory.setIcon(AppConstants.BACKGROUND_CATEGORY_ICONS[i]);
            backgroundCategory.setAvailable(true);
            backgroundCategory.setId("" + i);
            backgroundCategoryList.add(backgroundCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),
                backgroundCategoryList));
        // ClickListenersForBackgroundCategory
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                                                  View view, int position, long id) {
                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundItemList.clear();
                // A new gallery session is built and registered before each pick, using the shared
                // theme and function configs. The result reaches loadListener with code 150.
                if (position == 0) {
                    gallerySession = new CoreConfig.Builder(getApplicationContext(),
                            imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig).setPauseOnScrollListener(
                                    new ScrollPauseListener(false, true)).build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(imageRequestCode, functionConfig, loadListener);
                } else if (position == 1) {
                    // Replies reach onColorSelected and onDialogDismissed on this activity, which
                    // implements the picker's callback interface. The tag "d" is only a fragment
                    // tag.
                    final ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(
                            0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL,
                            R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // The thumbnail array and the full-image array are read with the same index,
                    // so each second array must be at least as long as its thumbnail array.
                    for (int i = 0; i < AppConstants.FIRST_BACKGROUND_THUMBS.length; i++) {
                        backgroundItem = new GridEntry();
                        backgroundItem.setCategoryId("" + 0);
                        backgroundItem.setAvailable(true);
                        backgroundItem.setThumbnail(AppConstants.FIRST_BACKGROUND_THUMBS[i]);
                        backgroundItem.setImage(AppConstants.FIRST_BACKGROUNDS[i]);
                        backgroundItemList.add(backgroundItem);
                    }
                    // The panel swaps to the item grid and shows the back button, which later
                    // rebuilds this category list.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(),
                            backgroundItemList));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Same as category 2 with the second set and category id "1". The adapter and
                    // visibility are set on each pass, so they change only when the set has at
                    // least one entry.
                    for (int i = 0; i < AppConstants.SECOND_BACKGROUND_THUMBS.length; i++) {
                        backgroundItem = new GridEntry();
                        backgroundItem.setCategoryId("" + 1);
                        backgroundItem.setAvailable(true);
                        backgroundItem.setThumbnail(AppConstants.SECOND_BACKGROUND_THUMBS[i]);
                        backgroundItem.setImage(AppConstants.SECOND_BACKGROUNDS[i]);
                        backgroundItemList.add(backgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(),
                                backgroundItemList));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // ClickListenersForBackgroundItems
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                                                  View view, int position, long id) {
                // position indexes backgroundItemList, which backs the current item adapter. The
                // drawable is cleared before the new resource is set, as in the colour and blur
                // paths.
                if (backgroundItemList.get(position).isAvailable()) {
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundItemList.get(position)
                            .getImage());
                }
            }
        });
    }

    /**
     * Fills the shared grids with overlay choices and installs the overlay listeners. Category 0
     * sets the "none" drawable and stays in the category grid, while categories 1 and 2 list
     * overlays in the item grid.
     */
    private void setupOverlayCategories() {
        // For overlay categories
        overlayCategoryList.clear();
        overlayItemList.clear();
        for (int i = 0; i < AppConstants.OVERLAY_CATEGORY_ICONS.length; i++) {
            overlayCategory = new CategoryItem();
            overlayCategory.setIcon(AppConstants.OVERLAY_CATEGORY_ICONS[i]);
            overlayCategory.setAvailable(true);
            overlayCategory.setId("" + i);
            overlayCategoryList.add(overlayCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),
                overlayCategoryList));
        // ClickListenersForOverlayCategory
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                                                  View view, int position, long id) {
                // Handle Clicks here
                idText = (TextView) view.findViewById(R.id.IDText);
                // The list is cleared before the tapped category refills it, so the item grid
                // never mixes two sets.
                overlayItemList.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int k = 0; k < AppConstants.FIRST_OVERLAY_THUMBS.length; k++) {
                        overlayItem = new GridEntry();
                        overlayItem.setCategoryId("" + 0);
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(AppConstants.FIRST_OVERLAY_THUMBS[k]);
                        overlayItem.setImage(AppConstants.FIRST_OVERLAYS[k]);
                        overlayItemList.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(),
                                overlayItemList));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < AppConstants.SECOND_OVERLAY_THUMBS.length; i++) {
                        overlayItem = new GridEntry();
                        overlayItem.setCategoryId("" + 1);
                        overlayItem.setAvailable(true);
                        overlayItem.setThumbnail(AppConstants.SECOND_OVERLAY_THUMBS[i]);
                        overlayItem.setImage(AppConstants.SECOND_OVERLAYS[i]);
                        overlayItemList.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(),
                                overlayItemList));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // ClickListenersForOverlayItems
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                                                  View view, int position, long id) {
                // The overlay ImageView is reused: each pick replaces the previous overlay rather
                // than stacking a new one.
                if (overlayItemList.get(position).isAvailable()) {
                    overlayImage
                            .setImageResource(overlayItemList.get(position).getImage());

                }
            }
        });
    }

    /**
     * Fills the shared grids with sticker categories and installs the sticker listeners. Unlike
     * the other panels, the swap to the item grid comes after the branch, so any category tap
     * shows the item grid, and positions above 1 show it empty.
     */
    private void setupStickerCategories() {
        // For StickerCategories
        stickerCategoryList.clear();
        stickerItemList.clear();
        for (int i = 0; i < AppConstants.STICKER_CATEGORY_ICONS.length; i++) {
            stickerCategory = new CategoryItem();
            stickerCategory.setIcon(AppConstants.STICKER_CATEGORY_ICONS[i]);
            stickerCategory.setAvailable(true);
            stickerCategory.setId("" + i);
            stickerCategoryList.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CategoryAdapter(getApplicationContext(),
                stickerCategoryList));
        // ClickListenersForStickerCategories
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent,
                                                  View view, int position, long id) {

                idText = (TextView) view.findViewById(R.id.IDText);
                stickerItemList.clear();
                if (position == 0) {
                    for (int i = 0; i < AppConstants.FIRST_STICKER_THUMBS.length; i++) {
                        stickerItem = new GridEntry();
                        stickerItem.setCategoryId("" + 0);
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(AppConstants.FIRST_STICKER_THUMBS[i]);
                        stickerItem.setImage(AppConstants.FIRST_STICKERS[i]);
                        stickerItemList.add(stickerItem);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < AppConstants.SECOND_STICKER_THUMBS.length; i++) {
                        stickerItem = new GridEntry();
                        stickerItem.setCategoryId("" + 1);
                        stickerItem.setAvailable(true);
                        stickerItem.setThumbnail(AppConstants.SECOND_STICKER_THUMBS[i]);
                        stickerItem.setImage(AppConstants.SECOND_STICKERS[i]);
                        stickerItemList.add(stickerItem);
                    }
                }
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(),
                        stickerItemList));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // setOnItemClickListeners for stickeritems
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> arg0, View arg1,
                                                  int arg2, long arg3) {
                // The counter goes up even when the item is unavailable, so ids can skip numbers.
                // Ids only need to be unique within stickerViews.
                stickerCounter++;
                if (stickerItemList.get(arg2).isAvailable()) {
                    // Each tap adds a new sticker, so picking the same item twice gives two
                    // stickers. New stickers start with their handles hidden.
                    final StickerView sticker = new StickerView(
                            getApplicationContext());
                    sticker.setId(stickerCounter);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerItemList.get(arg2).getImage());
                    sticker.setOnStickerClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping a selected sticker deselects it; otherwise it becomes the only selected one
                            if (sticker.isControlItemsVisible()) {
                                sticker.setControlItemsHidden(true);
                            } else {
                                // Matching on getId relies on the counter-assigned ids. The tapped
                                // sticker gets its handles and is brought to the front, and every
                                // other sticker is deselected.
                                for (int k = 0; k < stickerViews.size(); k++) {
                                    if (stickerViews.get(k).getId() == v
                                            .getId()) {
                                        stickerViews.get(k)
                                                .setControlItemsHidden(false);
                                        stickerViews.get(k).bringToFront();
                                    } else {
                                        stickerViews.get(k)
                                                .setControlItemsHidden(true);
                                    }
                                }
                                // Deselecting all text stickers as well keeps at most one sticker
                                // of either kind showing handles.
                                for (int k = 0; k < textViews.size(); k++) {
                                    TextStickerView textSticker = textViews.get(k);
                                    if (textSticker != null) {
                                        textSticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    stickerViews.add(sticker);
                    stickerLayout.addView(sticker);
                }

            }
        });
    }

    /**
     * Copies the photo at sourcePath into the working file off the UI thread. The spinning gears
     * appear before the copy and stop once the main view has loaded the file or failed to.
     * sourcePath must be set before execute, as onCreate does.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            String source = sourcePath;
            File from = new File(source);

            String target = tempImagePath;
            File to = new File(target);

            try {
                // A failed copy deletes tempImagePath, so that onPostExecute's view fails to load
                // it instead of showing an older photo.
                FileUtils.copyFile(from, to);
            } catch (IOException e) {
                e.printStackTrace();
                to.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread after the copy. The view loads from the path, so it shows
            // whatever the working file holds at this point.
            mainImageView.setImage(ImageSource.uri(tempImagePath));
            mainImageView.setVisibility(View.VISIBLE);
            pickImageButton.setVisibility(View.GONE);
            mainImageView
                    .setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {

                        @Override
                        public void onReady() {
                        }

                        @Override
                        public void onPreviewLoadError(Exception e) {

                        }

                        // Runs once the scale view has loaded the working file. This is the point
                        // where the loading gears stop and the processing overlay is removed (and
                        // in onImageLoadError, when the file can't be loaded).
                        @Override
                        public void onImageLoaded() {
                            // NO_CACHE matters because the working file is overwritten in place
                            // under the same path. A memory-cached bitmap for that path would show
                            // the older photo.
                            if (hasBlurOption) {
                                Picasso.with(getApplicationContext())
                                        .load(new File(tempImagePath))
                                        .transform(
                                                new BlurTransformation(
                                                        getApplicationContext(), 5,
                                                        5))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .into(blurImage);
                            }
                            bigGearImage.clearAnimation();
                            smallGearImage.clearAnimation();
                            processLayout.setVisibility(View.GONE);
                            maybeShowInterstitial();
                        }

                        @Override
                        public void onImageLoadError(Exception e) {
                            // On a load error the overlay is removed but no blur is drawn, and
                            // maybeShowInterstitial is not called.
                            bigGearImage.clearAnimation();
                            smallGearImage.clearAnimation();
                            processLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTileLoadError(Exception e) {

                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            // The overlay and gear animations start on the UI thread before doInBackground runs,
            // so they cover the whole copy.
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation bigGearAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallGearAnimation = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(bigGearAnimation);
            smallGearImage.startAnimation(smallGearAnimation);
        }
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out. A width or
     * height of 0 makes Bitmap.createBitmap throw IllegalArgumentException. The BitmapDrawable
     * wraps the same bitmap, and getBitmap returns it unchanged.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(),
                bitmap);
        return drawable.getBitmap();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    // Color chosen in the background color picker dialog
    @Override
    public void onColorSelected(int dialogId, int color) {
        // Clearing the drawable lets the background colour behind it show, because an ImageView
        // draws its image over its background.
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        colorChanged = true;
    }

    /**
     * The long-press menu for layouts with a blurred background. The item index picks the action:
     * 0 filter, 1 replace from gallery, 2 blur the working photo into the background, 3 remove the
     * photo, 4 rotate.
     */
    public void showBackgroundMenu(int position) {
        List<String> menuItems = new ArrayList<String>();
        menuItems.add("Edit");
        menuItems.add("Change");
        menuItems.add("Set as blur background");
        menuItems.add("Delete");
        menuItems.add("Rotate");
        final CharSequence[] items = menuItems.toArray(new String[menuItems
                .size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent FilterIntent = new Intent(
                                getApplicationContext(), FilterActivity.class);
                        // FilterActivity gets the working file path. Its result comes back as
                        // request 11, where the returned file is copied over the working file.
                        FilterIntent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(FilterIntent, 11);
                        break;
                    case 1:
                        gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig).setPauseOnScrollListener(
                                        new ScrollPauseListener(false, true)).build();
                        GalleryFinal.init(gallerySession);
                        // Uses galleryRequestCode with saveListener, so the pick replaces the main
                        // photo, not the background.
                        GalleryFinal.openGallerySingle(galleryRequestCode, functionConfig, saveListener);
                        break;
                    case 2:
                        // This re-blurs the current working file. After an Edit or a Change,
                        // picking this option again makes the background match the new photo.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext())
                                .load(new File(tempImagePath))
                                .transform(
                                        new BlurTransformation(
                                                getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(blurImage);
                        break;
                    case 3:
                        // Removing the photo only hides the view and brings back the pick button.
                        // The working file stays, and a later Edit still reads it.
                        mainImageView.setVisibility(View.GONE);
                        pickImageButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Steps the orientation by 90 degrees and wraps at 360. For example, 270
                        // becomes (270 + 90) % 360 = 0.
                        mainImageView.setOrientation((mainImageView
                                .getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The long-press menu for layouts without a blurred background. It is the background menu
     * minus the blur option, so Delete moves to index 2 and Rotate to index 3.
     */
    public void showStickerMenu(int position) {
        List<String> menuItems = new ArrayList<String>();
        menuItems.add("Edit");
        menuItems.add("Change");
        menuItems.add("Delete");
        menuItems.add("Rotate");
        final CharSequence[] items = menuItems.toArray(new String[menuItems
                .size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent FilterIntent = new Intent(
                                getApplicationContext(), FilterActivity.class);
                        FilterIntent.putExtra("image", tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(FilterIntent, 11);
                        break;
                    case 1:
                        gallerySession = new CoreConfig.Builder(getApplicationContext(),
                                imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig).setPauseOnScrollListener(
                                        new ScrollPauseListener(false, true)).build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.openGallerySingle(galleryRequestCode, functionConfig, saveListener);

                        break;
                    case 2:
                        mainImageView.setVisibility(View.GONE);
                        pickImageButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mainImageView.setOrientation((mainImageView
                                .getOrientation() + 90) % 360);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * super.onBackPressed is never called, so back alone does not leave. The activity closes only
     * through finish in this dialog's buttons. With isSaved true, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isSaved) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // Same hide-handles, capture and write steps as saveCollage, run from
                            // the dialog's Save button.
                            for (int i = 0; i < stickerViews.size(); i++) {
                                StickerView sticker = stickerViews.get(i);
                                if (sticker != null) {
                                    sticker.setControlItemsHidden(true);
                                }
                            }

                            for (int i = 0; i < textViews.size(); i++) {
                                TextStickerView sticker = textViews.get(i);
                                if (sticker != null) {
                                    sticker.setControlItemsHidden(true);
                                }
                            }

                            Bitmap b = captureView(fullImageLayout);
                            Date now = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd_HH-mm-ss");
                            final String mPath = Environment
                                    .getExternalStorageDirectory()
                                    + IMAGE_DIRECTORY_NAME
                                    + formatter.format(now) + ".jpeg";
                            new File(mPath).getParentFile().mkdirs();
                            // As in saveCollage, a failed open stops here with a toast, and the
                            // dialog stays open.
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(mPath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }

                            // A failure in close is logged, and the steps below still run, so the
                            // success toast and dialog follow.
                            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File imageFile = new File(mPath);
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(imageFile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);

                            Toast.makeText(
                                            getApplicationContext(),
                                            "Image Saved in "
                                                    + imageFile.getAbsolutePath(),
                                            Toast.LENGTH_LONG).show();

                            // The open dialog changes in place into a success dialog: Share opens
                            // the share screen with the path, and "Not now" closes the activity.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            sDialog.cancel();
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", mPath);
                                            startActivity(intent);
                                            OneCollageFrame.this.finish();
                                        }
                                    }).setCancelText("Not now").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The activity is finished before maybeShowInterstitial is
                                    // called, both here and in the Exit button.
                                    OneCollageFrame.this.finish();
                                    maybeShowInterstitial();
                                }
                            }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    }).setCancelText("Exit").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    OneCollageFrame.this.finish();
                    maybeShowInterstitial();
                }
            }).show();
        }

    }

    /**
     * Request code 1 routes the editor's result to the text-sticker branch of onActivityResult.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(),
                TextFormatActivity.class), 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code, so a cancelled editor
        // or filter changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // The extras "Text", "Color" and "Font" are read from the editor's result. A
                    // missing Font extra leaves the sticker's default typeface.
                    text = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    fontFamily = data.getStringExtra("Font");
                    final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textCounter++;
                    textSticker.setId(textCounter);
                    textSticker.setText(text);
                    if (textColor != 0) {
                        textSticker.setTextColor(textColor);
                    }

                    if (fontFamily != null) {
                        textSticker.setTextFamily(fontFamily);
                    }

                    // The sticker is added to textViews before the click listener is set, and the
                    // listener finds it there by its id.
                    textViews.add(textSticker);
                    textSticker.setControlItemsHidden(true);
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Mirrors the sticker rule: tapping a selected text sticker deselects
                            // it. Any other tap selects only this one and hides all image-sticker
                            // handles.
                            if (textSticker.isControlItemsVisible()) {
                                textSticker.setControlItemsHidden(true);
                            } else {
                                for (int k = 0; k < textViews.size(); k++) {
                                    if (textViews.get(k).getId() == v.getId()) {
                                        textViews.get(k)
                                                .setControlItemsHidden(false);
                                        textViews.get(k).bringToFront();
                                    } else {
                                        textViews.get(k)
                                                .setControlItemsHidden(true);
                                    }
                                }


                                for (int k = 0; k < stickerViews.size(); k++) {
                                    StickerView sticker = stickerViews.get(k);
                                    if (sticker != null) {
                                        sticker.setControlItemsHidden(true);
                                    }
                                }
                            }
                        }
                    });
                    // Text stickers live in textLayout, apart from stickerLayout. Both lie inside
                    // fullImageLayout, so a capture includes them.
                    textLayout.addView(textSticker);

                    // After adding text, every panel is reset to the closed state and its lists
                    // are cleared.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    backgroundItemList.clear();
                    backgroundCategoryList.clear();
                    overlayItemList.clear();
                    overlayCategoryList.clear();
                    stickerItemList.clear();
                    stickerCategoryList.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {

                    // The result's "ImageUri" extra replaces the background picture. Clearing the
                    // drawable first makes sure the URI is loaded even if it matches the last one.
                    String path = data.getStringExtra("ImageUri");
                    Uri filePath = Uri.parse(path);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(filePath);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {

                    String path = data.getStringExtra("ImageUri");
                    Uri filePath = Uri.parse(path);
                    String fp = filePath.getPath();
                    File from = new File(fp);
                    String target = tempImagePath;
                    File to = new File(target);
                    try {
                        // A failed copy is only logged, so the reload below then shows the
                        // previous working file.
                        FileUtils.copyFile(from, to);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mainImageView.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    /**
     * onCreateCalled
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, which is why this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Both the layout and the blur flag come from the same "Position" index, so each layout
        // index has a matching blur entry.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        hasBlurOption = blurOptionFlags[getIntent().getIntExtra("Position", 0)];
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        // bindViews must come before setupClickListeners and before the task, because both use the
        // fields it fills.
        bindViews();
        setupClickListeners();
        initStartAppAds();
        maybeShowInterstitial();
        loadBannerAd();
        // sourcePath is set before the copy task starts, and doInBackground reads it.
        sourcePath = getIntent().getStringExtra("Path");
        galleryRequestCode = 1000;
        backgroundBlurLayer.setImageResource(AppConstants.BLUR_LAYER_IMAGE);

        // Layouts without a blurred background hide the whole background layout.
        if (!blurOptionFlags[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        CopyImageTask task = new CopyImageTask();
        task.execute();

        // All select cards start hidden, so no panel is open at first.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        galleryPhotos = new ArrayList<PhotoInfo>();
        galleryPhotos.clear();
        // Built once here and reused for each CoreConfig made when a gallery opens.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(
                        R.drawable.background_image))
                .b(
                        getApplicationContext().getResources().getDrawable(
                                R.drawable.background_image))
                .a(R.color.transpent).d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white).g(R.color.transpent).c(Color.BLACK).build();
        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new ScrollPauseListener(false, true);
        // Also shared by every gallery opening, both for CoreConfig and for openGallerySingle.
        functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false).g(false).build();
        // Four Animation objects are loaded from the same resource, so each card animates on its
        // own. unselectCardAnim alone carries the listener that opens the text editor.
        stickerAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_jump);
        unselectCardAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.anim_jump);
        // The pick button shows when there is no main photo and routes the choice through
        // saveListener to the working file.
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallerySession = new CoreConfig.Builder(getApplicationContext(),
                        imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig).setPauseOnScrollListener(
                                new ScrollPauseListener(false, true)).build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(galleryRequestCode, functionConfig, saveListener);
            }
        });
        // A long press on the main photo opens the menu that fits the layout, chosen by
        // hasBlurOption.
        final GestureDetector gD = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (hasBlurOption) {
                            showBackgroundMenu(0);
                        } else {
                            showStickerMenu(0);
                        }

                    }

                });
        mainImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result leaves all other touch handling to the detector.
                // The view's own pan and zoom depend on what the detector reports.
                return gD.onTouchEvent(event);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.save:
                saveCollage();
                // The save item is handled here and does not fall through to the superclass.
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Every trip away closes all panels and clears their lists. On return, the cards show the
        // unselected state, and the grids stay hidden until a card is opened again.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundItemList.clear();
        backgroundCategoryList.clear();
        overlayItemList.clear();
        overlayCategoryList.clear();
        stickerItemList.clear();
        stickerCategoryList.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Repeats the onPause reset, so the screen comes back with all panels closed even after
        // another activity, such as the gallery or the text editor, returns.
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundItemList.clear();
        backgroundCategoryList.clear();
        overlayItemList.clear();
        overlayCategoryList.clear();
        stickerItemList.clear();
        stickerCategoryList.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

}
