// Stand-in for Google Play services' Nearby AdvertisingOptions (see README).
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {

    private final Strategy strategy;

    public AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
