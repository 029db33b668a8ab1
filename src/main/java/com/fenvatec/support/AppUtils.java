/*
 * Groups static helpers for fetching an RSS feed through HttpUtils and RssParser, sending
 * media-button key presses on background threads, and running center-pivoted scale animations, one
 * of which TouchClickListener uses for its press effect. Instances act separately as a
 * fixed-capacity AstNode array filled in order by add.
 */
package com.fenvatec.support;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import util.ast.AstNode;

public class AppUtils
{
    public AstNode[] items;
    public int count = 0;

    public AppUtils(int size)
    {
        this.items = new AstNode[size];
    }

    static public List<FeedItem> fetchFeed(String uri)
    {
        if (!uri.startsWith("http:") && !uri.startsWith("https:"))
            uri = "http://" + uri;

        List<FeedItem> list;

        try (InputStream stream = HttpUtils.openStream(UriRequest.create(uri)))
        {
            list = new RssParser().parse(stream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            list = Collections.emptyList();
        }

        return list;
    }

    static public void sendMediaButton(int keyCode, Context context, String pkg)
    {
        // Sends the press (action 0) after 100 ms and the release (action 1) after 300 ms, each on
        // its own thread; the 200 ms gap is what keeps the down event ahead of the up event.
        sendKeyEvent(100, 0, keyCode, context, pkg);
        sendKeyEvent(300, 1, keyCode, context, pkg);
    }

    static private void sendKeyEvent(long delay, int action, int keyCode, Context c,  String pkg)
    {
        new Thread(new MediaKeySender(delay, pkg, action, keyCode, c)).start();
    }

    static public void scaleView(View v, float startScale, float endScale, long dur, Interpolator interpolator)
    {

        Animation anim = new ScaleAnimation(startScale, endScale, startScale,
                endScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point at the view's center

        anim.setDuration(dur);

        anim.setInterpolator(interpolator);
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);
    }

    static public void animateScale(final View view, float scaleIn, final float scaleOut, final long innerTimeSpan,
                             final boolean persist, final Interpolator interpolator)
    {
        Animation mediumAnim = new ScaleAnimation(
                scaleIn, scaleOut, scaleIn, scaleOut,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mediumAnim.setDuration(innerTimeSpan);
        mediumAnim.setInterpolator(interpolator);
        mediumAnim.setFillAfter(persist);

        view.startAnimation(mediumAnim);
    }

    static public void setClickAnimation(View v, View.OnClickListener btn)
    {
        v.setOnTouchListener(new TouchClickListener(btn));
    }

    /**
     * Callers must not add more than the size given to the constructor; the add past it throws
     * ArrayIndexOutOfBoundsException. Returns this so calls can be chained.
     */
    public AppUtils add(AstNode v)
    {
        items[count] = v;
        count += 1;
        return this;
    }
}
