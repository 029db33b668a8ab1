package com.fenvatec.views.dragginglist;

import android.widget.AbsListView;

/**
 * During a drag, checks for a swap whenever scrolling brings other rows to the edges, and keeps
 * scrolling while the hover stays at an edge. When scrolling stops, a drop that was put off while
 * the list scrolled is finished.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

    private final DynamicListView listView;
    private int previousFirstVisible = -1;
    private int previousLastVisible = -1;

    ScrollListener(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.pendingScrolls = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            if (listView.isDragging && listView.needsScroll) {
                listView.updateNeedsScroll();
            } else if (listView.pendingDrop) {
                listView.handleRelease();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        boolean moved = previousFirstVisible != -1
                && (firstVisibleItem != previousFirstVisible || lastVisible != previousLastVisible);
        previousFirstVisible = firstVisibleItem;
        previousLastVisible = lastVisible;
        if (moved && listView.isDragging && listView.mobileItemId != -1) {
            listView.updateNeighbours(listView.mobileItemId);
            listView.swapWithNeighbour();
        }
    }
}
