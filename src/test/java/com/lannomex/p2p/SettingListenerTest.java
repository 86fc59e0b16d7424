package com.lannomex.p2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lannomex.global.App;
import com.p2p.core.P2PHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The password check of a device (MainActivity's long press) against the simulated camera 3000001. */
@RunWith(RobolectricTestRunner.class)
public class SettingListenerTest {
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        P2PHandler.getInstance().p2pInit(App.application, new P2PListener(), new SettingListener());
        App.application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.lannomex.ACK_RET_CHECK_PASSWORD"), Context.RECEIVER_NOT_EXPORTED);
    }

    private Intent awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        return received.remove(0);
    }

    @Test
    public void rightPasswordIsDone() throws Exception {
        P2PHandler.getInstance().checkPassword("3000001", "cam12345");
        Intent answer = awaitAnswer();
        assertEquals(9997, answer.getIntExtra("result", -1));
        assertEquals("3000001", answer.getStringExtra("contactId"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Addressed by its IP flag, as Contact.getVisitorID gives it for a device on the LAN.
        P2PHandler.getInstance().checkPassword("11", "wrong");
        Intent answer = awaitAnswer();
        assertEquals(9999, answer.getIntExtra("result", -1));
        assertEquals("11", answer.getStringExtra("contactId"));
    }
}
