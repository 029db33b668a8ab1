// Stand-in for Cling, the UPnP library (see README): search() sends an SSDP M-SEARCH to the
// network, reads the description of each device that answers and registers it.
package org.teleal.cling.controlpoint;

import android.util.Log;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;

public class ControlPoint {

    private static final int MX = 3;

    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** Searches in the background; devices are registered as their answers come in. */
    public void search() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchNow();
            }
        }, "ssdp-search").start();
    }

    private void searchNow() {
        // The search target is upnp:rootdevice, whereas Cling's search() with no arguments asks
        // for ssdp:all.
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: upnp:rootdevice\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        // The SSDP group; the setting fenvatec.ssdp.address (host:port) points it at this machine.
        String[] group = System.getProperty("fenvatec.ssdp.address", "239.255.255.250:1900").split(":");
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length,
                    InetAddress.getByName(group[0]), Integer.parseInt(group[1])));
            // Answers are read for MX plus one seconds, 4 s here, and then the socket closes, so
            // later answers are lost; Cling keeps listening and also hears the announcements
            // devices send of their own, which this stub never receives.
            long end = System.currentTimeMillis() + (MX + 1) * 1000;
            byte[] buffer = new byte[4096];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String location = header(new String(answer.getData(), 0, answer.getLength(),
                        StandardCharsets.US_ASCII), "LOCATION");
                if (location != null) {
                    readDescription(location);
                }
            }
        } catch (Exception e) {
            Log.w("ControlPoint", "Search failed", e);
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Registers the root device of the description at location; a bad one is skipped. */
    private void readDescription(String location) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            Document description;
            try (InputStream in = connection.getInputStream()) {
                description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            // Only the first friendlyName and UDN in the description are kept, whereas Cling also
            // builds the embedded devices and services.
            String name = description.getElementsByTagName("friendlyName").item(0).getTextContent();
            String udn = description.getElementsByTagName("UDN").item(0).getTextContent();
            registry.addDevice(new RemoteDevice(new RemoteDeviceIdentity(UDN.valueOf(udn.trim())),
                    new DeviceDetails(name.trim())));
        } catch (Exception e) {
            Log.w("ControlPoint", "Cannot read the description at " + location, e);
        }
    }
}
