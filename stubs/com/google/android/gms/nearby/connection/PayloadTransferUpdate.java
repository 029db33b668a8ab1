// Stand-in for Google Play services' Nearby PayloadTransferUpdate (see README).
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {

    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;

    private final int status;

    public PayloadTransferUpdate(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
