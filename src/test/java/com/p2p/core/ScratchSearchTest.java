package com.p2p.core;

import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.*;
import com.lannomex.global.App;
import com.lannomex.p2p.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchSearchTest {
    @Test
    public void search() throws Exception {
        System.setProperty("lannomex.search.address", "127.0.0.1");
        P2PHandler.getInstance().p2pInit(App.application, new P2PListener(), new SettingListener());
        IntentFilter f = new IntentFilter("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE");
        f.addAction("com.lannomex.LOCAL_DEVICE_SEARCH_END");
        f.addAction("com.lannomex.RET_GET_PLAYBACK_FILES");
        f.addAction("com.lannomex.PLAYBACK_CHANGE_STATE");
        f.addAction("com.lannomex.PLAYBACK_CHANGE_SEEK");
        f.addAction("com.lannomex.ACK_RET_SET_DEVICE_PASSWORD");
        App.application.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { System.out.println("GOT " + i.getAction() + " " + i.getExtras() + " flag " + FList.getInstance().getIpFlag(i.getStringExtra("contactId") + "")); }
        }, f, Context.RECEIVER_NOT_EXPORTED);
        FList.getInstance().searchLocalDevice();
        P2PHandler.getInstance().getRecordFiles("3000002", "cam12345");
        P2PHandler.getInstance().playbackStart("3000002", "cam12345", "x");
        for (int i = 0; i < 250; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        P2PHandler.getInstance().playbackStop();
        P2PHandler.getInstance().setDevicePassword("3000002", "cam12345", "newpass1");
        P2PHandler.getInstance().setDevicePassword("3000002", "cam12345", "newpass2");
        for (int i = 0; i < 50; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
    }
}
