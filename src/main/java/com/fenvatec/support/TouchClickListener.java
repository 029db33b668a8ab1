/*
 * Gives a view a press effect: it shrinks to 80% on touch-down and springs back with an overshoot
 * on release or cancel, calling the wrapped click listener only on release.
 */
package com.fenvatec.support;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

final class TouchClickListener implements View.OnTouchListener
{

    private View.OnClickListener listener = null;

    TouchClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                AppUtils.scaleView(v, 1f, 0.8f, 200,
                        new AccelerateInterpolator());
                break;
            // Any ACTION_UP fires the click, wherever the finger was lifted.
            case MotionEvent.ACTION_UP:
                AppUtils.scaleView(v, 0.8f, 1f, 300,
                        new OvershootInterpolator());

                if (listener != null)
                    listener.onClick(v);
            break;
            case MotionEvent.ACTION_CANCEL:
                AppUtils.scaleView(v, 0.8f, 1f, 300,
                        new OvershootInterpolator());
                break;
        }

        // Consuming every event keeps the view's own touch handling, including its built-in click
        // and long-press, from running.
        return true;
    }
}
