/*
 * A four-photo collage editor: the "Position" extra picks one of eight layouts, and the "Path"
 * extra lists the photos that fill the slots at start. A background task copies each photo into a
 * fixed cache JPEG, one per slot, and every later change to a slot goes through that same file: a
 * gallery pick, an edit in FilterActivity, or a blur taken from it. Four tool cards share one
 * category grid and one item grid. The background, overlay and sticker tabs swap the grids'
 * adapters and listeners, and the text tab opens TextFormatActivity, whose result becomes a text
 * sticker. Saving hides sticker controls, draws captureLayout into a bitmap, writes it as a JPEG
 * under PIPCollage, asks the media scanner to index it and opens the share screen.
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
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
import cn.finalteam.toolsfinal.io.FileUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ColorPickerDialogListener so that the color picker opened from the background tab
 * reports its choice to onColorSelected on this activity.
 */
public class FourCollageFrame extends AdActivity implements ColorPickerDialogListener
{
    /**
     * Request code for picking a background image from the gallery. blurCallback acts only when
     * the returned code equals it, so it must differ from the four slot codes set in onCreate.
     */
    private static int blurRequestCode = 150;

    /**
     * Placeholder buttons, one per slot. Each is hidden once its slot shows a photo and shown
     * again when the photo is deleted from the options dialog. A tap opens the gallery for that
     * slot.
     */
    private ImageView selectButton1;
    private ImageView selectButton2;
    private ImageView selectButton3;
    private ImageView selectButton4;
    /**
     * Each tool tab has a selected card and an unselected card, and only one of each pair is
     * visible at a time. The back button reads which selected card is visible to decide which
     * category set to reload.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;
    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;
    private ImageView backButton;
    /**
     * Overlay layer above the photos. Overlay item clicks set it, and the first overlay category
     * sets it to the "none" drawable.
     */
    private ImageView overlayImage;
    /**
     * Background layer behind the photos. It can hold a gallery image, a picked color, a blurred
     * copy of a slot photo or a background resource, and each new choice replaces the image before
     * it.
     */
    private ImageView blurImage;
    /**
     * Set once in onCreate to AppConstants.BLUR_LAYER_IMAGE and not changed afterwards in this
     * class.
     */
    ImageView backgroundBlurImage;
    /**
     * Gallery request codes for slots 1 to 4, assigned 1000 to 4000 in onCreate. photoCallback
     * compares the returned code with these boxed values, so they must be set before any gallery
     * is opened.
     */
    Integer requestCode1;
    Integer requestCode2;
    Integer requestCode3;
    Integer requestCode4;
    /**
     * Rebuilt and passed to GalleryFinal.init right before every gallery open, so each pick starts
     * with the current imageLoader, themeConfig and functionConfig.
     */
    CoreConfig gallerySession;
    ImageLoader imageLoader;
    ScrollPauseListener pauseOnScrollListener;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    /**
     * Source photo paths from the "Path" extra. LoadPhotosTask uses index i of this array with
     * cachePaths[i], so at most four entries fit. Its length decides how many slots are filled at
     * start.
     */
    String[] imagePaths;
    ImageView withoutTextOverlayIcon;
    ImageView withTextOverlayIcon;
    ImageView withoutTextStickerIcon;
    ImageView withTextStickerIcon;
    ImageView withoutTextBackgroundIcon;
    ImageView withTextBackgroundIcon;
    /**
     * Four separate Animation objects loaded from the same anim_jump resource, one per tab icon.
     * Only animJumpCard gets an AnimationListener, which the text card uses to open the editor
     * after the jump.
     */
    Animation animJumpCard;
    Animation animJumpSticker;
    Animation animJumpBackground;
    Animation animJumpOverlay;
    /**
     * Scratch list for gallery results. Each success clears it and refills it from resultList, and
     * only the first photo's path is read.
     */
    private List<PhotoInfo> selectedPhotos;
    /**
     * Zoomable photo views for slots 1 to 4. Slot i always shows the file at cachePaths[i].
     */
    SubsamplingScaleImageView photoView1;
    SubsamplingScaleImageView photoView2;
    SubsamplingScaleImageView photoView3;
    SubsamplingScaleImageView photoView4;
    /**
     * Shared by the three tool tabs. Each load*Categories call replaces the adapters and
     * item-click listeners on both grids, so the last tab opened decides what a click does.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Loop temporaries, overwritten for every entry while the category and item lists are built.
     */
    CategoryItem backgroundItem;
    CategoryItem overlayItem;
    CategoryItem stickerItem;
    GridEntry backgroundOption;
    GridEntry overlayOption;
    GridEntry stickerOption;
    /**
     * Containers for text stickers and image stickers. Both sit inside captureLayout, so their
     * contents are part of the saved image.
     */
    FrameLayout textLayer;
    FrameLayout stickerLayer;
    /**
     * The root drawn into a bitmap on save. Everything visible inside it at that moment ends up in
     * the JPEG.
     */
    RelativeLayout captureLayout;
    Toolbar toolbar;
    TextView idText;


    /**
     * Progress overlay with two gears that turn in opposite directions while LoadPhotosTask copies
     * and loads the start photos.
     */
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;


    /**
     * The eight collage layouts. The "Position" extra indexes this array, so it must be 0 to 7.
     * Every layout must contain all the ids that bindViews looks up.
     */
    public Integer[] frameLayouts =
            {
                R.layout.four_collage_frame1,
                    R.layout.four_collage_frame2,
                    R.layout.four_collage_frame3,
                    R.layout.four_collage_frame4,
                R.layout.four_collage_frame5,
                    R.layout.four_collage_frame6,
                    R.layout.four_collage_frame7,
                    R.layout.four_collage_frame8
            };



    /**
     * selectedColor and colorChanged record the last color from the picker. blurCallback sets
     * colorChanged back to false when a gallery image replaces the color. onBackPressed shows its
     * save prompt only while isSaved is false.
     */
    int selectedColor=0;
    Boolean colorChanged=false,isSaved=false;
    /**
     * Last values returned by TextFormatActivity. A textColor of 0 and a null fontName leave the
     * sticker's default color and font in place.
     */
    String textInput=null;
    String fontName=null;
    int textColor=0;
    /**
     * Backing lists for the grid adapters. They are cleared in onPause, in onResume and after a
     * text sticker is added. Item clicks index the options list that matches the open tab.
     */
    private ArrayList<CategoryItem> backgroundItems = new ArrayList<>();
    private ArrayList<GridEntry> backgroundOptions = new ArrayList<>();
    private ArrayList<CategoryItem> overlayItems = new ArrayList<>();
    private ArrayList<GridEntry> overlayOptions = new ArrayList<>();
    private ArrayList<CategoryItem> stickerItems = new ArrayList<>();
    private ArrayList<GridEntry> stickerOptions = new ArrayList<>();
    private ArrayList<String> pathList1 = new ArrayList<String>();
    private ArrayList<String> pathList2 = new ArrayList<String>();
    private ArrayList<String> pathList3 = new ArrayList<String>();
    private ArrayList<String> pathList4= new ArrayList<String>();
    private ArrayList<String> pathList5 = new ArrayList<String>();
    private ArrayList<String> pathList6 = new ArrayList<String>();
    private ArrayList<String> pathList7 = new ArrayList<String>();
    private ArrayList<String> pathList8 = new ArrayList<String>();
    private ArrayList<String> pathList9 = new ArrayList<String>();
    private ArrayList<String> pathList10 = new ArrayList<String>();
    private ArrayList<String> pathList11 = new ArrayList<String>();
    private ArrayList<String> pathList12 = new ArrayList<String>();
    private ArrayList<String> pathList13 = new ArrayList<String>();
    private ArrayList<String> pathList14= new ArrayList<String>();
    private ArrayList<String> pathList15 = new ArrayList<String>();
    private ArrayList<String> pathList16 = new ArrayList<String>();
    private ArrayList<String> pathList17 = new ArrayList<String>();
    private ArrayList<String> pathList18 = new ArrayList<String>();
    private ArrayList<String> pathList19 = new ArrayList<String>();
    private ArrayList<String> pathList20 = new ArrayList<String>();
    private ArrayList<String> pathList21 = new ArrayList<String>();
    /**
     * Four fixed cache files in a hidden .pipcollagetemp folder on external storage. Slot i reads
     * and writes only cachePaths[i], and each new photo for a slot overwrites its file.
     */
    String[] cachePaths={
            Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp"+File.separator+"IMG1.jpeg",
            Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp"+File.separator+"IMG2.jpeg",
            Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp"+File.separator+"IMG3.jpeg",
            Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp"+File.separator+"IMG4.jpeg"
    };
    /**
     * Counters used as view ids. Each added sticker or text sticker takes the next value, so ids
     * are distinct within each list. The click handlers match ids only inside their own list.
     */
    int stickerCount=0;
    int textCount=0;
    /**
     * Every added sticker and text sticker, kept so that their selection controls can all be
     * hidden before a save and when another sticker is selected.
     */
    private ArrayList<StickerView> stickerViews=new ArrayList<>();
    private ArrayList<TextStickerView> textViews=new ArrayList<>();
    /**
     * Handles gallery picks for the four slots. The request code picks the slot. The chosen image
     * is decoded, re-encoded into that slot's cache file, and the slot's view reloads from the
     * file.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback=new GalleryFinal.OnHanlderResultCallback()
    {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg)
        {
            // The gallery's own error text is shown as it is, and no slot changes.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList)
        {
            // Declared once and shared by all four branches. Each branch assigns a new stream to
            // it and closes that stream before it shows the image.
            FileOutputStream fileOutputStream = null;
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            // Only the first selected photo is used, since the gallery is opened in single-pick
            // mode.
            String path=selectedPhotos.get(0).getPhotoPath();
            // The request code is compared with the boxed slot codes. For example, 3000 unboxes
            // equal to requestCode3 and fills slot 3.
            if(reqeustCode==requestCode1)
            {
                if(resultList!=null)
                {
                    // Decodes the whole image into memory. A null result means the file could not
                    // be decoded, and then the slot keeps its current photo.
                    Bitmap bitmap= BitmapFactory.decodeFile(path);
                    if(bitmap==null)
                    {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // mkdir makes only the last folder level. External storage's root already
                    // exists, so one level is enough here.
                    String dirPath=Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp";
                    File pipDir=new File(dirPath);
                    if(!pipDir.exists())
                    {
                        pipDir.mkdir();
                    }

                    // Always the same name for slot 1, so a new pick overwrites the photo cached
                    // before it.
                    File image=new File(dirPath+File.separator+"IMG1.jpeg");


                    try
                    {
                        fileOutputStream = new FileOutputStream(image);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encodes as JPEG at quality 100 whatever the source format was, so the
                    // cache file always matches its .jpeg name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try
                    {
                        // A failed close is only logged, and the view still loads whatever bytes
                        // reached the file.
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Swaps the placeholder for the photo view. The same swap in reverse happens
                    // when Delete is chosen in the options dialog.
                    selectButton1.setVisibility(View.GONE);

                    photoView1.setVisibility(View.VISIBLE);
                    // recycle drops the image already loaded, so that setImage reads the new
                    // contents of the cache file even though its path has not changed.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(cachePaths[0]));

                }
            }
            else if(reqeustCode==requestCode2)
            {
                // Same steps as slot 1, writing IMG2.jpeg and reloading photoView2 from
                // cachePaths[1].
                if(resultList!=null)
                {

                    Bitmap bitmap= BitmapFactory.decodeFile(path);
                    if(bitmap==null)
                    {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath=Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp";
                    File pipDir=new File(dirPath);
                    if(!pipDir.exists())
                    {
                        pipDir.mkdir();
                    }

                    // The file name must stay equal to cachePaths[1], which is the path the view
                    // and the options dialog read.
                    File image=new File(dirPath+File.separator+"IMG2.jpeg");


                    try
                    {
                        fileOutputStream = new FileOutputStream(image);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    selectButton2.setVisibility(View.GONE);

                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(cachePaths[1]));
                }

            }
            else if(reqeustCode==requestCode3)
            {
                // Same steps as slot 1, writing IMG3.jpeg, which is cachePaths[2], and reloading
                // photoView3.
                if(resultList!=null)
                {
                    Bitmap bitmap= BitmapFactory.decodeFile(path);
                    if(bitmap==null)
                    {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath=Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp";
                    File pipDir=new File(dirPath);
                    if(!pipDir.exists())
                    {
                        pipDir.mkdir();
                    }

                    File image=new File(dirPath+File.separator+"IMG3.jpeg");


                    try
                    {
                        fileOutputStream = new FileOutputStream(image);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    selectButton3.setVisibility(View.GONE);

                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(cachePaths[2]));
                }

            }
            else if(reqeustCode==requestCode4)
            {
                // Same steps as slot 1, writing IMG4.jpeg, which is cachePaths[3], and reloading
                // photoView4.
                if(resultList!=null)
                {
                    Bitmap bitmap= BitmapFactory.decodeFile(path);
                    if(bitmap==null)
                    {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String dirPath=Environment.getExternalStorageDirectory()+ File.separator+".pipcollagetemp";
                    File pipDir=new File(dirPath);
                    if(!pipDir.exists())
                    {
                        pipDir.mkdir();
                    }

                    File image=new File(dirPath+File.separator+"IMG4.jpeg");


                    try
                    {
                        fileOutputStream = new FileOutputStream(image);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    selectButton4.setVisibility(View.GONE);

                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(cachePaths[3]));
                }


            }


        }
    };
    /**
     * Handles the gallery pick for the background layer. The chosen file goes straight into
     * blurImage without being copied to the cache.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback=new GalleryFinal.OnHanlderResultCallback()
    {
        @Override
        public void onHanlderFailure(int reqeustCode, String errorMsg)
        {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList)
        {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String path=selectedPhotos.get(0).getPhotoPath();
            // Acts only for blurRequestCode. Any other code that reaches this callback is ignored.
            if(reqeustCode==blurRequestCode)
            {
                if(resultList!=null)
                {
                    // NO_CACHE makes Picasso skip its memory cache on both read and write, so a
                    // changed file at the same path is read again from disk.
                    Picasso.with(getApplicationContext())
                            .load(new File(path))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);
                    // An image now covers the color set by onColorSelected. The background color
                    // stays set behind the image.
                    colorChanged=false;
                }
            }
        }
    };
    /**
     * Turns one slot a quarter turn clockwise. The position is the slot index, 0 to 3. For
     * example, an orientation of 270 becomes (270+90)%360 = 0.
     */
    private void rotatePhoto(int position)
    {
        SubsamplingScaleImageView[] photoViews={photoView1,photoView2,photoView3,photoView4};
        photoViews[position].setOrientation((photoViews[position].getOrientation()+90)%360);
    }
    /**
     * Wires the back button and the tab cards. It must run after bindViews, since every view used
     * here is a field filled there.
     */
    private void setupClickListeners()
    {
        // Returns from the item grid to the category grid of the open tab, then reloads that tab's
        // categories. onCreate later sets a listener with the same steps on this button, and that
        // one replaces this one.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if(cardSelect1.getVisibility()==View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundCategories();

                }
                else if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }


            }
        });

        // Tapping the selected background card closes the tab. All unselected cards show again and
        // both grids and the back button are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                withoutTextBackgroundIcon.startAnimation(animJumpBackground);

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
        // Closes the overlay tab in the same way as the background card above.
        cardSelect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                withoutTextOverlayIcon.startAnimation(animJumpOverlay);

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
        // Closes the sticker tab in the same way as the background card.
        cardSelect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                withoutTextStickerIcon.startAnimation(animJumpSticker);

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
        // Opens the background tab. Icons of any tab that was open jump, this card turns to its
        // selected form, the category grid shows background categories, and every other tab is
        // reset to unselected.
        cardUnselect1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(cardSelect2.getVisibility()==View.VISIBLE)
                {
                    withoutTextOverlayIcon.startAnimation(animJumpOverlay);
                }
                if(cardSelect3.getVisibility()==View.VISIBLE)
                {
                    withoutTextStickerIcon.startAnimation(animJumpSticker);
                }
                withTextBackgroundIcon.startAnimation(animJumpBackground);

                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadBackgroundCategories();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // Opens the overlay tab with the same steps as the background card, loading overlay
        // categories into the shared grid.
        cardUnselect2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                withoutTextOverlayIcon.startAnimation(animJumpOverlay);
                if(cardSelect1.getVisibility()==View.VISIBLE)
                {
                    withoutTextBackgroundIcon.startAnimation(animJumpBackground);
                }
                if(cardSelect3.getVisibility()==View.VISIBLE)
                {
                    withoutTextStickerIcon.startAnimation(animJumpSticker);
                }
                withTextOverlayIcon.startAnimation(animJumpOverlay);

                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();

                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // Opens the sticker tab with the same steps, loading sticker categories into the shared
        // grid.
        cardUnselect3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                withTextStickerIcon.startAnimation(animJumpSticker);
                if(cardSelect1.getVisibility()==View.VISIBLE)
                {
                    withoutTextBackgroundIcon.startAnimation(animJumpBackground);
                }
                if(cardSelect2.getVisibility()==View.VISIBLE)
                {
                    withoutTextOverlayIcon.startAnimation(animJumpOverlay);
                }

                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategories();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
            }
        });
        // The text card plays its jump and then opens the text editor. The work waits for
        // onAnimationEnd, so the editor opens only after the jump finishes.
        cardUnselect4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                cardUnselect4.startAnimation(animJumpCard);
                // Setting the listener after startAnimation still works because the end event
                // comes later. Each tap replaces the listener, so only one editor opens per tap.
                animJumpCard.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // The item grid is hidden only when both grids are visible. In every other
                        // case the grids are left as they are.
                        if(itemGrid.getVisibility()==View.VISIBLE && categoryGrid.getVisibility()==View.VISIBLE)
                        {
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
                        openTextEditor();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
            }
        });

    }
    /**
     * Looks up every view used by this class. It must run after setContentView. Any id missing
     * from the chosen layout leaves its field null.
     */
    private void bindViews()
    {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectButton1 = (ImageView) findViewById(R.id.img_main_select1);
        selectButton2 = (ImageView) findViewById(R.id.img_main_select2);
        selectButton3 = (ImageView) findViewById(R.id.img_main_select3);
        selectButton4 = (ImageView) findViewById(R.id.img_main_select4);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        captureLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        cardSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardSelect3 = (LinearLayout) findViewById(R.id.card_view_select3);
        cardSelect4 = (LinearLayout) findViewById(R.id.card_view_select4);
        cardUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        cardUnselect3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        cardUnselect4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurImage = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayer = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayer = (FrameLayout) findViewById(R.id.StickerLayout);

        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear=(ImageView) findViewById(R.id.bigGear);
        smallGear=(ImageView) findViewById(R.id.smallGear);

        withoutTextStickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        withTextStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        withoutTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        withTextBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }
    /**
     * Saves the collage from the menu. On success it goes to the share screen and closes this
     * activity.
     */
    private void saveCollage()
    {
        // Sticker and text controls are hidden first so that their handles are not drawn into the
        // captured bitmap.
        for(int i=0;i<stickerViews.size();i++)
        {
            StickerView sticker=stickerViews.get(i);
            if(sticker!=null)
            {
                sticker.setControlItemsHidden(true);
            }
        }

        for(int i=0;i<textViews.size();i++)
        {
            TextStickerView textSticker=textViews.get(i);
            if(textSticker!=null)
            {
                textSticker.setControlItemsHidden(true);
            }
        }

        try
        {
            // Captures captureLayout at its current on-screen size, with stickers, text, overlay
            // and background all included.
            Bitmap captureBitmap =captureView(captureLayout);

            Date date = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The file name has one-second resolution, so two saves within the same second write
            // to the same file. The PIPCollage directory is made when it is missing. If the file
            // still can't be opened, FileOutputStream throws FileNotFoundException, which is
            // caught, logged and told in a toast, and no share screen opens.
            String path=Environment.getExternalStorageDirectory()+"/PIPCollage/" + df.format(date) + ".jpeg";
            new File(path).getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            // Quality 100 keeps JPEG loss as low as it goes. The file is closed right after so
            // that the scanner and the share screen read complete data.
            captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();

            File saveImage = new File(path);
            // The media-scanner broadcast lets gallery apps list the new file without waiting for
            // a full rescan.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(saveImage));
            sendBroadcast(scanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + saveImage.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The saved path is passed as "ImagePath". finish() removes this editor, so pressing
            // back on the share screen does not return here.
            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", path);
            startActivity(intent);
            finish();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Fills the category grid with background categories, whose ids are their index as a string.
     * Category 0 opens the gallery, 1 the color picker, and 2 and 3 the two background sets. Any
     * other position does nothing.
     */
    private void loadBackgroundCategories()
    {
        backgroundItems.clear();
        backgroundOptions.clear();
        for (int i = 0; i < AppConstants.BACKGROUND_CATEGORY_ICONS.length; i++)
        {
            backgroundItem = new CategoryItem();
            backgroundItem.setIcon(AppConstants.BACKGROUND_CATEGORY_ICONS[i]);
            backgroundItem.setAvailable(true);
            backgroundItem.setId("" + i);
            backgroundItems.add(backgroundItem);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(),backgroundItems);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                // The category views are expected to contain R.id.IDText. The lookup runs on each
                // click.
                idText = (TextView) view.findViewById(R.id.IDText);
                backgroundOptions.clear();
                if(position==0)
                {
                    // GalleryFinal is set up again before this pick with the same settings the
                    // slot picks use, then opened in single mode with blurCallback.
                    gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                            .build();
                    GalleryFinal.init(gallerySession);
                    GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurCallback);
                }
                else if(position==1)
                {
                    // The color chosen in the picker is delivered to onColorSelected. The dialog
                    // id given here is not checked there.
                    ColorPickerDialogFragment colorPicker = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorPicker.setStyle(0, R.style.Theme_AppCompat_Light_Dialog);
                    colorPicker.show(getFragmentManager(), "d");
                }
                else if(position==2)
                {
                    // The thumbnail and full-image arrays are paired by index, so
                    // FIRST_BACKGROUNDS must be at least as long as FIRST_BACKGROUND_THUMBS.
                    for (int i = 0; i < AppConstants.FIRST_BACKGROUND_THUMBS.length; i++)
                    {
                        backgroundOption = new GridEntry();
                        backgroundOption.setCategoryId("0");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(AppConstants.FIRST_BACKGROUND_THUMBS[i]);
                        backgroundOption.setImage(AppConstants.FIRST_BACKGROUNDS[i]);
                        backgroundOptions.add(backgroundOption);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), backgroundOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                else if(position==3)
                {
                    // The adapter and visibility are set on every pass, and the last pass leaves
                    // the grid showing the whole list. With an empty thumbs array the category
                    // grid simply stays on screen.
                    for (int i = 0; i < AppConstants.SECOND_BACKGROUND_THUMBS.length; i++)
                    {
                        backgroundOption = new GridEntry();
                        backgroundOption.setCategoryId("1");
                        backgroundOption.setAvailable(true);
                        backgroundOption.setAvailable(true);
                        backgroundOption.setThumbnail(AppConstants.SECOND_BACKGROUND_THUMBS[i]);
                        backgroundOption.setImage(AppConstants.SECOND_BACKGROUNDS[i]);
                        backgroundOptions.add(backgroundOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), backgroundOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                // position indexes backgroundOptions, which must still match what itemGrid's adapter
                // shows. The list is cleared on every category click and in onPause and onResume.
                if(backgroundOptions.get(position).isAvailable())
                {
                    // Clearing the drawable first drops the previous image. A color set earlier
                    // through setBackgroundColor still shows behind transparent parts of the new
                    // resource.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundOptions.get(position).getImage());
                }
            }
        });

    }
    /**
     * Fills the category grid with overlay categories. Category 0 clears the overlay, and
     * categories 1 and 2 open the two overlay sets in the item grid. Any other position does
     * nothing.
     */
    private void loadOverlayCategories()
    {
        overlayItems.clear();
        overlayOptions.clear();
        for (int i = 0; i < AppConstants.OVERLAY_CATEGORY_ICONS.length; i++)
        {
            overlayItem = new CategoryItem();
            overlayItem.setIcon(AppConstants.OVERLAY_CATEGORY_ICONS[i]);
            overlayItem.setAvailable(true);
            overlayItem.setId("" + i);
            overlayItems.add(overlayItem);
        }

        CategoryAdapter categoryAdapter = new CategoryAdapter(getApplicationContext(), overlayItems);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                idText = (TextView) view.findViewById(R.id.IDText);
                overlayOptions.clear();
                if(position==0)
                {
                    // Sets the "none" drawable rather than a null image, and the item grid stays
                    // hidden.
                    overlayImage.setImageResource(R.drawable.none);
                }
                else if(position==1)
                {
                    // FIRST_OVERLAYS is read with the same index as FIRST_OVERLAY_THUMBS, so both
                    // arrays must line up one to one.
                    for (int i = 0; i < AppConstants.FIRST_OVERLAY_THUMBS.length; i++)
                    {
                        overlayOption = new GridEntry();
                        overlayOption.setCategoryId("0");
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(AppConstants.FIRST_OVERLAY_THUMBS[i]);
                        overlayOption.setImage(AppConstants.FIRST_OVERLAYS[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                else if(position==2)
                {
                    // Same as the first set, using the SECOND_OVERLAY arrays and category id "1".
                    for (int i = 0; i < AppConstants.SECOND_OVERLAY_THUMBS.length; i++)
                    {
                        overlayOption = new GridEntry();
                        overlayOption.setCategoryId("1");
                        overlayOption.setAvailable(true);
                        overlayOption.setAvailable(true);
                        overlayOption.setThumbnail(AppConstants.SECOND_OVERLAY_THUMBS[i]);
                        overlayOption.setImage(AppConstants.SECOND_OVERLAYS[i]);
                        overlayOptions.add(overlayOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // Replaces the item-click listener left by any other tab, so positions now index
        // overlayOptions.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                if(overlayOptions.get(position).isAvailable())
                {
                    // Sets the chosen overlay resource, replacing the one before it. Overlays do
                    // not stack.
                    overlayImage.setImageResource(overlayOptions.get(position).getImage());
                }
            }
        });
    }

    /**
     * Fills the category grid with sticker categories. Positions 0 and 1 fill the two sticker
     * sets. Every position switches to the item grid, so any other position shows an empty grid.
     */
    private void loadStickerCategories()
    {
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < AppConstants.STICKER_CATEGORY_ICONS.length; i++)
        {
            stickerItem = new CategoryItem();
            stickerItem.setIcon(AppConstants.STICKER_CATEGORY_ICONS[i]);
            stickerItem.setAvailable(true);
            stickerItem.setId("" + i);
            stickerItems.add(stickerItem);
        }

        CategoryAdapter categoryAdapterSticker = new CategoryAdapter(getApplicationContext(), stickerItems);
        categoryGrid.setAdapter(categoryAdapterSticker);

        // Replaces the category listener of any other tab, so positions now mean sticker sets.
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                idText = (TextView) view.findViewById(R.id.IDText);
                stickerOptions.clear();
                if(position==0)
                {
                    for (int i = 0; i < AppConstants.FIRST_STICKER_THUMBS.length; i++)
                    {
                        stickerOption = new GridEntry();
                        stickerOption.setCategoryId("0");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(AppConstants.FIRST_STICKER_THUMBS[i]);
                        stickerOption.setImage(AppConstants.FIRST_STICKERS[i]);
                        stickerOptions.add(stickerOption);
                    }
                }
                else if(position==1)
                {
                    for (int i = 0; i < AppConstants.SECOND_STICKER_THUMBS.length; i++)
                    {
                        stickerOption = new GridEntry();
                        stickerOption.setCategoryId("1");
                        stickerOption.setAvailable(true);
                        stickerOption.setThumbnail(AppConstants.SECOND_STICKER_THUMBS[i]);
                        stickerOption.setImage(AppConstants.SECOND_STICKERS[i]);
                        stickerOptions.add(stickerOption);
                    }
                }
                // Runs for every category position, after the list is filled or left empty.
                categoryGrid.setVisibility(View.GONE);
                itemGrid.setAdapter(new GridEntryAdapter(getApplicationContext(), stickerOptions));
                itemGrid.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
        });
        // Each tap on a sticker item adds a new sticker. Tapping the same item twice gives two
        // independent stickers.
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id)
            {
                // The counter moves on before the availability check, so an unavailable item still
                // uses up an id.
                stickerCount++;
                if(stickerOptions.get(position).isAvailable())
                {
                    // Created with controls hidden. The new sticker goes to the top of
                    // stickerLayer because it is added last.
                    final StickerView sticker = new StickerView(getApplicationContext());
                    sticker.setId(stickerCount);
                    sticker.setControlItemsHidden(true);
                    sticker.setImageResource(stickerOptions.get(position).getImage());
                    // A tap toggles this sticker's controls. When showing them, it shows only this
                    // sticker's controls, brings it to the front, and hides every other sticker's
                    // and every text sticker's controls.
                    sticker.setOnStickerClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            if (sticker.isControlItemsVisible())
                            {

                                sticker.setControlItemsHidden(true);
                            }
                            else
                            {
                                // Matches the sticker by the id of the clicked view, so the
                                // clicked view is expected to carry the sticker's id.
                                for (int i = 0; i < stickerViews.size(); i++)
                                {
                                    if (stickerViews.get(i).getId() == view.getId())
                                    {
                                        stickerViews.get(i).setControlItemsHidden(false);
                                        stickerViews.get(i).bringToFront();
                                    }
                                    else
                                    {
                                        stickerViews.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < textViews.size(); i++)
                                {
                                    TextStickerView textSticker = textViews.get(i);
                                    if (textSticker != null)
                                    {
                                        textSticker.setControlItemsHidden(true);
                                    }
                                }

                            }

                        }
                    });
                    // Keeping the sticker in stickerViews is what lets saveCollage and the other
                    // click handlers hide its controls.
                    stickerViews.add(sticker);
                    stickerLayer.addView(sticker);
                }

            }
        });
    }
    /**
     * Draws the view at its laid-out size into a new ARGB_8888 bitmap. A view that has not been
     * laid out has width or height 0, and createBitmap throws IllegalArgumentException. A 1080 by
     * 1920 capture takes about 8.3 MB.
     */
    public Bitmap captureView(View view)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Wrapping in a BitmapDrawable and reading it back returns the same bitmap object that was
        // drawn.
        BitmapDrawable drawable = new BitmapDrawable(getResources(),bitmap);

        return drawable.getBitmap();
    }
    /**
     * Required by ColorPickerDialogListener. Closing the picker without a choice leaves the
     * background as it is.
     */
    @Override
    public void onDialogDismissed(int dialogId)
    {

    }

    /**
     * Clears any image so that the new background color is what shows. colorChanged becomes true
     * until a gallery background replaces it.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        selectedColor=color;
        colorChanged=true;

    }
    /**
     * Opens the long-press menu for a slot, 0 to 3. Item index 0 is Edit, 1 Change, 2 Set as blur
     * background, 3 Delete and 4 Rotate, so the order of the options list must match the index
     * checks below.
     */
    public void showPhotoOptions(final int position)
    {
        List<String> options=new ArrayList<>();
        options.add("Edit");
        options.add("Change");
        options.add("Set as blur background");
        options.add("Delete");
        options.add("Rotate");

        // Converts to the CharSequence array that AlertDialog.Builder.setItems takes.
        CharSequence[] listOptions=options.toArray(new String[options.size()]);

        // Building Alert Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FourCollageFrame.this);
        dialogBuilder.setTitle("Choose Option");
        dialogBuilder.setItems(listOptions,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int index)
            {
                // Edit sends the slot's cache path to FilterActivity with request code 11 plus the
                // slot, from 11 to 14. onActivityResult copies the edited file back using the same
                // codes.
                if(index==0)
                {
                    if(position==0)
                    {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",cachePaths[0]);
                        startActivityForResult(intent,11);
                    }
                    else if(position==1)
                    {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",cachePaths[1]);
                        startActivityForResult(intent,12);
                    }
                    else if(position==2)
                    {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",cachePaths[2]);
                        startActivityForResult(intent,13);
                    }
                    else if(position==3)
                    {
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",cachePaths[3]);
                        startActivityForResult(intent,14);
                    }
                }
                else if(index==1)
                {
                    // Change reopens the gallery with the slot's request code, so photoCallback
                    // writes the new pick over that slot's cache file.
                    if(position==0)
                    {
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                .build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
                    }
                    else if(position==1)
                    {
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                .build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
                    }
                    else if(position==2)
                    {
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                .build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
                    }
                    else if(position==3)
                    {
                        gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                                .build();
                        GalleryFinal.init(gallerySession);
                        GalleryFinal.openGallerySingle(requestCode4, functionConfig, photoCallback);
                    }
                }
                else if(index==2)
                {
                    // The blur reads the slot's cache file, not the view. A slot deleted from view
                    // still has its old file on disk, and that file is what gets blurred.
                    blurImage.setImageDrawable(null);
                    Picasso.with(getApplicationContext())
                            .load(new File(cachePaths[position]))
                            .transform(new BlurTransformation(getApplicationContext(), 5,5))
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(blurImage);

                }
                else if(index==3)
                {
                    // Delete only hides the view and shows the placeholder again. The cache file
                    // and the loaded image stay in place until a new pick replaces them.
                    if(position==0)
                    {
                        photoView1.setVisibility(View.GONE);
                        selectButton1.setVisibility(View.VISIBLE);
                    }
                    else if(position==1)
                    {
                        photoView2.setVisibility(View.GONE);
                        selectButton2.setVisibility(View.VISIBLE);
                    }
                    else if(position==2)
                    {
                        photoView3.setVisibility(View.GONE);
                        selectButton3.setVisibility(View.VISIBLE);
                    }
                    else if(position==3)
                    {
                        photoView4.setVisibility(View.GONE);
                        selectButton4.setVisibility(View.VISIBLE);
                    }
                }
                else if(index==4)
                {
                    // Rotate turns only the displayed orientation. The cache file itself is not
                    // rewritten.
                    rotatePhoto(position);
                }
            }
        });

        // show dialog
        AlertDialog alertDialog1 = dialogBuilder.create();
        // The dialog is built from this activity, not the application context, because an
        // AlertDialog needs an activity window.
        alertDialog1.show();


    }
    /**
     * Request code 50 is the one onActivityResult reads back as a text result.
     */
    public void openTextEditor()
    {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent,50);
    }

    /**
     * Only RESULT_OK results are handled. Cancelled editors and pickers leave the collage
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 50) {
                if (resultCode == RESULT_OK) {

                    // The "Text", "Color" and "Font" extras come from TextFormatActivity. A
                    // missing color reads as 0, which keeps the sticker's default color.
                    textInput = data.getStringExtra("Text");
                    textColor = data.getIntExtra("Color", 0);
                    fontName = data.getStringExtra("Font");
                    // The new text sticker takes the next textCount as its id. The tap handler
                    // below relies on these ids to tell text stickers apart.
                    final TextStickerView textSticker = new TextStickerView(getApplicationContext());
                    textCount++;
                    textSticker.setId(textCount);

                    textSticker.setText(textInput);
                    if (textColor != 0) {
                        textSticker.setTextColor(textColor);
                    }
                    if (fontName != null) {
                        textSticker.setTextFamily(fontName);
                    }
                    textViews.add(textSticker);
                    textSticker.setControlItemsHidden(true);
                    // A tap toggles this text sticker's controls. When showing them, every other
                    // text sticker and every image sticker is deselected, and this one is brought
                    // to the front.
                    textSticker.setOnStickerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (textSticker.isControlItemsVisible()) {
                                textSticker.setControlItemsHidden(true);
                            } else {
                                for (int i = 0; i < textViews.size(); i++) {
                                    if (textViews.get(i).getId() == view.getId()) {
                                        textViews.get(i).setControlItemsHidden(false);
                                        textViews.get(i).bringToFront();
                                    } else {
                                        textViews.get(i).setControlItemsHidden(true);
                                    }
                                }

                                for (int i = 0; i < stickerViews.size(); i++) {
                                    StickerView sticker = stickerViews.get(i);
                                    if (sticker != null) {
                                        sticker.setControlItemsHidden(true);
                                    }
                                }

                            }

                        }
                    });

                    textLayer.addView(textSticker);

                    // After a text is added, all tabs close and every grid list is cleared, the
                    // same reset that onPause and onResume do.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);

                    backgroundOptions.clear();
                    backgroundItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }
            else if(requestCode==10)
            {
                // Request code 10 puts the image at the returned "ImageUri" into the background
                // layer, replacing what was there.
                if(resultCode==RESULT_OK)
                {
                    String filePath=data.getStringExtra("ImageUri");
                    Uri uri=Uri.parse(filePath);
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(uri);

                }
            }
            else if(requestCode==11)
            {
                // The edited file from FilterActivity is copied over slot 1's cache file and the
                // view reloads from it. If the copy fails, it is only logged and the view shows
                // the old file again.
                if(resultCode==RESULT_OK)
                {
                    String imagePath=data.getStringExtra("ImageUri");

                    Uri uri=Uri.parse(imagePath);
                    String path=uri.getPath();
                    File source = new File(path);

                    String cachePath = cachePaths[0];
                    File cache = new File(cachePath);

                    try
                    {
                        FileUtils.copyFile(source,cache);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    photoView1.setImage(ImageSource.uri(cachePaths[0]));

                }
            }
            else if(requestCode==12)
            {
                // Same steps for slot 2 and cachePaths[1].
                if (resultCode==RESULT_OK)
                {
                    String imagePath=data.getStringExtra("ImageUri");

                    Uri uri=Uri.parse(imagePath);
                    String path=uri.getPath();
                    File source = new File(path);

                    String cachePath = cachePaths[1];
                    File cache = new File(cachePath);

                    try
                    {
                        FileUtils.copyFile(source,cache);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(cachePaths[1]));
                }
            }
            else if(requestCode==13)
            {
                // Same steps for slot 3 and cachePaths[2].
                if(resultCode==RESULT_OK)
                {
                    String imagePath=data.getStringExtra("ImageUri");

                    Uri uri=Uri.parse(imagePath);
                    String path=uri.getPath();
                    File source = new File(path);

                    String cachePath = cachePaths[2];
                    File cache = new File(cachePath);

                    try
                    {
                        FileUtils.copyFile(source,cache);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(cachePaths[2]));
                }
            }
            else if(requestCode==14)
            {
                // Same steps for slot 4 and cachePaths[3].
                if(resultCode==RESULT_OK)
                {
                    String imagePath=data.getStringExtra("ImageUri");

                    Uri uri=Uri.parse(imagePath);
                    String path=uri.getPath();
                    File source = new File(path);

                    String cachePath = cachePaths[3];
                    File cache = new File(cachePath);

                    try
                    {
                        FileUtils.copyFile(source,cache);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(cachePaths[3]));
                }
            }
        }
    }
    /**
     * While isSaved is false, back opens a warning with Save and Exit. Save runs the same capture
     * and write as saveCollage, then turns the dialog into a success prompt that offers sharing.
     */
    @Override
    public void onBackPressed()
    {
        if(!isSaved)
        {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file!")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog)
                        {

                            // Sticker and text controls are hidden before the capture, as in
                            // saveCollage, so no handles reach the saved image.
                            for(int i=0;i<stickerViews.size();i++)
                            {
                                StickerView sticker=stickerViews.get(i);
                                if(sticker!=null)
                                {
                                    sticker.setControlItemsHidden(true);
                                }
                            }

                            for(int i=0;i<textViews.size();i++)
                            {
                                TextStickerView textSticker=textViews.get(i);
                                if(textSticker!=null)
                                {
                                    textSticker.setControlItemsHidden(true);
                                }
                            }

                            Bitmap captureBitmap =captureView(captureLayout);

                            Date date = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                            FileOutputStream fileOutputStream = null;
                            final String path=Environment.getExternalStorageDirectory()+"/PIPCollage/" + df.format(date) + ".jpeg";
                            // Makes the PIPCollage folder when it is missing. The name has
                            // one-second resolution, so two saves in the same second write the
                            // same file.
                            new File(path).getParentFile().mkdirs();
                            try
                            {
                                fileOutputStream = new FileOutputStream(path);
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // On failure the dialog stays open and nothing is saved, so the
                                // user can still choose Exit.
                                return;
                            }
                            captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            try
                            {
                                fileOutputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            final File saveImage = new File(path);
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(saveImage));
                            sendBroadcast(scanIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + saveImage.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is reused: its texts and buttons are replaced and it
                            // changes to the success type, instead of a second dialog being
                            // opened.
                            sDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog)
                                        {
                                            // The dialog is cancelled before the activity
                                            // finishes, and the share screen gets the saved path
                                            // as "ImagePath".
                                            sDialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            FourCollageFrame.this.finish();
                                            maybeShowInterstitial();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog)
                                        {
                                            FourCollageFrame.this.finish();
                                            maybeShowInterstitial();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        // Exit finishes without saving. Edits exist only in the cache files and
                        // the views, so they are lost.
                        @Override
                        public void onClick(SweetAlertDialog sDialog)
                        {
                            FourCollageFrame.this.finish();
                            maybeShowInterstitial();
                        }
                    })
                    .show();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, otherwise Android throws. That
        // is why they come first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Picks the layout from the "Position" extra, with 0 when it is missing. Every later view
        // lookup depends on this layout.
        setContentView(frameLayouts[getIntent().getIntExtra("Position",0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
         // bindViews must come before setupClickListeners and before LoadPhotosTask is built,
         // since both read the view fields it fills.
         bindViews();
         setupClickListeners();

        initStartAppAds();
        maybeShowInterstitial();
        loadBannerAd();

        // Read before the task starts, because doInBackground copies these paths.
        imagePaths=getIntent().getStringArrayExtra("Path");
        backgroundBlurImage.setImageResource(AppConstants.BLUR_LAYER_IMAGE);
        // The task's view arrays are filled when it is constructed here, after bindViews, so they
        // hold the bound views.
        new LoadPhotosTask().execute();

        // Set after the task starts, which is fine because the task does not use them. They must
        // stay distinct from each other and from blurRequestCode.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();
        // All selected cards start hidden, so every tab starts closed.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        // The gallery theme and function settings are built once here and reused by every gallery
        // open in this class.
        themeConfig = new ThemeConfig.Builder()
                .a(this.getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(this.getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();
        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new ScrollPauseListener(false,true);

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
        // Four separate Animation objects loaded from the same resource, one per tab.
        animJumpSticker = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animJumpCard = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animJumpBackground = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animJumpOverlay= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Each placeholder opens the gallery in single-pick mode with its slot's request code, and
        // photoCallback fills that slot.
        selectButton1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoCallback);
            }
        });
        selectButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoCallback);
            }
        });
        selectButton3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoCallback);
            }
        });
        selectButton4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gallerySession = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new ScrollPauseListener(false, true))
                        .build();
                GalleryFinal.init(gallerySession);
                GalleryFinal.openGallerySingle(requestCode4, functionConfig, photoCallback);
            }
        });
        // One gesture detector per slot. A long press opens showPhotoOptions with that slot's
        // index.
        final GestureDetector detector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()

        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                showPhotoOptions(0);
            }
        });
        final GestureDetector detector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()

        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                showPhotoOptions(1);
            }
        });
        final GestureDetector detector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()

        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                showPhotoOptions(2);
            }
        });
        final GestureDetector detector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()

        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                showPhotoOptions(3);
            }
        });

        // When the detector returns false, the view's own touch handling still runs, so panning
        // and zooming keep working next to the long press.
        photoView1.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector1.onTouchEvent(event);
            }
        });
        photoView2.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector2.onTouchEvent(event);
            }
        });
        photoView3.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector3.onTouchEvent(event);
            }
        });
        photoView4.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return detector4.onTouchEvent(event);
            }
        });

        // Replaces the back-button listener set in setupClickListeners with one that has the same
        // steps.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if(cardSelect1.getVisibility()==View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundCategories();

                }
                else if (cardSelect2.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (cardSelect3.getVisibility() == View.VISIBLE)
                {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }


            }
        });
    }

    /**
     * Adds the save menu, whose R.id.save item onOptionsItemSelected routes to saveCollage.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item is handled here and the super call is skipped. All other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean callSuper = true;
        switch (id){
            case R.id.save : {
                saveCollage();
                callSuper = false;
                break;
            }
        }
        return callSuper ? super.onOptionsItemSelected(item) : false;
    }

    /**
     * Closes every tab, clears every grid list and hides the grids before pausing. When the app
     * returns from the gallery or an editor, no tab is open.
     */
    @Override
    protected void onPause()
    {

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        backgroundOptions.clear();
        backgroundItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Does the same reset on resume, so the screen always reopens with tabs closed and grids
     * hidden, whatever state it was left in.
     */
    @Override
    protected void onResume()
    {

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        backgroundOptions.clear();
        backgroundItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the start photos into the cache files off the main thread while the gear overlay
     * spins, then shows each filled slot.
     */
    public class LoadPhotosTask extends AsyncTask<Void,Void,Void>
    {
        /**
         * Built when the task is constructed, so the views must already be bound by then.
         */
        SubsamplingScaleImageView[] photoViews={photoView1,photoView2,photoView3,photoView4};
        ImageView[] selectButtons={selectButton1,selectButton2,selectButton3,selectButton4};
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The overlay stays up until the last slot's image loads or fails.
            processLayout.setVisibility(View.VISIBLE);

            Animation animation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anticlockanimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(animation);
            smallGear.startAnimation(anticlockanimation);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {

            // Each source image is copied to the matching cache file in the background. A copy
            // that fails deletes that cache file, so no older photo shows in its place, and the
            // loop moves on to the next image.
            for(int i=0;i<imagePaths.length;i++)
            {
                String sourcePath = imagePaths[i];
                File source = new File(sourcePath);
                String cachePath = cachePaths[i];
                File cache = new File(cachePath);
                try
                {
                    FileUtils.copyFile(source,cache);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    cache.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // Slots below imagePaths.length get their photo and the rest keep their placeholders.
            // With 2 paths, slots 0 and 1 show photos, slot 1 gets the listener, and slots 2 and 3
            // stay empty. With 0 paths no listener is set and the overlay stays up.
            for(int i=0;i<selectButtons.length;i++)
            {
                if(i<imagePaths.length)
                {
                    // A slot whose copy failed has had its cache file deleted, so its load fails
                    // instead of showing an older photo.
                    photoViews[i].setImage(ImageSource.uri(cachePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectButtons[i].setVisibility(View.GONE);

                    // the last loaded photo hides the progress overlay
                    if(i==imagePaths.length-1)
                    {

                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener()
                        {
                            @Override
                            public void onReady()
                            {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e)
                            {

                            }

                            // Hides the overlay once the last slot's image has loaded, then lets
                            // AdActivity decide whether to show an interstitial.
                            @Override
                            public void onImageLoaded()
                            {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();

                                processLayout.setVisibility(View.GONE);
                                maybeShowInterstitial();
                            }

                            // A failed load also hides the overlay, so the screen does not stay
                            // blocked, but no interstitial is shown.
                            @Override
                            public void onImageLoadError(Exception e)
                            {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTileLoadError(Exception e)
                            {

                            }
                        });
                    }
                }

            }


        }
    }
}
