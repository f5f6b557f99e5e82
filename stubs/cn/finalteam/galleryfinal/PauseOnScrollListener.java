// A small replacement for GalleryFinal (the photo picker library), which no registry serves here.
package cn.finalteam.galleryfinal;

import android.widget.AbsListView;

/** Pauses image loading while the picker's grid scrolls or flings (per its flags) and resumes it when it stops. */
public abstract class PauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    public abstract void resume(AbsListView view);

    public abstract void pause(AbsListView view);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            resume(view);
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll) {
            pause(view);
        } else if (scrollState == SCROLL_STATE_FLING && pauseOnFling) {
            pause(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
