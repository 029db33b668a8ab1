/*
 * Tests the web view client of the login activity. The activity's first content child is a
 * WebView, and start builds a fresh activity, keeps it and the web view in fields, and returns the
 * client the tests drive. A redirect whose fragment holds an access token and a numeric user id
 * finishes the activity with RESULT_OK and both values. An error fragment finishes it cancelled
 * with no result intent. A redirect that lacks either value keeps the page open.
 */
package com.fenvatec.agents.vkontakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VkotakteLoginActivityTest {

    private VkotakteLoginActivity activity;
    private WebView webView;

    private WebViewClient start() {
        activity = Robolectric.setupActivity(VkotakteLoginActivity.class);
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void redirectWithTokenReturnsTokenAndUserId() {
        WebViewClient client = start();
        String page = shadowOf(webView).getLastLoadedUrl();
        // The URL is also the failure message, so a failed assert shows what was loaded.
        assertTrue(page, page.contains("redirect_uri=" + android.net.Uri.encode(com.a.a.a.c.a)));

        // Loading the login page itself is not a redirect and must not finish the activity.
        client.shouldOverrideUrlLoading(webView, page);
        assertFalse(activity.isFinishing());

        // The token is URL-decoded (%2B becomes +) and user_id is read as a long; expires_in=0
        // does not prevent the result.
        client.shouldOverrideUrlLoading(webView,
                "https://oauth.vk.com/blank.html#access_token=t%2Bk1&expires_in=0&user_id=42");
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("t+k1", shadow.getResultIntent().getStringExtra("token"));
        assertEquals(42L, shadow.getResultIntent().getLongExtra("user_id", 0));
    }

    @Test
    public void errorRedirectFinishesWithoutResult() {
        WebViewClient client = start();
        // Redirects are handled in onPageStarted as well as in shouldOverrideUrlLoading.
        client.onPageStarted(webView,
                "https://oauth.vk.com/blank.html#error=access_denied&error_reason=user_denied", null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void redirectParsing() {
        // Order of the fragment's fields does not matter.
        WebViewClient client = start();
        client.onPageStarted(webView, "https://oauth.vk.com/blank.html#user_id=7&access_token=abc", null);
        assertEquals("abc", shadowOf(activity).getResultIntent().getStringExtra("token"));
        assertEquals(7L, shadowOf(activity).getResultIntent().getLongExtra("user_id", 0));

        // A redirect without a numeric user id leaves the login page open.
        client = start();
        client.onPageStarted(webView, "https://oauth.vk.com/blank.html#access_token=abc", null);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
