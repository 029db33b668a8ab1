/*
 * Keeps the key given to the constructor in a final field, so the value it holds is fixed from
 * construction on.
 */
package com.fenvatec.support;

import android.app.Activity;
import android.content.Context;

/**
 * Holds a key; the binding methods do nothing.
 */
public final class ActivityBinder
{
    private final String key;

    public ActivityBinder(final Context context, final String key)
    {
        this.key = key;
    }

    public final void bindActivity(final Activity activity)
    {
    }

    public final void unbindActivity(Activity activity)
    {
    }

    public final void setKey(final String key)
    {
    }

}
