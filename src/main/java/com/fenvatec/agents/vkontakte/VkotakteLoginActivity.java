/*
 * Runs a web login in a WebView and returns the result to the calling screen. onCreate enables
 * JavaScript and clears the cache and all cookies before loading the URL built by com.a.a.a.c.a,
 * so no earlier session carries over. handleUrl finishes the activity once a URL starts with
 * com.a.a.a.c.a. Unless that URL contains error=, it first sets RESULT_OK with token and user_id
 * extras taken from the first two elements of com.a.a.a.c.a(url).
 */
package com.fenvatec.agents.vkontakte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class VkotakteLoginActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.clearCache(true);

		setContentView(webview);

		// The client is given this activity, and handleUrl is package-visible so that it can be
		// called with each URL.
		webview.setWebViewClient(new LoginWebViewClient(this));

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		String url = com.a.a.a.c.a("YOUR_VK_APP_ID", com.a.a.a.c.a());
		webview.loadUrl(url);
	}

	final void handleUrl(String url) {
		try {
			if (url != null) {
				// The query and fragment may carry the access token, so they are not logged
				Log.i("VkotakteLoginActivity", "url=" + url.replaceAll("[?#].*", ""));
				if (url.startsWith(com.a.a.a.c.a)) {
					if (url.contains("error=")) {

					} else {
						String[] auth = com.a.a.a.c.a(url);
						Intent data = new Intent();
						data.putExtra("token", auth[0]);
						data.putExtra("user_id", Long.parseLong(auth[1]));
						setResult(Activity.RESULT_OK, data);
					}
					finish();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
