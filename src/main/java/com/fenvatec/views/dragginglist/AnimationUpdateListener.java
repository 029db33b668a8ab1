package com.fenvatec.views.dragginglist;

import android.animation.ValueAnimator;

/**
 * Redraws the list on each frame of the drop animation, so the hover follows its bounds.
 */
final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final DynamicListView listView;

    AnimationUpdateListener(DynamicListView listView) {
        this.listView = listView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listView.invalidate();
    }
}
