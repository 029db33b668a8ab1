// Stand-in for Google Play services' Nearby ConnectionInfo (see README); no member is called.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
}
