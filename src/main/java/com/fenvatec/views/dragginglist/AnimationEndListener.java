package com.fenvatec.views.dragginglist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a drop: while the hover settles the list takes no touches; then the ids and the hover are
 * cleared and the dropped row shows again.
 */
final class AnimationEndListener extends AnimatorListenerAdapter {

    private final DynamicListView listView;
    private final View mobileView;

    AnimationEndListener(DynamicListView listView, View mobileView) {
        this.listView = listView;
        this.mobileView = mobileView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listView.aboveItemId = -1;
        listView.mobileItemId = -1;
        listView.belowItemId = -1;
        mobileView.setVisibility(View.VISIBLE);
        listView.hoverDrawable = null;
        listView.setEnabled(true);
        listView.invalidate();
    }
}
