package com.fenvatec.agents.vkontakte;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each URL the login page goes to, and each page that starts, to the activity, which
 * finishes once the page redirects to the OAuth redirect URL.
 */
final class LoginWebViewClient extends WebViewClient {
	private final VkotakteLoginActivity activity;

	LoginWebViewClient(VkotakteLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.handleUrl(url);
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.handleUrl(url);
	}
}
