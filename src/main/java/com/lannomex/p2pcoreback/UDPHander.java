package com.lannomex.p2pcoreback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * UDP link to a device in AP mode: listens on a port and sends packets from it. Each
 * "LANNOMEX_SETWIFI_ACK <deviceId> <result>" reply goes to the set Handler as a Message whose data
 * holds int "result" and String "deviceId".
 */
public class UDPHander {
    private static final String TAG = "UDPHander";
    private static UDPHander manager;

    private volatile DatagramSocket socket;
    private volatile Handler handler;

    public interface OnListenerPortListener {
        void onSuccess();
    }

    public static synchronized UDPHander getInstance(Context context) {
        if (manager == null) {
            manager = new UDPHander();
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Binds the port (shared, on every address) on a thread of its own, calls onSuccess there and
     * then reads the replies until StopListen.
     */
    public void startListener(final int port, final OnListenerPortListener listener) {
        new Thread() {
            public void run() {
                DatagramSocket s;
                try {
                    s = new DatagramSocket(null);
                    s.setReuseAddress(true);
                    s.bind(new InetSocketAddress(port));
                } catch (IOException e) {
                    Log.e(TAG, "listen " + port + ": " + e);
                    return;
                }
                synchronized (UDPHander.this) {
                    StopListen();
                    socket = s;
                }
                listener.onSuccess();
                byte[] buf = new byte[256];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    String[] reply = new String(packet.getData(), 0, packet.getLength()).trim().split(" ");
                    if (reply.length == 3 && reply[0].equals("LANNOMEX_SETWIFI_ACK") && handler != null) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("deviceId", reply[1]);
                        b.putInt("result", Integer.parseInt(reply[2]));
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends data from the listening socket to ip:port (off the calling thread).
     */
    public void send(final byte[] data, final int port, final String ip, String deviceId) {
        final DatagramSocket s = socket;
        new Thread() {
            public void run() {
                try {
                    s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                } catch (IOException e) {
                    Log.e(TAG, "send to " + ip + ": " + e);
                }
            }
        }.start();
    }

    public synchronized void StopListen() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Stops listening and drops this instance and its Handler.
     */
    public void kill() {
        StopListen();
        handler = null;
        synchronized (UDPHander.class) {
            if (manager == this) {
                manager = null;
            }
        }
    }
}
