/*
 * Runs the LAN search against the loopback address and checks the IP flag that FList records for
 * each device that answers. It also checks how a contact's visitor ID changes from its ID to that
 * flag once it is found on the local network. The search ends with the LOCAL_DEVICE_SEARCH_END
 * broadcast, which the test polls for while running the main looper.
 */
package com.lannomex.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.p2p.core.P2PHandler;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.global.App;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LAN search: answering devices get their IP flag, which calls then use as the visitor ID. */
@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
    /**
     * Scans every broadcast sent so far, not just the latest one.
     */
    private static boolean sent(String action) {
        for (Intent i : shadowOf(App.application).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchRecordsIpFlags() throws Exception {
        // Set before the SDK is initialised and the search starts.
        System.setProperty("lannomex.search.address", "127.0.0.1");
        P2PHandler.getInstance().p2pInit(App.application, new P2PListener(), new SettingListener());
        AccountPersist.threeNum = "0123456";
        Contact c = new Contact();
        c.contactId = "3000001";
        c.contactName = "Front door";
        c.contactPassword = "cam12345";
        // Cleared first so that no earlier flag counts; before any search, the visitor ID is the
        // contact ID.
        FList.getInstance().clearDeviceIpFlag();
        FList.getInstance().synchinoizedDevice(Arrays.asList(c));
        assertEquals("3000001", c.getVisitorID());

        FList.getInstance().searchLocalDevice();
        // At most 100 rounds of 50 ms; the assertions below run even if the end broadcast never
        // arrives.
        for (int i = 0; i < 100 && !sent("com.lannomex.LOCAL_DEVICE_SEARCH_END"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sent("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE"));
        assertEquals(11, FList.getInstance().getIpFlag("3000001"));
        assertEquals(12, FList.getInstance().getIpFlag("3000002"));
        // the offline camera does not answer
        assertEquals(-1, FList.getInstance().getIpFlag("3000003"));
        assertTrue(c.isLocalArea());
        // Once found locally, the contact's visitor ID becomes its IP flag, 11.
        assertEquals("11", c.getVisitorID());
    }
}
