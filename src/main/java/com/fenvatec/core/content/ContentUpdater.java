/*
 * Holds no state: the private constructor blocks instances, so the single static call is the only
 * use.
 */
package com.fenvatec.core.content;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * Tells the observers of content://authority that its content changed.
 */
public final class ContentUpdater {

    private ContentUpdater() {
    }

    public static void update(Context context, ContentObserver observer, String authority,
                              boolean syncToNetwork) {
        // The URI names only the authority, with no path; syncToNetwork asks the sync framework to
        // send the change on.
        context.getContentResolver().notifyChange(Uri.parse("content://" + authority), observer,
                syncToNetwork);
    }
}
