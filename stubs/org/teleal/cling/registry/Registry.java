// Stand-in for Cling, the UPnP library (see README): the devices known on the network. The
// control point's search adds those that answer; a test adds and removes devices as they would
// appear on and leave the network.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

public class Registry {

    private final Map<UDN, RemoteDevice> devices = new LinkedHashMap<UDN, RemoteDevice>();
    private final List<RegistryListener> listeners = new ArrayList<RegistryListener>();

    public synchronized void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public synchronized Collection<RemoteDevice> getRemoteDevices() {
        return new ArrayList<RemoteDevice>(devices.values());
    }

    /** The device with this UDN, or null; this registry holds root devices only. */
    public synchronized RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
        return devices.get(udn);
    }

    /** Adds a device and tells the listeners; a device already known is kept as it is. */
    public void addDevice(RemoteDevice device) {
        List<RegistryListener> told;
        synchronized (this) {
            if (devices.containsKey(device.getIdentity().getUdn())) {
                return;
            }
            devices.put(device.getIdentity().getUdn(), device);
            told = new ArrayList<RegistryListener>(listeners);
        }
        for (RegistryListener listener : told) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public boolean removeDevice(RemoteDevice device) {
        List<RegistryListener> told;
        synchronized (this) {
            if (devices.remove(device.getIdentity().getUdn()) == null) {
                return false;
            }
            told = new ArrayList<RegistryListener>(listeners);
        }
        for (RegistryListener listener : told) {
            listener.remoteDeviceRemoved(this, device);
        }
        return true;
    }
}
