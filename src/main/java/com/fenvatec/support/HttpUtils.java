/*
 * Performs HTTP GETs through one shared pooled client with 10-second connect and read timeouts,
 * treating any status other than 200 as no result. openStream returns the live body stream for the
 * caller to close, while fetchText reads the body into a string and can serve it from a per-Uri
 * cache with a lifetime set by the request; fetchJson decodes that text with Gson. Failed requests
 * give null rather than an exception.
 */
package com.fenvatec.support;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtils
{
    private static DefaultHttpClient mHttpClient;
    private static Gson gson = new Gson();
    /**
     * Keyed by the request's Uri; an entry stays until a later lookup finds it expired and removes
     * it.
     */
    private static Map<Uri, CacheEntry> responseCache = Collections.synchronizedMap(new HashMap<Uri, CacheEntry>());

    static
    {
        HttpParams httpParams = new BasicHttpParams();

        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

        mHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
    }

    public static InputStream openStream(UriRequest request)
    {
        HttpEntity entity = executeGet(request);

        if (entity == null)
        {
            return null;
        }
        else
        {
            InputStream input = null;

            try
            {
                input = entity.getContent();
            }
            catch (IOException ignore)
            {
                // If the content cannot be opened, the entity is consumed so its connection goes
                // back to the pool, and null is returned.
                EntityUtils.consumeQuietly(entity);
            }

            return input;
        }
    }

    public static <T> T fetchJson(UriRequest uri, Class<T> expectedType)
    {
        String text = HttpUtils.fetchText(uri, "utf-8");
        // Always decodes as UTF-8; a failed fetch yields null without calling Gson.
        return text == null ? null : gson.fromJson(text, expectedType);
    }

    public static String fetchText(UriRequest uri, String charset)
    {
        String text;

        CacheEntry cached = responseCache.get(uri.uri);

        // Example: cacheFor(60) stores a ttl of 60000 ms, so a hit needs fewer than 60000 ms since
        // the entry was stored; anything older is removed and fetched again.
        if (cached != null && System.currentTimeMillis() - cached.time < cached.ttl)
        {
            text = cached.text;
        }
        else
        {
            responseCache.remove(uri.uri);

            HttpEntity entity = executeGet(uri);

            if (entity == null)
            {
                text = null;
            }
            else
            {
                try
                {
                    text = EntityUtils.toString(entity, charset);

                    if (text != null)
                    {
                        // Encoding and decoding with the same charset leaves the text unchanged
                        // except that characters the charset cannot encode are replaced.
                        byte[] ba = text.getBytes(charset);
                        text = new String(ba, charset);
                    }

                    if (uri.cacheSeconds > 0)
                    {
                        // The seconds-to-milliseconds product is computed in int, so cacheSeconds
                        // above 2147483 overflows before widening to long.
                        CacheEntry cacheObj = new CacheEntry(System.currentTimeMillis(), uri.cacheSeconds * 1000, text);
                        responseCache.put(uri.uri, cacheObj);
                    }
                }
                catch (IOException e)
                {
                    text = null;
                }
            }
        }

        return text;
    }

    public static String fetchText(UriRequest uri)
    {
        return fetchText(uri, "utf-8");
    }

    private static HttpEntity executeGet(UriRequest uri)
    { // If entity is not null then content is not closed
        HttpGet httpGet = new HttpGet(uri.toString());
        HttpEntity entity = null;

        try
        {
            HttpResponse response = mHttpClient.execute(httpGet);
            int status = response.getStatusLine().getStatusCode();

            // Non-200 bodies are consumed so the pooled connection is released; only a 200 entity
            // is handed back, still open.
            if (status != HttpStatus.SC_OK)
            {
                EntityUtils.consume(response.getEntity());
            }
            else
            {
                entity = response.getEntity();
            }
        }
        catch (IOException e)
        {
            Log.d("Http", "Cannot perform request", e);
        }

        return entity;
    }

    static final class CacheEntry
    {
        final long time;
        final long ttl;
        final String text;

        CacheEntry(long time, long ttl, String text)
        {
            this.time = time;
            this.ttl = ttl;
            this.text = text;
        }
    }
}
