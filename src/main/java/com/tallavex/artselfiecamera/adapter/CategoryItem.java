package com.tallavex.artselfiecamera.adapter;

/** One entry of a category grid: its icon and the id its item view shows. */
public class CategoryItem {
    private int icon;
    private boolean available;
    private String id;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Drawable resource id of the icon. It is 0 until setIcon is called.
     */
    public int getIcon() {
        return icon;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
