package com.fenvatec;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

/**
 * Finds UPnP devices on the network through Cling's Android service, which it binds until
 * shutdown. Listeners hear of each device found (also those known when the service binds) and of
 * each one that leaves.
 */
public class UpnpDeviceFinder {
	private final List<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();
	private volatile AndroidUpnpService upnpService;

	private final RegistryListener registryListener = new RegistryListener() {
		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			for (DeviceListener listener : listeners)
				listener.onDeviceAdded(device.getIdentity().getUdn().getIdentifierString());
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			for (DeviceListener listener : listeners)
				listener.onDeviceRemoved(device.getIdentity().getUdn().getIdentifierString());
		}
	};

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			Registry registry = upnpService.getRegistry();
			registry.addListener(registryListener);
			for (RemoteDevice device : registry.getRemoteDevices())
				registryListener.remoteDeviceAdded(registry, device);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			upnpService = null;
		}
	};

	public UpnpDeviceFinder(Context context) {
		context.bindService(new Intent(context, AndroidUpnpServiceImpl.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	public void addListener(DeviceListener listener) {
		listeners.add(listener);
	}

	/** The devices found so far; none until the service is bound. */
	public List<RemoteDevice> getDevices() {
		AndroidUpnpService service = upnpService;
		if (service == null)
			return new ArrayList<RemoteDevice>();
		return new ArrayList<RemoteDevice>(service.getRegistry().getRemoteDevices());
	}

	/** The device's friendly name, or the udn itself when no such device is known. */
	public String getDeviceName(String udn) {
		AndroidUpnpService service = upnpService;
		RemoteDevice device = service == null ? null
				: service.getRegistry().getRemoteDevice(new UDN(udn), true);
		return device == null ? udn : device.getDetails().getFriendlyName();
	}

	/** Sends a search to the network; the devices that answer reach the listeners. */
	public void search() {
		AndroidUpnpService service = upnpService;
		if (service != null)
			service.getControlPoint().search();
	}

	public void shutdown(Context context) {
		AndroidUpnpService service = upnpService;
		if (service != null)
			service.getRegistry().removeListener(registryListener);
		upnpService = null;
		context.unbindService(connection);
	}
}
