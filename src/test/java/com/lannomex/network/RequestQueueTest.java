/*
 * Signs in to a local cloud server, makes that account the active one and starts the request queue
 * worker. It then changes devices through FList, or by inserting a RequestQueue row directly. Each
 * test polls with waitFor until the app's queue table is empty and the server's device map shows
 * the change. A request therefore counts as done once the server has taken it and its row has left
 * the queue.
 */
package com.lannomex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.p2p.core.P2PHandler;
import com.lannomex.AppTestSupport;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.RequestQueue;
import com.lannomex.entity.Account;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.p2pcoreback.network.LoginResult;
import com.lannomex.p2pcoreback.network.NetManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.Store;

/** Device changes go to the server through the request queue until it takes them. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private CloudServer server;
    private Account account;
    /**
     * The server's own device map for the signed-in account, read directly to check what the queue
     * delivered.
     */
    private Map<String, Store.Device> serverDevices;

    @Before
    public void signIn() throws Exception {
        server = AppTestSupport.start();
        // A real login gives a session id that the server accepts; the retry test shows that the
        // queue sends with the active account's session.
        LoginResult r = NetManager.createLoginResult(NetManager.getInstance(App.application).login("0123456", "123456"));
        account = new Account();
        account.three_number = r.contactId;
        account.sessionId = r.sessionId;
        AccountPersist.getInstance().setActiveAccount(App.application, account);
        AccountPersist.threeNum = account.three_number;
        FList.reloadData();
        serverDevices = server.store.accounts.get("0123456").devices;
        // Started last, once the account and session are in place.
        RequestQueueManager.getInstance(App.application).startWorker();
    }

    @After
    public void stop() {
        AppTestSupport.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // 50 ms sleeps give the worker real time, and idling the main looper delivers whatever
            // it posted; at most 200 rounds, about 10 s.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean queueEmpty() {
        // Empty means every request has been taken off the queue; the tests pair this with a check
        // on the server.
        return DataManager.findRequestQueueAll(App.application).isEmpty();
    }

    private static Contact contact(String id, String name, String pwd) {
        Contact c = new Contact();
        c.contactId = id;
        c.contactName = name;
        c.contactPassword = pwd;
        return c;
    }

    private static String encrypted(String pwd) {
        // The expected stored password is computed with the same SDK call, so it can be compared
        // with the server's value as is.
        return P2PHandler.getInstance().HTTPEncrypt("0123456", pwd, 32);
    }

    @Test
    public void deviceAlreadyOnTheServerIsRenamedThenDeleted() throws Exception {
        // already on the server (15): the name and the password follow as two requests
        FList.getInstance().insert(contact("3000001", "Door 2", "newpass1"));
        // An empty queue means both requests were sent, so the password check can follow the name
        // check.
        waitFor(() -> queueEmpty() && serverDevices.get("3000001").name.equals("Door 2"));
        waitFor(() -> serverDevices.get("3000001").password.equals(encrypted("newpass1")));

        // A delete row inserted directly with operate set to 3; the device leaving the server's
        // map is what the test checks.
        RequestQueue delete = new RequestQueue();
        delete.deviceId = "3000001";
        delete.activeUser = "0123456";
        delete.operate = 3;
        RequestQueueManager.getInstance(App.application).insterRequestQueue(delete);
        waitFor(() -> queueEmpty() && !serverDevices.containsKey("3000001"));
    }

    @Test
    public void sessionErrorKeepsTheRequestForRetry() throws Exception {
        // A wrong session makes the server refuse, which the app reports with the SESSION_ID_ERROR
        // broadcast.
        account.sessionId = "bad";
        AccountPersist.getInstance().setActiveAccount(App.application, account);
        // Garden is loaded through synchinoizedDevice and then renamed through update, which
        // queues the request.
        FList.getInstance().synchinoizedDevice(java.util.Arrays.asList(contact("3000002", "Garden", "cam12345")));
        Contact garden = FList.getInstance().isContact("3000002");
        garden.contactName = "Yard";
        FList.getInstance().update(garden, true, false);
        waitFor(() -> shadowOf(App.application).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lannomex.SESSION_ID_ERROR".equals(i.getAction())));
        // The refused request stays in the queue, and the server still holds the old name.
        assertFalse(queueEmpty());
        assertEquals("Garden", serverDevices.get("3000002").name);

        // With the server's own session in place, the running worker retries the same row without
        // a new insert.
        account.sessionId = server.store.accounts.get("0123456").sessionId;
        AccountPersist.getInstance().setActiveAccount(App.application, account);
        waitFor(() -> queueEmpty() && serverDevices.get("3000002").name.equals("Yard"));
    }
}
