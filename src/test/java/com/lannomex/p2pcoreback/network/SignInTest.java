package com.lannomex.p2pcoreback.network;

import static org.junit.Assert.assertEquals;

import com.lannomex.global.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

/** The server failover of the account requests (OldNet under NetManager). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String DOWN = "http://127.0.0.1:1/";
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = CloudServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String login() {
        return NetManager.createLoginResult(NetManager.getInstance(App.application).login("user@example.com", "123456")).error_code;
    }

    @Test
    public void failedServerAnswers998ThenTheNextServerAnswers() {
        // every server down: 998 per server, then 999 (from whichever server answered last)
        System.setProperty("lannomex.servers", DOWN);
        String code = login();
        for (int i = 0; i < 3 && !code.equals("999"); i++) {
            code = login();
        }
        assertEquals("999", code);
        assertEquals("998", login());
        assertEquals("999", login());

        System.setProperty("lannomex.servers", DOWN + "," + server.baseUrl());
        assertEquals("998", login());
        assertEquals("0", login());

        // one server again for the other tests, signing in again on 998 as LoginActivity does
        System.setProperty("lannomex.servers", server.baseUrl());
        do {
            code = login();
        } while (code.equals("998"));
        assertEquals("0", code);
    }
}
