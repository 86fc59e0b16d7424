/*
 * Keeps an in-memory list of the signed-in account's devices that mirrors the DataManager
 * database. Alongside it is a map from device ID to the last byte of the LAN address each device
 * answered a search from. reloadData refills the list from the database. insert and update write
 * both the list and the database and queue a server change through RequestQueueManager;
 * updateWithoutNoSynchronized, synchinoizedDevice and delete change only local state. The list and
 * the map each have their own lock, because searchLocalDevice fills the map on its own thread and
 * SettingListener looks devices up from P2P callbacks.
 */
package com.lannomex.p2p;

import android.content.Intent;
import android.util.Log;

import com.p2p.core.P2PHandler;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.RequestQueue;
import com.lannomex.global.App;
import com.lannomex.network.RequestQueueManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account's devices (kept by DataManager) and the LAN IP flags of the devices that
 * answered the local search.
 */
public class FList {
    private static final String TAG = "FList";
    /**
     * UDP port the search probe is sent to.
     */
    private static final int SEARCH_PORT = 8899;
    /**
     * Search window in milliseconds; replies arriving after it are not read.
     */
    private static final int SEARCH_TIME = 1500;
    private static FList manager = new FList();
    /**
     * Locked on itself by the methods that change or scan it; list() and size() read it without
     * the lock.
     */
    private final List<Contact> lists = new ArrayList<Contact>();
    private final Map<String, Integer> ipFlags = new HashMap<String, Integer>();

    public static FList getInstance() {
        return manager;
    }

    /**
     * Reads the signed-in account's devices from the database.
     */
    public static void reloadData() {
        // The database is read before the lock is taken, so the list is locked only for the
        // clear-and-refill.
        List<Contact> datas = DataManager.findContactsByActiveUser(App.application, AccountPersist.threeNum);
        synchronized (manager.lists) {
            manager.lists.clear();
            manager.lists.addAll(datas);
        }
    }

    public List<Contact> list() {
        return lists;
    }

    public int size() {
        return lists.size();
    }

    /**
     * Linear scan under the lock that returns the first device with an equal contactId, or null
     * when none matches.
     */
    public Contact isContact(String contactId) {
        synchronized (lists) {
            for (Contact c : lists) {
                if (c.contactId.equals(contactId)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Saves a new device and queues adding it on the server.
     */
    public void insert(Contact contact) {
        // Stamps the current account before saving so findContactsByActiveUser returns this device
        // on the next reload.
        contact.activeUser = AccountPersist.threeNum;
        synchronized (lists) {
            // Added without a duplicate check, so inserting a known contactId twice leaves two
            // list entries.
            lists.add(contact);
        }
        DataManager.insertContact(App.application, contact);
        // Operation 0 queues adding the device on the server; update uses 1 for a name change and
        // 2 for a password change.
        queue(contact, 0);
    }

    /**
     * Saves a changed device and queues the name and/or password change for the server.
     */
    public void update(Contact contact, boolean syncName, boolean syncPwd) {
        updateWithoutNoSynchronized(contact);
        // When both flags are true, two separate queue entries are made, name first.
        if (syncName) {
            queue(contact, 1);
        }
        if (syncPwd) {
            queue(contact, 2);
        }
    }

    /**
     * Saves a changed device locally only.
     */
    public void updateWithoutNoSynchronized(Contact contact) {
        contact.activeUser = AccountPersist.threeNum;
        synchronized (lists) {
            for (int i = 0; i < lists.size(); i++) {
                // Replaces every entry with a matching contactId. When none matches, the list is
                // left as it was but the database update still runs.
                if (lists.get(i).contactId.equals(contact.contactId)) {
                    lists.set(i, contact);
                }
            }
        }
        DataManager.updateContact(App.application, contact);
    }

    /**
     * Saves the server's device list locally (no request goes back to the server).
     */
    public void synchinoizedDevice(List<Contact> devices) {
        // New IDs are added to the list and the database. Known devices take only the server's
        // name and password, so fields such as online state and message count are kept.
        for (Contact device : devices) {
            Contact contact = isContact(device.contactId);
            if (contact == null) {
                device.activeUser = AccountPersist.threeNum;
                synchronized (lists) {
                    lists.add(device);
                }
                DataManager.insertContact(App.application, device);
            } else {
                // Copies into the existing object instead of replacing it, so code already holding
                // that Contact sees the new values.
                contact.contactName = device.contactName;
                contact.contactPassword = device.contactPassword;
                updateWithoutNoSynchronized(contact);
            }
        }
    }

    /**
     * Removes a device locally (the caller has told the server).
     */
    public void delete(Contact contact, int position) {
        synchronized (lists) {
            // isContact takes the same lock again, which Java monitors allow. When no device
            // matches, remove(null) leaves the list unchanged while the database delete still
            // runs.
            Contact c = isContact(contact.contactId);
            lists.remove(c);
        }
        DataManager.deleteContact(App.application, AccountPersist.threeNum, contact.contactId);
    }

    private void queue(Contact contact, int operate) {
        RequestQueue queue = new RequestQueue();
        queue.deviceId = contact.contactId;
        queue.deviceName = contact.contactName;
        // Only a rename (operation 1) carries the name as deviceUser; adds and password changes
        // send an empty string, while name and password are copied for every operation.
        queue.deviceUser = operate == 1 ? contact.contactName : "";
        queue.devicePwd = contact.contactPassword;
        queue.deviceType = contact.contactType;
        queue.activeUser = AccountPersist.threeNum;
        queue.operate = operate;
        RequestQueueManager.getInstance(App.application).insterRequestQueue(queue);
    }

    public int getUnreadAlarmCount() {
        int count = 0;
        synchronized (lists) {
            for (Contact c : lists) {
                // Totals the unread alarm messages of all devices, e.g. counts 2, 0 and 3 give 5.
                count += c.messageCount;
            }
        }
        return count;
    }

    /**
     * The device's LAN IP flag (the last number of its address), -1 when it is not local.
     */
    public int getIpFlag(String contactId) {
        synchronized (ipFlags) {
            Integer flag = ipFlags.get(contactId);
            return flag == null ? -1 : flag;
        }
    }

    public void clearDeviceIpFlag() {
        synchronized (ipFlags) {
            ipFlags.clear();
        }
    }

    /**
     * Asks the P2P server for the online state of every device (answered to SettingListener).
     */
    public void updateOnlineState() {
        String[] ids;
        synchronized (lists) {
            // The IDs are copied under the lock so that the P2P call runs without holding it; with
            // no devices no request is sent.
            ids = new String[lists.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = lists.get(i).contactId;
            }
        }
        if (ids.length > 0) {
            P2PHandler.getInstance().getFriendStatus(ids);
        }
    }

    /**
     * Searches the LAN for devices: each answering device's IP flag is kept and broadcast, then
     * the end of the search.
     */
    public void searchLocalDevice() {
        // Each call starts a new thread, because the receive loop blocks for up to SEARCH_TIME;
        // overlapping searches write ipFlags through its lock.
        new Thread() {
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    byte[] data = "LANNOMEX_SEARCH".getBytes("UTF-8");
                    InetAddress address = InetAddress.getByName(
                            System.getProperty("lannomex.search.address", "255.255.255.255"));
                    socket.send(new DatagramPacket(data, data.length, address, SEARCH_PORT));
                    long end = System.currentTimeMillis() + SEARCH_TIME;
                    // One 256-byte buffer is reused for every reply; longer datagrams are cut to
                    // its size, and each reply is decoded only up to getLength.
                    byte[] buf = new byte[256];
                    while (System.currentTimeMillis() < end) {
                        // The timeout shrinks to the time left, so the loop ends near the
                        // deadline. Math.max keeps it at least 1 because a timeout of 0 means
                        // waiting forever.
                        socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        String reply = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        if (reply.startsWith("LANNOMEX_DEVICE ")) {
                            // A reply of "LANNOMEX_DEVICE 1234567" yields contactId "1234567";
                            // replies with any other prefix are ignored.
                            String contactId = reply.substring("LANNOMEX_DEVICE ".length()).trim();
                            byte[] ip = packet.getAddress().getAddress();
                            synchronized (ipFlags) {
                                // The & 0xff turns the signed last byte into 0..255, so a byte
                                // read as -56 is stored as 200.
                                ipFlags.put(contactId, ip[ip.length - 1] & 0xff);
                            }
                            Intent i = new Intent("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE");
                            i.putExtra("contactId", contactId);
                            App.application.sendBroadcast(i);
                        }
                    }
                } catch (Exception e) {
                    // Any socket or encoding failure ends the search early; the end broadcast
                    // below is still sent.
                    Log.e(TAG, "searchLocalDevice: " + e);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
                // Runs after the finally block on every path, including failures, so receivers
                // always learn the search is over.
                App.application.sendBroadcast(new Intent("com.lannomex.LOCAL_DEVICE_SEARCH_END"));
            }
        }.start();
    }
}
