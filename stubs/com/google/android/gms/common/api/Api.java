// Stand-in for Google Play services' Api (see README): names a service a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {

    public Api(String name) {
    }
}
