/*
 * Runnable that waits its delay, then broadcasts an ordered ACTION_MEDIA_BUTTON intent carrying a
 * KeyEvent with the given action and key code, limited to one package when a name is given.
 */
package com.fenvatec.support;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

final class MediaKeySender implements Runnable
{
    private long delay;
    private int action;
    private int keyCode;
    private Context context;
    private String packageName;

    MediaKeySender(long delay, String packageName, int action, int keyCode, Context context)
    {
        this.delay = delay;
        this.packageName = packageName;
        this.action = action;
        this.keyCode = keyCode;
        this.context = context;
    }

    @Override
    public final void run()
    {
        try
        {
            // An interrupt during the sleep ends the run without sending anything.
            Thread.sleep(delay);

            // Down time and event time are both the moment of sending, and the repeat count is 0.
            long eventTime = SystemClock.uptimeMillis();
            Intent keyIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

            if (packageName != null)
                keyIntent.setPackage(packageName);

            KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, action, keyCode, 0);
            keyIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);

            context.sendOrderedBroadcast(keyIntent, null);
        }
        catch (InterruptedException ex){}
    }
}
