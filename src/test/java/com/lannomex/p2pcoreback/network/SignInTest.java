package com.lannomex.p2pcoreback.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lannomex.db.Contact;
import com.lannomex.global.App;
import com.lannomex.network.GetDeviceListRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** Sign-in and device-list sync as LoginActivity runs them, and the server failover. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = CloudServer.start(0);
        System.setProperty("lannomex.servers", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    private LoginResult login(String user, String pwd) {
        return NetManager.createLoginResult(NetManager.getInstance(App.application).login(user, pwd));
    }

    /** The device list as GetDeviceListRequest hands it to its callback; null on an error. */
    private List<Contact> devices(LoginResult account) throws InterruptedException {
        final List<List<Contact>> got = new ArrayList<>();
        final int[] error = {0};
        new GetDeviceListRequest().execute(account.contactId, account.sessionId, new GetDeviceListRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                error[0] = errorCode;
            }

            @Override
            public void onSuccess(List<Contact> devices) {
                got.add(devices);
            }
        });
        for (int i = 0; i < 200 && got.isEmpty() && error[0] == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.isEmpty() ? null : got.get(0);
    }

    @Test
    public void signInAndSyncDevices() throws Exception {
        LoginResult account = login("user@example.com", "123456");
        assertEquals("0", account.error_code);
        assertEquals("0123456", account.contactId);
        Long.parseLong(account.rCode1);

        List<Contact> list = devices(account);
        assertNotNull(list);
        assertEquals(2, list.size());
        Contact front = list.get(list.get(0).contactId.equals("3000001") ? 0 : 1);
        assertEquals("3000001", front.contactId);
        assertEquals("Front door", front.contactName);
        // stored encrypted on the server, decrypted on the way in
        assertEquals("cam12345", front.contactPassword);

        // a new account has no devices (13): an empty list
        {
            RegisterResult reg = NetManager.createRegisterResult(
                    NetManager.getInstance(App.application).register("new@example.com", "abc123", "abc123"));
            assertEquals("0", reg.error_code);
            LoginResult fresh = login(reg.contactId, "abc123");
            assertEquals(0, devices(fresh).size());
        }
        assertEquals("3", login("user@example.com", "wrong").error_code);
        assertEquals(0, NetManager.getInstance(App.application).exit_application(account.contactId, account.sessionId));
    }

    @Test
    public void failedServerAnswers998ThenTheNextServerAnswers() {
        login("user@example.com", "123456");
        System.setProperty("lannomex.servers", "http://127.0.0.1:1/," + server.baseUrl());
        assertEquals("998", login("user@example.com", "123456").error_code);
        assertEquals("0", login("user@example.com", "123456").error_code);
        // every server down: 998 per server, then 999
        System.setProperty("lannomex.servers", "http://127.0.0.1:1/");
        assertEquals("998", login("user@example.com", "123456").error_code);
        assertEquals("999", login("user@example.com", "123456").error_code);
    }
}
