/*
 * Obtains a device location from two sources sharing the lastLocation field: a one-off IP
 * geolocation request answered by IpLocationCallback, and Google Play services fused location.
 * requestLocation starts both, onConnected takes the last known fix and asks for updates, and the
 * first onLocationChanged stores its fix and shuts the client down. A fused fix replaces an
 * IP-based one, but an IP reply never replaces an existing fix; getLocation returns null until a
 * source answers.
 */
package com.fenvatec.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.http.async.JsonRequest;

public final class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener
{
    /**
     * Package-private so IpLocationCallback can fill it.
     */
    Location lastLocation;

    private final Context context;
    private final GoogleApiClient apiClient;

    public LocationProvider(Context context)
    {
        this.context = context;

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public final void requestLocation()
    {
        if (lastLocation == null)
        {
            // Skipped once any location exists; the base URL comes from the
            // fenvatec.iplocation.url system property when set.
            JsonRequest.get(System.getProperty("fenvatec.iplocation.url", "http://ip-api.com") + "/json").send(new IpLocationCallback(this));
        }

        if (!apiClient.isConnected() && !apiClient.isConnecting())
        {
            apiClient.connect();
        }
    }

    public final Location getLocation()
    {
        return lastLocation;
    }

    @Override
    public final void onConnected(Bundle bundle)
    {
        Log.d("LocationService", "onConnected");

        boolean isFineAllowed = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Without fine-location permission nothing is read or requested and the client stays
        // connected.
        if (isFineAllowed)
        {
            Location fused = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (fused != null)
                lastLocation = fused;

            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            request.setFastestInterval(5000);

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.d("LocationService", "onConnectionFailed");
    }

    @Override
    public final void onConnectionSuspended(int i)
    {
        Log.d("LocationService", "onConnectionSuspended");
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        Log.d("LocationService", "onLocationChanged");

        // Unsubscribing and disconnecting here makes the updates one-shot; a later requestLocation
        // connects again.
        lastLocation = location;

        if (apiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }
}
