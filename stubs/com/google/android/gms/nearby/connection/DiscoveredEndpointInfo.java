// Stand-in for Google Play services' Nearby DiscoveredEndpointInfo (see README); no member is
// called.
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {
}
