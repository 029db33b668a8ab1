package com.fenvatec;

import org.junit.After;
import org.junit.Before;

/**
 * The start (README) with the device AggregateSettingsActivity needs: Play services installed, two
 * Wi-Fi networks in range and a device nearby that accepts; prints what that device received.
 * mvn -q test -Dtest=AggregateLauncher -Dactivity=AggregateSettingsActivity -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AggregateLauncher extends Launcher {

    private AggregateSettingsActivityTest.Peer peer;

    @Before
    public void nearbyDevice() {
        peer = AggregateSettingsActivityTest.device(AggregateSettingsActivityTest.Peer.ACCEPT);
    }

    @After
    public void received() {
        System.out.println("== the nearby device received: " + peer.received);
    }
}
