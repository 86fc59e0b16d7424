/*
 * Stand-in for the cameras the P2P SDK talks to (no device is available): the simulated cameras
 * of the devices file and their LAN side.
 *
 * Devices file: stubs/devices.properties, or the file the system property p2p.devices names.
 * One line a camera, "<id>=<password>,<online 1|0>,<sub type>,<loopback address>", and "wifi=" the
 * comma list of the Wi-Fi networks the cameras see. An optional fifth field is the camera's firmware
 * version (none: it cannot be updated), and "firmware=" the newest firmware there is. A camera's IP flag is the last number of its
 * address. P2PHandler.p2pInit reads the file again for a new app (Application), so each app start
 * finds the cameras as the file describes them.
 *
 * UDP (loopback only): a search responder on port 8899 (bound to the system property
 * lannomex.search.address, the wildcard address when that is unset or the broadcast address)
 * answers "LANNOMEX_SEARCH" with "LANNOMEX_DEVICE <id>" from the own address of each camera that is
 * online, or whose access point ("MEYE_<id>") the phone is on; each
 * camera listens on <its address>:25143 for "LANNOMEX_SETWIFI\n<id>\n<ssid>\n<pwd>\n<type>" and, for
 * its own id, takes the Wi-Fi, goes online and answers "LANNOMEX_SETWIFI_ACK <id> 0".
 */
package com.p2p.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class SimCamera {
    static volatile Map<String, SimCamera> cameras;
    static volatile String[] wifiNetworks = new String[0];
    private static boolean listening;

    final String id;
    volatile String password;
    final int subType;
    final String address;
    volatile boolean online;
    // Remembered settings.
    volatile int defence;
    volatile int imageReverse;
    volatile int zoom;
    volatile int lamp;
    volatile int pan;
    volatile int tilt;
    volatile String wifiSsid = "";
    volatile String wifiPassword = "";
    volatile int wifiType;
    volatile String customCmd;
    volatile int videoFormat;
    volatile int recordType;
    volatile int motion = 1;
    volatile int buzzer;
    volatile String alarmEmail = "";
    // The camera's clock: one that was never set counts from 2000-01-01 00:00 UTC.
    volatile long clockOffset = 946684800000L - System.currentTimeMillis();
    // Sensors paired in each of the 8 defence-area groups.
    final int[] defenceAreas = new int[8];
    // The firmware version; null for a camera that cannot be updated.
    volatile String firmware;
    static volatile String latestFirmware;
    final int[] presets = new int[6];
    int viewers;

    SimCamera(String id, String spec) {
        String[] f = spec.split(",");
        this.id = id;
        password = f[0].trim();
        online = "1".equals(f[1].trim());
        subType = Integer.parseInt(f[2].trim());
        address = f[3].trim();
        firmware = f.length > 4 ? f[4].trim() : null;
    }

    String ipFlag() {
        return address.substring(address.lastIndexOf('.') + 1);
    }

    /** The camera addressed by its id or by its IP flag, or null. */
    static SimCamera find(String idOrFlag) {
        for (SimCamera c : all()) {
            if (c.id.equals(idOrFlag) || c.ipFlag().equals(idOrFlag)) {
                return c;
            }
        }
        return null;
    }

    static synchronized Iterable<SimCamera> all() {
        if (cameras == null) {
            load();
        }
        return cameras.values();
    }

    /** (Re)reads the devices file and starts the UDP responders once. */
    static synchronized void load() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("p2p.devices", "stubs/devices.properties"))) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("P2P SDK stand-in: no devices file", e);
        }
        Map<String, SimCamera> m = new LinkedHashMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.equals("wifi")) {
                wifiNetworks = p.getProperty(key).split(",");
            } else if (key.equals("firmware")) {
                latestFirmware = p.getProperty(key).trim();
            } else {
                m.put(key, new SimCamera(key, p.getProperty(key)));
            }
        }
        for (SimCamera c : m.values()) {
            if (c.online && wifiNetworks.length > 0) {
                c.wifiSsid = wifiNetworks[0].trim();
            }
        }
        cameras = m;
        if (!listening) {
            listening = true;
            startSearchResponder();
            for (SimCamera c : m.values()) {
                c.startApListener();
            }
        }
    }

    private static void startSearchResponder() {
        String searchAddress = System.getProperty("lannomex.search.address", "255.255.255.255");
        daemon("LAN search responder", () -> {
            try (DatagramSocket s = new DatagramSocket(null)) {
                s.setReuseAddress(true);
                s.bind(searchAddress.equals("255.255.255.255") ? new InetSocketAddress(8899)
                        : new InetSocketAddress(InetAddress.getByName(searchAddress), 8899));
                byte[] buf = new byte[512];
                while (true) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    s.receive(in);
                    if (!"LANNOMEX_SEARCH".equals(text(in))) {
                        continue;
                    }
                    for (SimCamera c : all()) {
                        if (!c.online && !("MEYE_" + c.id).equals(phoneSsid())) {
                            continue;
                        }
                        try (DatagramSocket out = new DatagramSocket(0, InetAddress.getByName(c.address))) {
                            byte[] b = ("LANNOMEX_DEVICE " + c.id).getBytes(StandardCharsets.UTF_8);
                            out.send(new DatagramPacket(b, b.length, in.getSocketAddress()));
                        }
                    }
                }
            }
        });
    }

    /** The Wi-Fi network the phone is on (quotes removed), or null. */
    private static String phoneSsid() {
        Context app = P2PHandler.getInstance().app;
        WifiInfo info = app == null ? null : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    private void startApListener() {
        daemon("AP listener " + id, () -> {
            try (DatagramSocket s = new DatagramSocket(null)) {
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName(address), 25143));
                byte[] buf = new byte[1024];
                while (true) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    s.receive(in);
                    String[] f = text(in).split("\n");
                    // The current camera of this id (the devices file may have been read again).
                    SimCamera c = cameras.get(id);
                    if (f.length < 5 || !f[0].equals("LANNOMEX_SETWIFI") || !f[1].equals(id) || c == null) {
                        continue;
                    }
                    c.wifiSsid = f[2];
                    c.wifiPassword = f[3];
                    c.wifiType = Integer.parseInt(f[4].trim());
                    c.online = true;
                    byte[] b = ("LANNOMEX_SETWIFI_ACK " + id + " 0").getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(b, b.length, in.getSocketAddress()));
                }
            }
        });
    }

    interface IoTask {
        void run() throws IOException;
    }

    private static void daemon(String name, IoTask task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                System.err.println("P2P SDK stand-in: " + name + " stopped: " + e);
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private static String text(DatagramPacket p) {
        return new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
    }

    /** The Wi-Fi networks this camera sees: its own first, then the others of the file. */
    List<String> wifiList() {
        List<String> l = new ArrayList<>();
        if (!wifiSsid.isEmpty()) {
            l.add(wifiSsid);
        }
        for (String n : wifiNetworks) {
            if (!n.trim().isEmpty() && !l.contains(n.trim())) {
                l.add(n.trim());
            }
        }
        return l;
    }
}
