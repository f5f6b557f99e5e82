/*
 * Runs a two-photo collage editor: the layout picked by the intent's Position extra holds two
 * zoomable photo slots plus background, overlay, sticker and text layers, and the finished
 * container is drawn into a JPEG. Each slot always displays one of two fixed temp files under
 * .pipcollagetemp on external storage. CopyImagesTask fills them from the Path extra at start, and
 * the gallery callback, the filter result and the blur option all write or read those same files.
 * Four card pairs act as tabs that share one category grid and one item grid, and each
 * load*Categories call swaps both grids' adapters and click listeners. onCreate must bind views
 * and set the request codes before any callback can run, and every save hides sticker controls
 * before rendering.
 */
package com.tallavex.artselfiecamera.collage;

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
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.ThemeConfig;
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

public class TwoCollageFrame extends AdActivity implements ColorPickerDialogListener {

  /**
   * blurImage is the background layer that receives a gallery photo, a blurred slot photo, a
   * pattern or a solid color. Each placeholder is shown instead of its photo view while that slot
   * has no picture, and opens the gallery when tapped.
   */
  private ImageView blurImage, placeholder1, placeholder2, overlayImage, backButton;
  /**
   * Request code for picking a background photo; blurListener acts only on this value, while photo
   * picks use 1000 and 2000.
   */
  private static int blurRequestCode = 150;
  /**
   * Each tab has a select card, shown while the tab is open, and an unselect card, shown while it
   * is closed; clicking one swaps it for its partner. Cards 1 to 3 drive background, overlay and
   * sticker, and card 4 launches the text editor.
   */
  LinearLayout selectCard1, selectCard2, selectCard3, selectCard4;
  LinearLayout unselectCard1, unselectCard2, unselectCard3, unselectCard4;
  RelativeLayout backgroundLayout;
  ImageView backgroundBlurLayer;

  /**
   * Built once in onCreate and reused by every gallery open; each open still builds a fresh
   * gallerySession from them and passes it to GalleryFinal.init before openGallerySingle.
   */
  FunctionConfig functionConfig;
  ImageLoader imageLoader;
  ThemeConfig themeConfig;
  CoreConfig gallerySession;
  /**
   * File paths from the Path extra; CopyImagesTask copies entry i to imagePaths[i], so it may hold
   * at most two entries.
   */
  String[] paths;

  FrameLayout textLayout, stickerLayout;

  /**
   * Taken from layoutHasBackground for the chosen layout; decides whether a long press on a photo
   * opens the background menu or the overlay menu.
   */
  Boolean hasBackground;

  /**
   * Card images the jump animations play on: a tab's "without text" image animates when that tab
   * closes, its "with text" image when it opens.
   */
  ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground,
          imageWithTextBackground,
          imageWithoutTextOverlay, imageWithTextOverlay;

  /**
   * Each is loaded from anim_jump in onCreate; frameAnim also carries the listener that opens the
   * text editor once card 4's jump ends.
   */
  Animation backgroundAnim, overlayAnim, stickerAnim, frameAnim, spareAnimA, spareAnimB;
  SubsamplingScaleImageView photoView1, photoView2;
  /**
   * blurColor holds the last picked background color, and blurColorSet is true while that color,
   * rather than a photo, was the latest background choice; blurListener resets the flag.
   */
  int blurColor = 0;
  Boolean blurColorSet = false;
  CategoryItem backgroundItem, overlayItem, stickerItem;
  GridEntry backgroundOption, overlayOption, stickerOption;
  TextView selectedIdText;
  RelativeLayout fullImageLayout;
  /**
   * Checked by onBackPressed: while false, pressing back asks whether to save first.
   */
  Boolean saved = false;
  Toolbar toolbar;
  RelativeLayout processLayout;
  ImageView bigGear, smallGear;
  /**
   * Last values returned by the text editor; stickerColor 0 and stickerFont null mean the new
   * TextStickerView keeps its own default color or font.
   */
  String stickerText = null, stickerFont = null;
  int stickerColor = 0;
  /**
   * Reused buffer for gallery results; each callback clears it, copies the new list in and reads
   * only the first photo.
   */
  private List<PhotoInfo> selectedMedia;
  /**
   * Shared by the background, overlay and sticker tabs: whichever load*Categories ran last owns
   * both adapters and both click listeners, and the tab handlers toggle which of the two grids is
   * visible.
   */
  private TwoWayGridView categoryGrid, itemGrid;
  /**
   * Backing lists for the grids' adapters: a model list holds one tab's category icons, an option
   * list holds the entries of the opened category. They are rebuilt on each load and emptied by
   * onPause, onResume and a text result.
   */
  private ArrayList<CategoryItem> backgroundModels = new ArrayList<CategoryItem>();
  private ArrayList<GridEntry> backgroundOptions = new ArrayList<GridEntry>();
  private ArrayList<CategoryItem> overlayModels = new ArrayList<CategoryItem>();
  private ArrayList<GridEntry> overlayOptions = new ArrayList<GridEntry>();
  private ArrayList<CategoryItem> stickerModels = new ArrayList<CategoryItem>();
  private ArrayList<GridEntry> stickerOptions = new ArrayList<GridEntry>();
  /**
   * Every sticker and text sticker added to the canvas, kept so all controls can be hidden before
   * a save and so one click can hide every other item's controls.
   */
  private ArrayList<StickerView> stickerViews = new ArrayList<>();
  private ArrayList<TextStickerView> textViews = new ArrayList<>();
  /**
   * Boxed request codes set to 1000 and 2000 in onCreate; photoListener1 compares them with an
   * int, which unboxes them, so they must be assigned before any gallery result arrives.
   */
  Integer pickRequestCode1, pickRequestCode2;
  /**
   * Each is incremented before a new sticker or text sticker takes it as its view id, so ids start
   * at 1. The two counters are independent, which is fine because ids are only compared within one
   * list.
   */
  int stickerIdCounter = 0;
  int textIdCounter = 0;
  /**
   * Fixed working copies of the two slots. Every photo view loads from these paths, and the
   * picker, the filter result and CopyImagesTask all write here, so a slot's current picture is
   * whatever file sits at its path.
   */
  String[] imagePaths = {
          Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
          Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg"
  };
  /**
   * Indexed like layoutIds: the first three layouts have no background layer, the last five do.
   * For Position 4 the layout is two_collage_frame5 and hasBackground is true.
   */
  Boolean[] layoutHasBackground = {false, false, false,
          true, true, true, true, true};

  /**
   * Indexed by the Position extra, default 0; the value must lie in 0 to 7 or the array lookup
   * throws.
   */
  public Integer[] layoutIds = {R.layout.two_collage_frame1,
          R.layout.two_collage_frame2,
          R.layout.two_collage_frame3,
          R.layout.two_collage_frame4,
          R.layout.two_collage_frame5,
          R.layout.two_collage_frame6,
          R.layout.two_collage_frame7,
          R.layout.two_collage_frame8
  };

  /**
   * Handles picks for both photo slots: requestCode 1000 writes slot 1 and 2000 writes slot 2.
   */
  private GalleryFinal.OnHanlderResultCallback photoListener1 =
          new GalleryFinal.OnHanlderResultCallback() {
            // Shows the gallery's failure message; the slot keeps its previous picture.
            public void onHanlderFailure(int arg0, String arg1) {
              Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
            }

            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
              selectedMedia.clear();
              selectedMedia.addAll(resultList);
              // Only the first result is used, since every open goes through openGallerySingle.
              String photoPath = selectedMedia.get(0).getPhotoPath();
              FileOutputStream out;

              // The chosen file is decoded and re-encoded into IMG1.jpeg, the same path as
              // imagePaths[0], so the working copy rather than the gallery original is what the
              // slot shows and what later edits read.
              if (requestCode == pickRequestCode1) {
                if (resultList != null) {
                  Bitmap bitmapCropped = BitmapFactory.decodeFile(photoPath);
                  // decodeFile returns null for a file it cannot decode; the slot is then left
                  // unchanged.
                  if (bitmapCropped == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                  }
                  String directoryPath =
                          Environment.getExternalStorageDirectory() + File.separator +
                                  ".pipcollagetemp";
                  File newDirectory = new File(directoryPath);
                  // Created on demand because the output stream below throws FileNotFoundException
                  // when the folder is missing.
                  if (!newDirectory.exists()) {
                    newDirectory.mkdir();
                  }
                  File outputPath =
                          new File(
                                  directoryPath + File.separator + "IMG1.jpeg"
                          );
                  out = null;
                  try {
                    out = new FileOutputStream(outputPath);
                  } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                  }
                  // Written at JPEG quality 100; the stream is closed right after, and a close
                  // failure is only logged.
                  bitmapCropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                  try {
                    out.close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                  // The placeholder is hidden and the photo view shown so a slot cleared through
                  // the Delete option reappears with the new picture.
                  placeholder1.setVisibility(View.GONE);
                  photoView1.setVisibility(View.VISIBLE);
                  // The view's recycle() is called before the new image is set, so the fresh file
                  // replaces whatever the slot showed before.
                  photoView1.recycle();
                  photoView1.setImage(ImageSource.uri(imagePaths[0]));
                }
              } else if (requestCode == pickRequestCode2) {
                Bitmap bitmapCropped = BitmapFactory.decodeFile(photoPath);
                if (bitmapCropped == null) {
                  Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                  return;
                }
                String directoryPath =
                        Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File newDirectory = new File(directoryPath);
                if (!newDirectory.exists()) {
                  newDirectory.mkdir();
                }
                File outputPath =
                        new File(directoryPath + File.separator + "IMG2.jpeg");
                out = null;
                try {
                  out = new FileOutputStream(outputPath);
                } catch (FileNotFoundException e) {
                  e.printStackTrace();
                  Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                  return;
                }
                bitmapCropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                try {
                  out.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
                placeholder2.setVisibility(View.GONE);
                photoView2.setVisibility(View.VISIBLE);
                photoView2.recycle();
                photoView2.setImage(ImageSource.uri(imagePaths[1]));
              }
            }
          };
  /**
   * Receives the photo chosen from background category 0 and puts it, unblurred, into blurImage.
   */
  private GalleryFinal.OnHanlderResultCallback blurListener =
          new GalleryFinal.OnHanlderResultCallback() {
            public void onHanlderFailure(int arg0, String arg1) {
              Toast.makeText(getApplicationContext(), arg1, Toast.LENGTH_SHORT).show();
            }

            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
              selectedMedia.clear();
              selectedMedia.addAll(resultList);
              String photoPath = selectedMedia.get(0).getPhotoPath();
              if (requestCode == blurRequestCode) {
                if (resultList != null) {
                  // NO_CACHE makes Picasso skip its memory cache lookup, so the file is decoded
                  // again rather than served from an earlier load.
                  Picasso.with(getApplicationContext()).load(new File(photoPath))
                          .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                  // Marks the background as an image again after an earlier color pick.
                  blurColorSet = false;
                }
              }
            }
          };

  /**
   * Adds 90 degrees to slot i's orientation, wrapping at 360: 0, 90, 180, 270, then 270 + 90 = 360
   * % 360 = 0. i must be 0 or 1.
   */
  private void rotatePhoto(int i) {
    SubsamplingScaleImageView[] imageViews = {photoView1, photoView2};
    imageViews[i].setOrientation((imageViews[i].getOrientation() + 90) % 360);
  }

  /**
   * Wires the tab cards and the back arrow. Opening a tab shows its select card, hides the other
   * select cards and loads that tab's categories into categoryGrid; closing it hides both grids
   * and the arrow.
   */
  private void bindClickListeners() {
    //for back button
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The open tab is found from which select card is visible; reloading its categories also
        // reinstalls that tab's itemGrid listener.
        if (selectCard1.getVisibility() == View.VISIBLE) {
          itemGrid.setVisibility(View.GONE);
          backButton.setVisibility(View.GONE);
          categoryGrid.setVisibility(View.VISIBLE);
          loadBackgroundCategories();
        } else if (selectCard2.getVisibility() == View.VISIBLE) {
          itemGrid.setVisibility(View.GONE);
          backButton.setVisibility(View.GONE);
          categoryGrid.setVisibility(View.VISIBLE);
          loadOverlayCategories();
        } else if (selectCard3.getVisibility() == View.VISIBLE) {
          itemGrid.setVisibility(View.GONE);
          backButton.setVisibility(View.GONE);
          categoryGrid.setVisibility(View.VISIBLE);
          loadStickerCategories();
        }
      }
    });


    // Closing the background tab: its card returns to the unselect state and both grids and the
    // back arrow are hidden.
    selectCard1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageWithoutTextBackground.startAnimation(backgroundAnim);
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
    // Closing the overlay tab, with the same grid reset as the background tab.
    selectCard2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageWithoutTextOverlay.startAnimation(overlayAnim);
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
    // Closing the sticker tab, with the same grid reset.
    selectCard3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageWithoutTextSticker.startAnimation(stickerAnim);
        selectCard3.setVisibility(View.GONE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
      }
    });
    unselectCard1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any other tab that was open plays its closing animation before being switched off below.
        if (selectCard2.getVisibility() == View.VISIBLE) {
          imageWithoutTextOverlay.startAnimation(overlayAnim);
        }
        if (selectCard3.getVisibility() == View.VISIBLE) {
          imageWithoutTextSticker.startAnimation(stickerAnim);
        }
        imageWithTextBackground.startAnimation(backgroundAnim);
        unselectCard1.setVisibility(View.GONE);
        selectCard1.setVisibility(View.VISIBLE);

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.VISIBLE);
        // Replaces whatever overlay or sticker adapters and listeners were on the shared grids.
        loadBackgroundCategories();

        // Only one select card stays visible, so the back arrow can tell which tab is active.
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
      }
    });
    // Opening the overlay tab: the same steps as the background tab, loading overlay categories.
    unselectCard2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageWithoutTextOverlay.startAnimation(overlayAnim);

        if (selectCard1.getVisibility() == View.VISIBLE) {
          imageWithoutTextBackground.startAnimation(backgroundAnim);
        }
        if (selectCard3.getVisibility() == View.VISIBLE) {
          imageWithoutTextSticker.startAnimation(stickerAnim);
        }
        imageWithTextOverlay.startAnimation(overlayAnim);
        unselectCard2.setVisibility(View.GONE);
        selectCard2.setVisibility(View.VISIBLE);

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.VISIBLE);
        loadOverlayCategories();

        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
      }
    });
    // Opening the sticker tab: the same steps, loading sticker categories.
    unselectCard3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageWithTextSticker.startAnimation(stickerAnim);
        if (selectCard1.getVisibility() == View.VISIBLE) {
          imageWithoutTextBackground.startAnimation(backgroundAnim);
        }
        if (selectCard2.getVisibility() == View.VISIBLE) {
          imageWithoutTextOverlay.startAnimation(overlayAnim);
        }
        unselectCard3.setVisibility(View.GONE);
        selectCard3.setVisibility(View.VISIBLE);

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.VISIBLE);
        loadStickerCategories();

        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard2.setVisibility(View.GONE);
        selectCard1.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
      }
    });
    // Card 4 has no open state: it plays its jump, then closes every tab and launches the text
    // editor, whose reply arrives in onActivityResult with request code 50.
    unselectCard4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        unselectCard4.startAnimation(frameAnim);
        // Set again on each click, replacing the previous listener, so each finished animation
        // leads to one editor launch.
        frameAnim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Returns from an item list to the category list when both grids report visible.
            if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() ==
                    View.VISIBLE) {
              itemGrid.setVisibility(View.GONE);
              backButton.setVisibility(View.GONE);
              categoryGrid.setVisibility(View.VISIBLE);
            }
            // Every other tab is closed before the editor opens.
            unselectCard2.setVisibility(View.VISIBLE);
            unselectCard3.setVisibility(View.VISIBLE);
            unselectCard1.setVisibility(View.VISIBLE);
            selectCard2.setVisibility(View.GONE);
            selectCard3.setVisibility(View.GONE);
            selectCard1.setVisibility(View.GONE);
            openTextEditor();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
        });
      }
    });

  }

  /**
   * Looks up every view in the inflated layout; a layout lacking one of these ids leaves that
   * field null. Must run after setContentView and before bindClickListeners and CopyImagesTask,
   * which use these fields.
   */
  private void bindViews() {
    photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
    photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
    blurImage = (ImageView) findViewById(R.id.img_blur);
    placeholder1 =
            (ImageView) findViewById(R.id.img_main_select1);
    placeholder2 =
            (ImageView) findViewById(R.id.img_main_select2);
    overlayImage = (ImageView) findViewById(R.id.Overlay);
    categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
    itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
    backButton = (ImageView) findViewById(R.id.back);
    fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
    selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
    selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
    selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
    selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
    unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
    unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
    unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
    unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
    backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
    backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
    textLayout = (FrameLayout) findViewById(R.id.TextLayout);
    stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
    processLayout = (RelativeLayout) findViewById(R.id.processLout);
    bigGear = (ImageView) findViewById(R.id.bigGear);
    smallGear = (ImageView) findViewById(R.id.smallGear);
    imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
    imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
    imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
    imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
    imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
    imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
  }

  /**
   * Writes the collage as a JPEG under PIPCollage on external storage, announces it to the media
   * scanner, then opens ShareActivitySingle with the path and finishes this activity.
   */
  private void saveCollage() {
    // Sticker handles are hidden first so they are not drawn into the saved bitmap.
    for (int i = 0; i < stickerViews.size(); i++) {
      StickerView stickerView = stickerViews.get(i);
      if (stickerView != null) {
        stickerView.setControlItemsHidden(true);
      }
    }
    for (int i = 0; i < textViews.size(); i++) {
      TextStickerView textStickerView = textViews.get(i);
      if (textStickerView != null) {
        textStickerView.setControlItemsHidden(true);
      }
    }
    try {
      // Renders everything drawn inside fullImageLayout at its current on-screen size.
      Bitmap bitmap = viewToBitmap(fullImageLayout);

      Date now = new Date();
      // The pattern yields names of the form year-month-day_hour-minute-second, so two saves
      // within the same second use the same name and the second overwrites the first.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

      String imagePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf
              .format(now) + ".jpeg";
      // mkdirs creates PIPCollage and any missing parent; a folder that still cannot be made shows
      // up as FileNotFoundException below.
      new File(imagePath).getParentFile().mkdirs();
      FileOutputStream fileOutputStream =
              new FileOutputStream(imagePath);

      bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
              fileOutputStream);
      fileOutputStream.close();

      File file = new File(imagePath);
      // The scan broadcast lets gallery apps list the new file.
      Intent galleryUpdateIntent =
              new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      Uri contentUri = Uri.fromFile(file);
      galleryUpdateIntent.setData(contentUri);
      sendBroadcast(galleryUpdateIntent);

      Toast.makeText(getApplicationContext(),
              "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG)
              .show();
      Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
      intent.putExtra("ImagePath", imagePath);
      startActivity(intent);
      // The activity finishes right after starting the share screen, so this collage is not
      // editable from here afterwards.
      finish();
      maybeShowInterstitial();

    } catch (FileNotFoundException e) {

      // FileNotFoundException is caught before IOException, its superclass, as Java requires; only
      // this case tells the user the save failed.
      e.printStackTrace();
      Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
    } catch (IOException e) {

      // Reached when close fails after compress: the media scan, share screen and finish are
      // skipped and only the stack trace is logged.
      e.printStackTrace();
    }
  }

  /**
   * Fills categoryGrid with one CategoryItem per background icon, its id the index as text, and
   * installs listeners for both shared grids. Category 0 opens the gallery for a background photo,
   * 1 opens a color picker, 2 and 3 list the two pattern sets; any higher position only empties
   * backgroundOptions.
   */
  private void loadBackgroundCategories() {
    backgroundModels.clear();
    backgroundOptions.clear();
    for (int i = 0; i < AppConstants.BACKGROUND_CATEGORY_ICONS.length; i++) {
      backgroundItem = new CategoryItem();
      backgroundItem.setIcon(AppConstants.BACKGROUND_CATEGORY_ICONS[i]);
      backgroundItem.setAvailable(true);
      backgroundItem.setId(String.valueOf(i));
      backgroundModels.add(backgroundItem);
    }
    CategoryAdapter frameCategoryAdapter = new CategoryAdapter(getApplicationContext(), backgroundModels);
    categoryGrid.setAdapter(frameCategoryAdapter);
    categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        selectedIdText = (TextView) arg1.findViewById(R.id.IDText);
        backgroundOptions.clear();
        if (position == 0) {
          // A fresh CoreConfig is passed to GalleryFinal.init before each open, the same steps
          // used for photo picks, so the gallery runs with this activity's loader, theme and
          // function settings.
          gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                  themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
          GalleryFinal.init(gallerySession);
          // The result reaches blurListener with requestCode 150.
          GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurListener);
        } else if (position == 1) {

          // The chosen color comes back through onColorSelected, since this activity is the
          // ColorPickerDialogListener.
          ColorPickerDialogFragment colorPickerDialog =
                  ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
          colorPickerDialog.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
          colorPickerDialog.show(getFragmentManager(), "d");
        } else if (position == 2) {
          // Thumbnail j pairs with full image j of FIRST_BACKGROUNDS, so that array must be at
          // least as long as the thumbnail array.
          for (int j = 0; j < AppConstants.FIRST_BACKGROUND_THUMBS.length; j++) {
            backgroundOption = new GridEntry();
            backgroundOption.setCategoryId("0");
            backgroundOption.setAvailable(true);
            backgroundOption.setThumbnail(AppConstants.FIRST_BACKGROUND_THUMBS[j]);
            backgroundOption.setImage(AppConstants.FIRST_BACKGROUNDS[j]);
            backgroundOptions.add(backgroundOption);
          }
          // The category list is swapped for the pattern list and the back arrow shown so the user
          // can return to the categories.
          categoryGrid.setVisibility(View.GONE);
          GridEntryAdapter patternGridViewAdapter =
                  new GridEntryAdapter(getApplicationContext(), backgroundOptions);
          itemGrid.setAdapter(patternGridViewAdapter);
          itemGrid.setVisibility(View.VISIBLE);
          backButton.setVisibility(View.VISIBLE);
        } else if (position == 3) {
          // Same as the first set, using the second thumbnail and image arrays and category id
          // "1".
          for (int j = 0; j < AppConstants.SECOND_BACKGROUND_THUMBS.length; j++) {
            backgroundOption = new GridEntry();
            backgroundOption.setCategoryId("1");
            backgroundOption.setAvailable(true);
            backgroundOption.setThumbnail(AppConstants.SECOND_BACKGROUND_THUMBS[j]);
            backgroundOption.setImage(AppConstants.SECOND_BACKGROUNDS[j]);
            backgroundOptions.add(backgroundOption);
            categoryGrid.setVisibility(View.GONE);
            GridEntryAdapter patternGridViewAdapter =
                    new GridEntryAdapter(getApplicationContext(), backgroundOptions);
            itemGrid.setAdapter(patternGridViewAdapter);
            itemGrid.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        // A position indexes backgroundOptions as last filled by the category click. Any earlier
        // clear of the list must be followed by a refill before the grid is tapped.
        if (backgroundOptions.get(position).isAvailable()) {
          // The picked pattern replaces whatever drawable blurImage held; a color set earlier with
          // setBackgroundColor remains as the view background behind it.
          blurImage.setImageDrawable(null);
          blurImage.setImageResource(backgroundOptions.get(position).getImage());
        }
      }
    });
  }

  /**
   * Same scheme as the background tab for overlays: position 0 sets R.drawable.none on
   * overlayImage, 1 and 2 list the two overlay sets in itemGrid, and an item tap puts that
   * overlay's image on overlayImage.
   */
  private void loadOverlayCategories() {
    overlayModels.clear();
    overlayOptions.clear();
    for (int i = 0; i < AppConstants.OVERLAY_CATEGORY_ICONS.length; i++) {
      overlayItem = new CategoryItem();
      overlayItem.setIcon(AppConstants.OVERLAY_CATEGORY_ICONS[i]);
      overlayItem.setAvailable(true);
      overlayItem.setId(String.valueOf(i));
      overlayModels.add(overlayItem);
    }
    CategoryAdapter overlayCategoryAdapter =
            new CategoryAdapter(getApplicationContext(), overlayModels);
    categoryGrid.setAdapter(overlayCategoryAdapter);
    categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        selectedIdText = (TextView) arg1.findViewById(R.id.IDText);
        overlayOptions.clear();
        if (position == 0) {
          overlayImage.setImageResource(R.drawable.none);
        } else if (position == 1) {

          // Thumbnail j pairs with full image j of FIRST_OVERLAYS, so that array must be at least
          // as long.
          for (int j = 0; j < AppConstants.FIRST_OVERLAY_THUMBS.length; j++) {
            overlayOption = new GridEntry();
            overlayOption.setCategoryId("0");
            overlayOption.setAvailable(true);
            overlayOption.setThumbnail(AppConstants.FIRST_OVERLAY_THUMBS[j]);
            overlayOption.setImage(AppConstants.FIRST_OVERLAYS[j]);
            overlayOptions.add(overlayOption);
            categoryGrid.setVisibility(View.GONE);
            GridEntryAdapter patternGridViewAdapter =
                    new GridEntryAdapter(getApplicationContext(), overlayOptions);
            itemGrid.setAdapter(patternGridViewAdapter);
            itemGrid.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
          }
        } else if (position == 2) {
          for (int j = 0; j < AppConstants.SECOND_OVERLAY_THUMBS.length; j++) {
            overlayOption = new GridEntry();
            overlayOption.setCategoryId("1");
            overlayOption.setAvailable(true);
            overlayOption.setAvailable(true);
            overlayOption.setThumbnail(AppConstants.SECOND_OVERLAY_THUMBS[j]);
            overlayOption.setImage(AppConstants.SECOND_OVERLAYS[j]);
            overlayOptions.add(overlayOption);
            categoryGrid.setVisibility(View.GONE);
            GridEntryAdapter patternGridViewAdapter =
                    new GridEntryAdapter(getApplicationContext(), overlayOptions);
            itemGrid.setAdapter(patternGridViewAdapter);
            itemGrid.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        // Indexes overlayOptions as filled by the last category tap; every entry is built with
        // isAvailable true.
        if (overlayOptions.get(position).isAvailable()) {
          overlayImage.setImageResource(overlayOptions.get(position).getImage());
        }
      }
    });
  }

  /**
   * Sticker categories 0 and 1 list their sets. Unlike the other tabs, the item grid is shown for
   * every category tap, so a higher position shows an empty grid. Each item tap adds a new
   * StickerView to stickerLayout rather than replacing one.
   */
  private void loadStickerCategories() {
    stickerModels.clear();
    stickerOptions.clear();
    for (int i = 0; i < AppConstants.STICKER_CATEGORY_ICONS.length; i++) {
      stickerItem = new CategoryItem();
      stickerItem.setIcon(AppConstants.STICKER_CATEGORY_ICONS[i]);
      stickerItem.setAvailable(true);
      stickerItem.setId(String.valueOf(i));
      stickerModels.add(stickerItem);
    }
    CategoryAdapter frameCategoryAdapter =
            new CategoryAdapter(getApplicationContext(), stickerModels);
    categoryGrid.setAdapter(frameCategoryAdapter);
    categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        selectedIdText = (TextView) arg1.findViewById(R.id.IDText);
        stickerOptions.clear();
        if (position == 0) {
          for (int j = 0; j < AppConstants.FIRST_STICKER_THUMBS.length; j++) {
            stickerOption = new GridEntry();
            stickerOption.setCategoryId("0");
            stickerOption.setAvailable(true);
            stickerOption.setThumbnail(AppConstants.FIRST_STICKER_THUMBS[j]);
            stickerOption.setImage(AppConstants.FIRST_STICKERS[j]);
            stickerOptions.add(stickerOption);
          }
        } else if (position == 1) {
          for (int j = 0; j < AppConstants.SECOND_STICKER_THUMBS.length; j++) {
            stickerOption = new GridEntry();
            stickerOption.setCategoryId("1");
            stickerOption.setAvailable(true);
            stickerOption.setThumbnail(AppConstants.SECOND_STICKER_THUMBS[j]);
            stickerOption.setImage(AppConstants.SECOND_STICKERS[j]);
            stickerOptions.add(stickerOption);
          }
        }
        categoryGrid.setVisibility(View.GONE);
        GridEntryAdapter patternGridViewAdapter =
                new GridEntryAdapter(getApplicationContext(), stickerOptions);
        itemGrid.setAdapter(patternGridViewAdapter);
        itemGrid.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
      }
    });
    itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(TwoWayAdapterView<?> arg0, View arg1, int position, long arg3) {
        // The counter advances on every tap, even one whose entry is unavailable, so sticker ids
        // are unique but may skip values.
        stickerIdCounter++;
        if (stickerOptions.get(position).isAvailable()) {
          final StickerView stickerView = new StickerView(getApplicationContext());
          stickerView.setId(stickerIdCounter);
          // New stickers start with controls hidden; a click on the sticker shows them.
          stickerView.setControlItemsHidden(true);
          stickerView.setImageResource(stickerOptions.get(position).getImage());
          stickerView.setOnStickerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A click on a sticker whose controls are showing hides them. Otherwise that sticker
              // alone shows controls and comes to the front, and every other sticker and text
              // sticker hides its controls, so at most one item shows controls after the click.
              if (stickerView.isControlItemsVisible()) {
                stickerView.setControlItemsHidden(true);
              } else {
                for (int i = 0; i < stickerViews.size(); i++) {
                  if (stickerViews.get(i).getId() == v.getId()) {
                    stickerViews.get(i).setControlItemsHidden(false);
                    stickerViews.get(i).bringToFront();
                  } else {
                    stickerViews.get(i).setControlItemsHidden(true);
                  }
                }
                for (int i = 0; i < textViews.size(); i++) {
                  TextStickerView textStickerView = textViews.get(i);
                  if (textStickerView != null) {
                    textStickerView.setControlItemsHidden(true);
                  }
                }
              }
            }
          });
          // Kept in stickerViews so saves and later clicks can reach it; nothing here removes
          // entries.
          stickerViews.add(stickerView);
          stickerLayout.addView(stickerView);
        }
      }
    });
  }

  /**
   * Draws view into a new ARGB_8888 bitmap of its current width and height, 4 bytes per pixel: a
   * 1080 by 1080 view needs 1080 × 1080 × 4 = 4,665,600 bytes. A view not yet laid out has zero
   * size, and createBitmap throws IllegalArgumentException for a zero width or height. The
   * BitmapDrawable wrapper hands back the bitmap it wraps.
   */
  public Bitmap viewToBitmap(View view) {
    Bitmap bitmap =
            Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
    return drawable.getBitmap();
  }

  @Override
  public void onDialogDismissed(int dialogId) {
  }

  @Override
  public void onColorSelected(int dialogId, int color) {
    blurImage.setImageDrawable(null);
    blurImage.setBackgroundColor(color);
    blurColor = color;
    blurColorSet = true;
  }

  /**
   * Long-press menu for layouts with a background; position is the slot, 0 or 1, and picks both
   * the temp file and the photo view. Labels and case numbers must stay in the same order: Edit 0,
   * Change 1, blur 2, Delete 3, Rotate 4.
   */
  public void showBackgroundMenu(final int position) {
    List<String> menuItems = new ArrayList<String>();
    menuItems.add("Edit");
    menuItems.add("Change");
    menuItems.add("Set as blur background");
    menuItems.add("Delete");
    menuItems.add("Rotate");
    CharSequence[] charSequence = menuItems.toArray(new String[menuItems.size()]);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Choose Option");
    builder.setItems(charSequence, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        switch (item) {
          case 0:
            if (position == 0) {
              // The filter screen edits the slot's temp file; request code 10 or 11 tells
              // onActivityResult which slot to overwrite with the result.
              Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
              intent.putExtra("image", imagePaths[0]);
              startActivityForResult(intent, 10);
            } else {
              Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
              intent.putExtra("image", imagePaths[1]);
              startActivityForResult(intent, 11);
            }
            break;
          case 1:
            if (position == 0) {
              // Change reopens the gallery with the slot's request code, and photoListener1 writes
              // the pick over that slot's temp file.
              gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                      themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
              GalleryFinal.init(gallerySession);
              GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoListener1);
            } else {
              gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                      themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
              GalleryFinal.init(gallerySession);
              GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoListener1);
            }
            break;
          case 2:
            blurImage.setImageDrawable(null);
            // Loads the slot's temp file blurred into blurImage. Skipping the memory cache matters
            // here because the file at this fixed path is rewritten on each pick or edit.
            Picasso.with(getApplicationContext()).load(new File(imagePaths[position]))
                    .transform(new BlurTransformation(getApplicationContext(), 5, 5))
                    .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
            break;
          case 3:
            // Delete only hides the photo view and brings back the placeholder; the temp file
            // stays on disk, so Blur or Edit on that slot still reads it.
            if (position == 0) {
              photoView1.setVisibility(View.GONE);
              placeholder1.setVisibility(View.VISIBLE);
            } else {
              photoView2.setVisibility(View.GONE);
              placeholder2.setVisibility(View.VISIBLE);
            }
            break;
          case 4:
            rotatePhoto(position);
            break;
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Long-press menu for layouts without a background: the same actions as showBackgroundMenu minus
   * the blur option, so Delete is case 2 and Rotate case 3 here.
   */
  public void showOverlayMenu(final int position) {
    List<String> menuItems = new ArrayList<String>();
    menuItems.add("Edit");
    menuItems.add("Change");
    menuItems.add("Delete");
    menuItems.add("Rotate");
    CharSequence charSequence[] = menuItems.toArray(new String[menuItems.size()]);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Choose Option");
    builder.setItems(charSequence, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        switch (item) {
          case 0:
            if (position == 0) {
              Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
              intent.putExtra("image", imagePaths[0]);
              startActivityForResult(intent, 10);
            } else {
              Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
              intent.putExtra("image", imagePaths[1]);
              startActivityForResult(intent, 11);
            }
            break;
          case 1:
            if (position == 0) {
              gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                      themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
              GalleryFinal.init(gallerySession);
              GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoListener1);
            } else {
              gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                      themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
              GalleryFinal.init(gallerySession);
              GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoListener1);
            }
            break;
          case 2:
            if (position == 0) {
              photoView1.setVisibility(View.GONE);
              placeholder1.setVisibility(View.VISIBLE);
            } else {
              photoView2.setVisibility(View.GONE);
              placeholder2.setVisibility(View.VISIBLE);
            }
            break;
          case 3:
            rotatePhoto(position);
            break;
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Starts the text editor with request code 50; its RESULT_OK reply adds a text sticker in
   * onActivityResult.
   */
  public void openTextEditor() {
    Intent i = new Intent(getApplicationContext(), TextFormatActivity.class);
    startActivityForResult(i, 50);
  }

  /**
   * Acts only on RESULT_OK, which is -1 on Android; a cancelled editor leaves everything as it
   * was. Code 50 adds a text sticker, and 10 and 11 copy the filter result over slot 1 or slot 2.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == -1) {
      if (requestCode == 50) {
        if (resultCode == -1) {
          stickerText = data.getStringExtra("Text");
          // A missing Color extra gives 0, which is also the value of fully transparent black;
          // either way the sticker keeps its default color.
          stickerColor = data.getIntExtra("Color", 0);
          stickerFont = data.getStringExtra("Font");
          // Text stickers take ids from their own counter, starting at 1, and are matched by id
          // only inside textViews.
          final TextStickerView textSticker = new TextStickerView(getApplicationContext());
          textIdCounter++;
          textSticker.setId(textIdCounter);
          textSticker.setText(stickerText);
          if(stickerColor!=0){
            textSticker.setTextColor(stickerColor);
          }
          if(stickerFont!=null){
            textSticker.setTextFamily(stickerFont);
          }
          textViews.add(textSticker);
          textSticker.setControlItemsHidden(true);
          // Mirrors the sticker click handling: the clicked text sticker alone shows controls and
          // comes to the front, while every other text sticker and every sticker hides its
          // controls.
          textSticker.setOnStickerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (textSticker.isControlItemsVisible()) {
                textSticker.setControlItemsHidden(true);
              } else {
                for (int i = 0; i < textViews.size(); i++) {
                  if (textViews.get(i).getId() == v.getId()) {
                    textViews.get(i).setControlItemsHidden(false);
                    textViews.get(i).bringToFront();
                  } else {
                    textViews.get(i).setControlItemsHidden(true);
                  }
                }
                for (int i = 0; i < stickerViews.size(); i++) {
                  StickerView stickerView = stickerViews.get(i);
                  if (stickerView != null) {
                    stickerView.setControlItemsHidden(true);
                  }
                }
              }
            }
          });
          textLayout.addView(textSticker);
          // After the text is added, all tabs are closed and the grid lists emptied, the same
          // reset that onPause and onResume apply.
          unselectCard1.setVisibility(View.VISIBLE);
          unselectCard2.setVisibility(View.VISIBLE);
          unselectCard3.setVisibility(View.VISIBLE);
          unselectCard4.setVisibility(View.VISIBLE);
          backgroundOptions.clear();
          backgroundModels.clear();
          overlayOptions.clear();
          overlayModels.clear();
          stickerOptions.clear();
          stickerModels.clear();
          itemGrid.setVisibility(View.GONE);
          backButton.setVisibility(View.GONE);
          categoryGrid.setVisibility(View.GONE);
        }
      } else if (requestCode == 10) {
        if (resultCode == -1) {
          // getPath keeps only the path part of the returned URI, so the filter result must name a
          // plain file.
          String imageUri = Uri.parse(data.getStringExtra("ImageUri")).getPath();
          File file1 = new File(imageUri);
          String photoPath = imagePaths[0];
          File file = new File(photoPath);
          try {
            // A failed copy is only logged; the view then reloads the unchanged temp file.
            FileUtils.copyFile(file1, file);
          } catch (IOException e) {
            e.printStackTrace();
          }
          photoView1.setImage(ImageSource.uri(imagePaths[0]));
        }
      } else if (requestCode == 11) {
        if (resultCode == -1) {
          String imageUri = Uri.parse(data.getStringExtra("ImageUri")).getPath();
          File file1 = new File(imageUri);
          String photoPath = imagePaths[1];
          File file = new File(photoPath);
          try {
            FileUtils.copyFile(file1, file);
          } catch (IOException e) {
            e.printStackTrace();
          }
          photoView2.setImage(ImageSource.uri(imagePaths[1]));
        }
      }
    }
  }

  /**
   * While the collage is unsaved, back opens a warning dialog: Save writes the image and offers
   * sharing, Exit finishes without saving.
   */
  @Override
  public void onBackPressed() {
    if (!saved) {
      new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
              .setTitleText("Are you sure?")
              .setContentText("Won't be able to recover this file!")
              .setConfirmText("Save")
              .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(final SweetAlertDialog sDialog) {
                  // Runs the same steps as saveCollage but, on success, switches the dialog to a
                  // success state offering Share or Not now instead of opening the share screen at
                  // once. A change to the folder or name format in one place needs the same change
                  // in the other.
                  for (int i = 0; i < stickerViews.size(); i++) {
                    StickerView stickerView = stickerViews.get(i);
                    if (stickerView != null) {
                      stickerView.setControlItemsHidden(true);
                    }
                  }
                  for (int i = 0; i < textViews.size(); i++) {
                    TextStickerView textStickerView = textViews.get(i);
                    if (textStickerView != null) {
                      textStickerView.setControlItemsHidden(true);
                    }
                  }
                  Bitmap bitmap = viewToBitmap(fullImageLayout);

                  Date now = new Date();
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                  final String imagePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + sdf
                          .format(now) + ".jpeg";
                  new File(imagePath).getParentFile().mkdirs();
                  FileOutputStream fileOutputStream = null;
                  try {
                    fileOutputStream = new FileOutputStream(imagePath);
                  } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                    // A file that cannot be opened leaves the dialog up with nothing written.
                    return;
                  }

                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                          fileOutputStream);
                  try {
                    fileOutputStream.close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }

                  File file = new File(imagePath);
                  Intent galleryUpdateIntent =
                          new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                  Uri contentUri = Uri.fromFile(file);
                  galleryUpdateIntent.setData(contentUri);
                  sendBroadcast(galleryUpdateIntent);

                  Toast.makeText(getApplicationContext(),
                          "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG)
                          .show();
                  // The same dialog is reused: its texts and buttons are replaced and its type
                  // changed to success, so confirming now shares instead of saving again.
                  sDialog.setTitleText("Image Saved")
                          .setContentText("Share Image?")
                          .setConfirmText("Share")
                          .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                              // The dialog is cancelled before the share screen opens and this
                              // activity finishes.
                              sDialog.cancel();
                              Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                              intent.putExtra("ImagePath", imagePath);
                              startActivity(intent);
                              finish();
                            }
                          })
                          .setCancelText("Not now")
                          .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                              // Declining to share still finishes the editor; the saved file stays
                              // in PIPCollage.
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
                public void onClick(SweetAlertDialog sDialog) {
                  // Leaves without writing anything; the temp files stay in .pipcollagetemp.
                  finish();
                  maybeShowInterstitial();
                }
              })
              .show();
    }
  }

  /**
   * Order matters here: requestWindowFeature must come before setContentView, views must be bound
   * before listeners are set and before CopyImagesTask captures the photo views in its fields, and
   * paths must be read before that task starts.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    // Position picks the layout; the same index is read again below for layoutHasBackground, so
    // both arrays must keep eight matching entries.
    setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
    hasBackground = layoutHasBackground[getIntent().getIntExtra("Position", 0)];
    toolbar = (Toolbar) findViewById(R.id.tool_bar);
    toolbar.setTitleTextColor(Color.WHITE);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle("Photo Collage");
    initStartAppAds();
    maybeShowInterstitial();
    loadBannerAd();
    bindViews();
    bindClickListeners();
    paths = getIntent().getStringArrayExtra("Path");
    backgroundBlurLayer.setImageResource(AppConstants.BLUR_LAYER_IMAGE);
    // Layouts without a background hide the whole background layer.
    if (!layoutHasBackground[getIntent().getIntExtra("Position", 0)]) {
      backgroundLayout.setVisibility(View.GONE);
    }
    // selectedMedia must exist before any gallery callback clears it.
    selectedMedia = new ArrayList<PhotoInfo>();
    selectedMedia.clear();
    // Copies the Path photos into the temp files on a background thread; the task's field
    // initializers read photoView1, photoView2 and the placeholders, which bindViews has already
    // set.
    new CopyImagesTask().execute();
    // Assigned after the task starts but before any gallery can open, since only a user action
    // opens it.
    pickRequestCode1 = 1000;
    pickRequestCode2 = 2000;
    // All tabs start closed, with only unselect cards showing, the same state onResume enforces.
    selectCard1.setVisibility(View.GONE);
    selectCard2.setVisibility(View.GONE);
    selectCard3.setVisibility(View.GONE);
    selectCard4.setVisibility(View.GONE);

    // Gallery theme built once through the library's chained builder calls and reused by every
    // gallery open.
    themeConfig =
            new ThemeConfig.Builder().a(
                    getApplicationContext().getResources().getDrawable(
                            R.drawable.background_image)).b(
                    getApplicationContext().getResources().getDrawable(
                            R.drawable.background_image)).a(R.color.transpent).d(
                    R.color.transpent).b(R.color.transpent).a(R.color.white).g(R.color.transpent)
                    .c(Color.BLACK).build();

    // Loader handed to every CoreConfig built in this class.
    imageLoader = new GlideImageLoader();

    // Gallery function settings, built once and passed both to each CoreConfig and to each
    // openGallerySingle call.
    functionConfig =
            new FunctionConfig.Builder().d(true)
                    .a(true)
                    .b(true)
                    .c(true)
                    .h(true)
                    .f(false)
                    .e(false)
                    .g(false).build();

    stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    frameAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    spareAnimA = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    spareAnimB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

    // Tapping an empty slot opens the gallery; the pick comes back to photoListener1 with that
    // slot's request code.
    placeholder1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
        GalleryFinal.init(gallerySession);
        GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoListener1);
      }
    });
    placeholder2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader,
                themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new ScrollPauseListener(false, true)).build();
        GalleryFinal.init(gallerySession);
        GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoListener1);
      }
    });

    // Each slot has its own detector so a long press knows which slot it came from; hasBackground
    // decides which menu opens.
    final GestureDetector gestureDetector1 =
            new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
              public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                  showBackgroundMenu(0);
                } else {
                  showOverlayMenu(0);
                }
              }
            });

    final GestureDetector gestureDetector2 =
            new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
              public void onLongPress(MotionEvent e) {
                if (hasBackground) {
                  showBackgroundMenu(1);
                } else {
                  showOverlayMenu(1);
                }
              }
            });
    // The detector's result is returned from onTouch; when it is false the view's own touch
    // handling, such as panning and zooming, still runs.
    photoView1.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        return gestureDetector1.onTouchEvent(arg1);
      }
    });
    photoView2.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        return gestureDetector2.onTouchEvent(arg1);
      }
    });
  }

  /**
   * Inflates the save action into the toolbar set as the action bar.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save, menu);
    return true;
  }

  /**
   * The save action runs saveCollage; other items go to the default handling.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.save:
        saveCollage();
        return false;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Closes every tab and empties the grid lists before pausing, so the screen comes back with all
   * tabs closed.
   */
  @Override
  protected void onPause() {
    Log.i("ON_PAUSE", "CALLED-------------------------");
    unselectCard1.setVisibility(View.VISIBLE);
    unselectCard2.setVisibility(View.VISIBLE);
    unselectCard3.setVisibility(View.VISIBLE);
    unselectCard4.setVisibility(View.VISIBLE);
    selectCard1.setVisibility(View.GONE);
    selectCard2.setVisibility(View.GONE);
    selectCard3.setVisibility(View.GONE);
    selectCard4.setVisibility(View.GONE);
    backgroundOptions.clear();
    backgroundModels.clear();
    overlayOptions.clear();
    overlayModels.clear();
    stickerOptions.clear();
    stickerModels.clear();
    itemGrid.setVisibility(View.GONE);
    backButton.setVisibility(View.GONE);
    categoryGrid.setVisibility(View.GONE);
    super.onPause();
  }

  /**
   * Repeats the onPause reset. Android delivers onActivityResult before onResume, so this reset
   * follows any text or filter result handling.
   */
  @Override
  protected void onResume() {
    unselectCard1.setVisibility(View.VISIBLE);
    unselectCard2.setVisibility(View.VISIBLE);
    unselectCard3.setVisibility(View.VISIBLE);
    unselectCard4.setVisibility(View.VISIBLE);
    selectCard1.setVisibility(View.GONE);
    selectCard2.setVisibility(View.GONE);
    selectCard3.setVisibility(View.GONE);
    selectCard4.setVisibility(View.GONE);
    backgroundOptions.clear();
    backgroundModels.clear();
    overlayOptions.clear();
    overlayModels.clear();
    stickerOptions.clear();
    stickerModels.clear();
    itemGrid.setVisibility(View.GONE);
    backButton.setVisibility(View.GONE);
    categoryGrid.setVisibility(View.GONE);
    super.onResume();
  }

  // Copies the chosen photos into the temp folder and shows them while a progress animation runs.
  public class CopyImagesTask extends AsyncTask<Void, Void, Void> {
    /**
     * Captured when the task object is created, so bindViews must already have run; photoViews[i]
     * and placeholderViews[i] belong to slot i.
     */
    SubsamplingScaleImageView[] photoViews = new SubsamplingScaleImageView[] {photoView1,
            photoView2};
    ImageView[] placeholderViews =
            new ImageView[] {placeholder1, placeholder2};

    /**
     * Copies paths[i] to imagePaths[i] off the UI thread; paths must hold at most two entries
     * because imagePaths has two.
     */
    protected Void doInBackground(Void... input) {

      for (int i = 0; i < paths.length; i++) {
        String inFile = paths[i];
        File file1 = new File(inFile);
        String photoPath = imagePaths[i];
        File file = new File(photoPath);
        try {
          FileUtils.copyFile(file1, file);
        } catch (IOException e) {
          e.printStackTrace();
          // No older photo is shown in its place: the slot's view fails to load instead.
          file.delete();
        }
      }
      return null;
    }

    /**
     * Runs on the UI thread after the copies: each slot that had a path shows its temp file and
     * hides its placeholder, while a slot beyond paths.length keeps its placeholder.
     */
    protected void onPostExecute(Void input) {
      super.onPostExecute(input);
      for (int i = 0; i < placeholderViews.length; i++) {
        if (i < paths.length) {
          photoViews[i].setImage(ImageSource.uri(imagePaths[i]));
          photoViews[i].setVisibility(View.VISIBLE);
          placeholderViews[i].setVisibility(View.GONE);
          // Only the last filled view gets the listener. The progress overlay stays up until that
          // view's onImageLoaded() or onImageLoadError() runs: with one path slot 0, with two slot 1.
          if (i == paths.length - 1) {
            photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
              @Override
              public void onReady() {

              }

              @Override
              public void onPreviewLoadError(Exception e) {

              }

              @Override
              public void onImageLoaded() {
                // Stops both gear animations and hides the progress layout once the watched slot's
                // image is ready.
                bigGear.clearAnimation();
                smallGear.clearAnimation();
                processLayout.setVisibility(View.GONE);
                maybeShowInterstitial();
              }

              @Override
              public void onImageLoadError(Exception e) {
                // The same cleanup runs on a load error, for instance when a failed copy deleted
                // the temp file.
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

    /**
     * Runs on the UI thread before doInBackground: shows the progress layout and starts the two
     * gear animations, which stay running until the image event listener clears them.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      processLayout.setVisibility(View.VISIBLE);
      Animation rotateClockwise =
              AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
      Animation rotateAnticlockwise =
              AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
      bigGear.startAnimation(rotateClockwise);
      smallGear.startAnimation(rotateAnticlockwise);
    }
  }
}
