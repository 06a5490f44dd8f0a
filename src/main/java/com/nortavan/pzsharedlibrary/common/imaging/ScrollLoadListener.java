package com.nortavan.pzsharedlibrary.common.imaging;

import android.widget.AbsListView;

/**
 * Unless built to load while scrolling, pauses the loader while a list scrolls and starts the
 * requests of the visible rows once it stops.
 */
public class ScrollLoadListener implements AbsListView.OnScrollListener {
    private ImageLoader imageLoader;
    private boolean loadOnScroll;
    private boolean scrolling;

    public ScrollLoadListener(ImageLoader imgLoader, boolean loadWhileScrolling) {
        imageLoader = imgLoader;
        loadOnScroll = loadWhileScrolling;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With loadOnScroll true the loader keeps loading while the list scrolls, so it is never
        // paused or resumed from here.
        if (!loadOnScroll) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    scrolling = false;
                    imageLoader.setPaused(false);
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    int i = first;
                    // Visible adapter positions are used as request ids. Only loads registered
                    // with the row position as id get started.
                    while (i <= last) {
                        imageLoader.executeRequest(i);
                        i++;
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // Touch scroll
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // Fling
                    scrolling = true;
                    imageLoader.setPaused(true);
                    imageLoader.cancelRunningTasks();
                    break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
