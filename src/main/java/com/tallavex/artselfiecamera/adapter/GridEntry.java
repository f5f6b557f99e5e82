package com.tallavex.artselfiecamera.adapter;

/** One entry of an item grid: the thumbnail it shows and the image a tap puts on screen. */
public class GridEntry {
    private String categoryId;
    private boolean available;
    private int thumbnail;
    /**
     * thumbnail fills the grid cell and image is what a tap places. Both are drawable resource ids
     * that stay 0 if never set.
     */
    private int image;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }
}
