/*
 * Pairs a Uri with a cache lifetime in seconds that HttpUtils.fetchText reads; 0, the default,
 * turns caching off.
 */
package com.fenvatec.support;

import android.net.Uri;

public final class UriRequest
{
    public final Uri uri;
    int cacheSeconds;

    public UriRequest(Uri uri)
    {
        this.uri = uri;
    }

    public static UriRequest create(String uri, Object... params)
    {
        if (params.length == 0)
        {
            return new UriRequest(Uri.parse(uri));
        }
        else
        {
            Uri.Builder builder = Uri.parse(uri).buildUpon();

            // params alternate key and value, and pairs with a null value are dropped, e.g.
            // create(base, "q", "x", "n", null) appends only q=x. An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < params.length; i += 2)
                if (params[i + 1] != null)
                    builder.appendQueryParameter("" + params[i], "" + params[i + 1]);

            return new UriRequest(builder.build());
        }
    }

    public final UriRequest cacheFor(int seconds)
    {
        this.cacheSeconds = seconds;
        return this;
    }

    @Override
    public final String toString()
    {
        return uri.toString();
    }
}
