/*
 * Fetches a server-issued timestamp signed with SHA-1 over a fixed constant. syncTime derives a
 * device identifier, sends it with the current time, a signature and the caller's timestamp, then
 * parses a reply of the form timestamp|signature and accepts it only if the signature matches one
 * recomputed locally. A device without a usable identifier skips the request.
 */
package com.fenvatec.support;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Provides methods to synchronize time with server
 */
public final class TimeSync
{
    /**
     * The base URL comes from the fenvatec.time.url system property when set, with /time appended.
     */
    private final Uri timeUrl = Uri.parse(System.getProperty("fenvatec.time.url", "http://api.timeserver.example") + "/time");
    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    /**
     * Synchronizes time with the time server.
     *
     * @param timestamp Timestamp sent to the server; returned unchanged when no usable device id exists
     * @param context Android Application Context
     * @return Synchronized time
     * @throws Exception on a wrong status code or a wrong signature in the server response
     */
    public final long syncTime(long timestamp, Context context) throws Exception
    {
        String userId;

        {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null)
            {
                userId = tm.getDeviceId();

                userId = userId == null ? "" : userId;
            }
            else
            {
                userId = "";
            }

            // An empty id, or one containing 123456789, counts as unusable and makes syncTime
            // return the given timestamp with no request; a usable id gets the ANDROID_ID appended
            // after a dash when one exists.
            if (userId.isEmpty() || userId.contains("123456789"))
            {
                userId = null;
            }
            else
            {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                if (androidId != null && !androidId.isEmpty())
                {
                    userId += "-" + androidId;
                }
            }
        }

        if (userId != null)
        {
            long currentTime = System.currentTimeMillis();

            // The signature covers the id, the send time and the constant, joined by |, and is
            // hex-encoded SHA-1.
            String sign = sha1Hex(userId + "|" + currentTime + "|YOUR_SIGNING_SECRET");

            Uri altUri = timeUrl.buildUpon()
                    .appendQueryParameter("id", userId)
                    .appendQueryParameter("ts", "" + currentTime)
                    .appendQueryParameter("s", sign)
                    .appendQueryParameter("its", "" + timestamp)
                    .build();
            String uri = altUri.toString();

            HttpGet httpGet = new HttpGet(uri);
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine status = response.getStatusLine();

            if (status.getStatusCode() != HttpStatus.SC_OK)
            {
                // The body is consumed before throwing so the connection is released.
                response.getEntity().consumeContent();
                throw new Exception("Wrong status code: " + status.getStatusCode());
            }
            else
            {
                String answer = EntityUtils.toString(response.getEntity());
                // A reply without | makes elems[1] throw ArrayIndexOutOfBoundsException, and a
                // non-numeric first part makes parseLong throw NumberFormatException; the reply
                // signature is checked over the server's timestamp, not the one sent.
                String[] elems = answer.split("\\|");
                timestamp = Long.parseLong(elems[0]);
                String sign2 = sha1Hex(userId + "|" + timestamp + "|YOUR_SIGNING_SECRET");

                if (elems[1].equals(sign2))
                {
                    // OK
                }
                else
                {
                    throw new Exception("Wrong signature");
                }
            }
        }

        return timestamp;
    }

    private String sha1Hex(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.reset();
        md.update(data.getBytes("UTF-8"));
        byte[] mdbytes = md.digest();

        Formatter formatter = new Formatter();
        for (byte b : mdbytes)
        {
            // With a Byte argument %02x prints the unsigned value, so -1 becomes ff and the digest
            // yields 40 lowercase hex characters.
            formatter.format("%02x", b);
        }
        String ret = formatter.toString();
        formatter.close();

        return ret;
    }
}
