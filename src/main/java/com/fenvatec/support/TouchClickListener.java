package com.fenvatec.support;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

final class TouchClickListener implements View.OnTouchListener
{

    private View.OnClickListener lst = null;

    TouchClickListener(View.OnClickListener listener)
    {
        lst = listener;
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
            case MotionEvent.ACTION_UP:
                AppUtils.scaleView(v, 0.8f, 1f, 300,
                        new OvershootInterpolator());

                if (lst != null)
                    lst.onClick(v);
            break;
            case MotionEvent.ACTION_CANCEL:
                AppUtils.scaleView(v, 0.8f, 1f, 300,
                        new OvershootInterpolator());
                break;
        }

        return true;
    }
}
