/*
 * Holds the drawable ids for the category grids and item grids of the background, overlay and
 * sticker pickers, plus one image to lay over a blurred background. Each category has a thumbnail
 * array and a full-image array of equal length that are read together by index.
 */
package com.tallavex.artselfiecamera.adapter;

import com.tallavex.artselfiecamera.R;

/**
 * Drawables the collage screens list in their category and item grids, plus the layer over the
 * blurred background.
 */
public class AppConstants {

    /** 0 gallery, 1 colour, 2 first background set, 3 second background set. */
    public static final int[] BACKGROUND_CATEGORY_ICONS = {R.drawable.cat_bg_gallery,
            R.drawable.cat_bg_colour, R.drawable.cat_bg_first, R.drawable.cat_bg_second};
    /**
     * Paired by index with FIRST_BACKGROUNDS: thumbnail i stands for image i, so both arrays must
     * keep the same order and length, which is three here.
     */
    public static final int[] FIRST_BACKGROUND_THUMBS = {R.drawable.bg_first_thumb_1,
            R.drawable.bg_first_thumb_2, R.drawable.bg_first_thumb_3};
    public static final int[] FIRST_BACKGROUNDS = {R.drawable.bg_first_1,
            R.drawable.bg_first_2, R.drawable.bg_first_3};
    /**
     * Paired by index with SECOND_BACKGROUNDS in the same way, three entries each.
     */
    public static final int[] SECOND_BACKGROUND_THUMBS = {R.drawable.bg_second_thumb_1,
            R.drawable.bg_second_thumb_2, R.drawable.bg_second_thumb_3};
    public static final int[] SECOND_BACKGROUNDS = {R.drawable.bg_second_1,
            R.drawable.bg_second_2, R.drawable.bg_second_3};

    /** 0 no overlay, 1 first overlay set, 2 second overlay set. */
    public static final int[] OVERLAY_CATEGORY_ICONS = {R.drawable.cat_overlay_none,
            R.drawable.cat_overlay_first, R.drawable.cat_overlay_second};
    /**
     * Paired by index with FIRST_OVERLAYS. Adding an overlay means adding its thumbnail and its
     * image at the same index.
     */
    public static final int[] FIRST_OVERLAY_THUMBS = {R.drawable.overlay_first_thumb_1,
            R.drawable.overlay_first_thumb_2, R.drawable.overlay_first_thumb_3};
    public static final int[] FIRST_OVERLAYS = {R.drawable.overlay_first_1,
            R.drawable.overlay_first_2, R.drawable.overlay_first_3};
    /**
     * Paired by index with SECOND_OVERLAYS, three entries each.
     */
    public static final int[] SECOND_OVERLAY_THUMBS = {R.drawable.overlay_second_thumb_1,
            R.drawable.overlay_second_thumb_2, R.drawable.overlay_second_thumb_3};
    public static final int[] SECOND_OVERLAYS = {R.drawable.overlay_second_1,
            R.drawable.overlay_second_2, R.drawable.overlay_second_3};

    /** 0 first sticker set, 1 second sticker set. */
    public static final int[] STICKER_CATEGORY_ICONS = {R.drawable.cat_sticker_first,
            R.drawable.cat_sticker_second};
    /**
     * Paired by index with FIRST_STICKERS. Thumbnail i is shown in the grid and sticker i is the
     * full picture.
     */
    public static final int[] FIRST_STICKER_THUMBS = {R.drawable.sticker_first_thumb_1,
            R.drawable.sticker_first_thumb_2, R.drawable.sticker_first_thumb_3};
    public static final int[] FIRST_STICKERS = {R.drawable.sticker_first_1,
            R.drawable.sticker_first_2, R.drawable.sticker_first_3};
    /**
     * Paired by index with SECOND_STICKERS, three entries each.
     */
    public static final int[] SECOND_STICKER_THUMBS = {R.drawable.sticker_second_thumb_1,
            R.drawable.sticker_second_thumb_2, R.drawable.sticker_second_thumb_3};
    public static final int[] SECOND_STICKERS = {R.drawable.sticker_second_1,
            R.drawable.sticker_second_2, R.drawable.sticker_second_3};

    /** Mostly transparent soft white border laid over the blurred background. */
    public static final int BLUR_LAYER_IMAGE = R.drawable.blur_layer;
}
