// Stand-in for Cling, the UPnP library (see README): the identity of a device on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class RemoteDeviceIdentity {

    private final UDN udn;

    public RemoteDeviceIdentity(UDN udn) {
        this.udn = udn;
    }

    public UDN getUdn() {
        return udn;
    }
}
