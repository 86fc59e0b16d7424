package com.lannomex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannomex.p2pcoreback.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** A32: the version check finds a newer app, which downloads with progress. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private CloudServer server;
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void start() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("lannomex.servers", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newerVersionIsFoundAndDownloaded() throws Exception {
        new UpdateCheckVersionThread(handler).start();
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(18, messages.get(0).what);
        assertTrue(((String) messages.get(0).obj).contains("00.06.00.55"));

        messages.clear();
        UpdateManager.getInstance().downloadApk(handler, "APCam/apk", "APCam.apk");
        shadowOf(Looper.getMainLooper()).idle();
        Message last = messages.get(messages.size() - 1);
        assertEquals(18, last.what);
        assertEquals(17, messages.get(messages.size() - 2).what);
        assertEquals(100, messages.get(messages.size() - 2).arg1);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "APCam/apk/APCam.apk").length() > 0);
    }
}
