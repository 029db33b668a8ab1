package com.fenvatec.views.dragginglist;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs once, after a swap has laid the rows out again: moves the hover's offset by the swapped
 * distance and slides the swapped row from its old top into its new place.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final DynamicListView listView;
    private final ViewTreeObserver observer;
    private final long switchItemId;
    private final int deltaY;
    private final int switchViewStartTop;

    PreDrawListener(DynamicListView listView, ViewTreeObserver observer, long switchItemId, int deltaY,
                    int switchViewStartTop) {
        this.listView = listView;
        this.observer = observer;
        this.switchItemId = switchItemId;
        this.deltaY = deltaY;
        this.switchViewStartTop = switchViewStartTop;
    }

    @Override
    public boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        listView.hoverOffset += deltaY;

        View switchView = listView.getViewForId(switchItemId);
        if (switchView != null) {
            switchView.setTranslationY(switchViewStartTop - switchView.getTop());
            ObjectAnimator animator = ObjectAnimator.ofFloat(switchView, View.TRANSLATION_Y, 0);
            animator.setDuration(listView.scrollDuration);
            animator.start();
        }
        return true;
    }
}
