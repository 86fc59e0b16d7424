package com.lannomex.p2pcoreback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannomex.global.App;
import com.lannomex.p2p.P2PListener;
import com.lannomex.p2p.SettingListener;
import com.p2p.core.P2PHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** AP-mode Wi-Fi setup (WifiApmodeSetActivity2): the credentials over UDP to camera 3000003. */
@RunWith(RobolectricTestRunner.class)
public class UDPHanderTest {

    @After
    public void tearDown() {
        UDPHander.getInstance(App.application).kill();
    }

    private static void await(List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.size());
    }

    @Test
    public void apModeWifiBringsTheCameraOnline() throws Exception {
        P2PHandler.getInstance().p2pInit(App.application, new P2PListener(), new SettingListener());
        final List<Bundle> acks = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                acks.add(msg.getData());
            }
        };
        final byte[] data = "LANNOMEX_SETWIFI\n3000003\nHome\nhomepass\n2".getBytes(StandardCharsets.UTF_8);
        final UDPHander udp = UDPHander.getInstance(App.application);
        udp.startListener(25143, new UDPHander.OnListenerPortListener() {
            @Override
            public void onSuccess() {
                udp.setHandler(handler);
                udp.send(data, 25143, "127.0.0.13", "3000003");
            }
        });
        await(acks);
        assertEquals("3000003", acks.get(0).getString("deviceId"));
        assertEquals(0, acks.get(0).getInt("result"));

        final List<Intent> states = new ArrayList<>();
        App.application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent);
            }
        }, new IntentFilter("com.lannomex.GET_FRIENDS_STATE"), Context.RECEIVER_NOT_EXPORTED);
        P2PHandler.getInstance().getFriendStatus(new String[]{"3000003"});
        await(states);
        assertArrayEquals(new String[]{"3000003"}, states.get(0).getStringArrayExtra("contacts"));
        assertArrayEquals(new int[]{1}, states.get(0).getIntArrayExtra("status"));
    }
}
