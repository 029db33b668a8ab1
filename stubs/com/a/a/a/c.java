// Stand-in for a VK sign-in library's OAuth helper (see README), an obfuscated class that the VK
// login screen calls: it builds the authorize URL and reads the token from the redirect URL.
package com.a.a.a;

import android.net.Uri;

public final class c {

    /** The OAuth redirect URL: the login page sends the browser here when it is done. */
    public static final String a = "https://oauth.vk.com/blank.html";

    private c() {
    }

    /** The permission scope the app asks for. */
    public static String a() {
        return "audio,video,offline";
    }

    /** The OAuth authorize URL for the app and scope, answering with a token in the fragment. */
    public static String a(String appId, String scope) {
        return Uri.parse("https://oauth.vk.com/authorize").buildUpon()
                .appendQueryParameter("client_id", appId)
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("redirect_uri", a)
                .appendQueryParameter("display", "mobile")
                .appendQueryParameter("response_type", "token")
                .build().toString();
    }

    /** {access_token, user_id} read from the redirect URL's fragment (null where missing). */
    public static String[] a(String url) {
        String fragment = Uri.parse(url).getEncodedFragment();
        String[] auth = new String[2];
        for (String pair : fragment == null ? new String[0] : fragment.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            if (key.equals("access_token")) {
                auth[0] = value;
            } else if (key.equals("user_id")) {
                auth[1] = value;
            }
        }
        return auth;
    }
}
