/*
 * Turns an IP-geolocation JSON reply into a Location on the shared LocationProvider, but only
 * while it has no location, so a fix already stored is never replaced by this callback.
 */
package com.fenvatec.support;

import android.location.Location;

import com.http.async.JsonCallback;

import org.json.JSONObject;

final class IpLocationCallback extends JsonCallback
{
    private LocationProvider provider;

    IpLocationCallback(LocationProvider provider)
    {
        this.provider = provider;
    }

    @Override
    protected final void onResult(JSONObject result)
    {
        if (result != null && provider.lastLocation == null)
        {
            String lat = result.optString("lat", null);
            String lng = result.optString("lon", null);

            if (lat != null && lng != null)
            {
                provider.lastLocation = new Location((String) null);
                // Both fields must be numeric strings; parseDouble throws NumberFormatException
                // otherwise.
                provider.lastLocation.setLatitude(Double.parseDouble(lat));
                provider.lastLocation.setLongitude(Double.parseDouble(lng));
            }
        }
    }
}
