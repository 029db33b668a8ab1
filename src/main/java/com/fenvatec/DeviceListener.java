package com.fenvatec;

/**
 * Told by UpnpDeviceFinder when a UPnP device appears on the network or leaves it. Called on the
 * finder's thread, not the main one.
 */
public interface DeviceListener {
	void onDeviceAdded(String udn);

	void onDeviceRemoved(String udn);
}
