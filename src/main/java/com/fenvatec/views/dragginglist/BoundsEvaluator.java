package com.fenvatec.views.dragginglist;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Moves each edge of a rectangle linearly from the start bounds to the end bounds.
 */
final class BoundsEvaluator implements TypeEvaluator<Rect> {

    @Override
    public Rect evaluate(float fraction, Rect start, Rect end) {
        return new Rect(between(start.left, end.left, fraction), between(start.top, end.top, fraction),
                between(start.right, end.right, fraction), between(start.bottom, end.bottom, fraction));
    }

    private static int between(int start, int end, float fraction) {
        return (int) (start + fraction * (end - start));
    }
}
