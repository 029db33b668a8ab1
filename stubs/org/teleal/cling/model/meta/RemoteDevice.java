// Stand-in for Cling, the UPnP library (see README): a device found on the network.
package org.teleal.cling.model.meta;

public class RemoteDevice {

    private final RemoteDeviceIdentity identity;
    private final DeviceDetails details;

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public RemoteDeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
