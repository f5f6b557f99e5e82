/*
 * Connects GalleryFinal's pause-on-scroll hook to Glide, stopping and restarting Glide's requests
 * for the list's context.
 */
package com.tallavex.artselfiecamera.gallery;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/** Pauses Glide's loads while the photo picker's grid scrolls. */
public class ScrollPauseListener extends PauseOnScrollListener {

    /**
     * MainActivity passes false and true, so loads pause only while the list is flinging.
     */
    public ScrollPauseListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume(AbsListView view) {
        // Resumes every Glide request paused for this context.
        Glide.with(view.getContext()).resumeRequests();
    }

    @Override
    public void pause(AbsListView view) {
        // Holds back new loads until resume is called.
        Glide.with(view.getContext()).pauseRequests();
    }
}
