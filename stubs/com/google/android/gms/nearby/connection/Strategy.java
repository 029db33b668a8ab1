// Stand-in for Google Play services' Nearby Strategy (see README): discovery finds only the
// devices that advertise with the same strategy.
package com.google.android.gms.nearby.connection;

public final class Strategy {

    public static final Strategy P2P_CLUSTER = new Strategy();

    private Strategy() {
    }
}
