/*
 * Feeds device alarms straight into P2PListener's callbacks and checks what follows. An accepted
 * alarm leaves a record stored under the active user, per-device and total unread counts that
 * survive a reload, a notification, a REFRESH_ALARM_RECORD broadcast and, when the setting allows,
 * a sound. setUp stores two contacts under account 0123456 and reloads FList; an alarm from a
 * device outside it leaves nothing.
 */
package com.lannomex.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lannomex.db.AccountPersist;
import com.lannomex.db.AlarmRecord;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.SPManager;
import com.lannomex.global.App;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Device alarms through P2PListener -> P2PConnect. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own listener.
     */
    private final P2PListener listener = new P2PListener();

    @Before
    public void devices() {
        // Set before the contacts are stored, since each contact's activeUser is taken from it,
        // and records() looks alarms up by the same number.
        AccountPersist.threeNum = "0123456";
        for (String id : new String[]{"3000001", "3000002"}) {
            Contact c = new Contact();
            c.contactId = id;
            c.contactName = id;
            c.contactPassword = "cam12345";
            c.activeUser = AccountPersist.threeNum;
            DataManager.insertContact(App.application, c);
        }
        // Reloading makes FList see the contacts just written to the database.
        FList.reloadData();
    }

    private List<AlarmRecord> records() {
        return DataManager.findAlarmRecordByActiveUser(App.application, "0123456");
    }

    @Test
    public void alarmIsRecordedCountedAndNotified() {
        // Two alarms come from 3000001 and one from 3000002; the last of them arrives through the
        // timed callback with type 6.
        listener.vAllarming("3000001", 1, true, 2, 3, false);
        listener.vAllarming("3000002", 2, true, 2, 3, false);
        listener.vAllarmingWitghTime("3000001", 6, 0, 4, 5, 0, "", "", "", "", 0);

        List<AlarmRecord> records = records();
        // The records come back in arrival order, as the device check on index 1 confirms, and the
        // index checks below rely on that order.
        assertEquals(3, records.size());
        // group and item only for types 1 and 6 with the extern alarm supported
        assertEquals(2, records.get(0).group);
        assertEquals(3, records.get(0).item);
        // The second alarm is type 2, so its group and item are stored as -1.
        assertEquals(-1, records.get(1).group);
        assertEquals(-1, records.get(1).item);
        assertEquals(4, records.get(2).group);
        assertEquals("3000002", records.get(1).deviceId);
        // 3000001 sent two of the three alarms, hence its count of 2 and a total of 3.
        assertEquals(2, FList.getInstance().isContact("3000001").messageCount);
        assertEquals(3, FList.getInstance().getUnreadAlarmCount());
        // the count is saved too
        FList.reloadData();
        assertEquals(3, FList.getInstance().getUnreadAlarmCount());
        NotificationManager nm = (NotificationManager) App.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per alarm, three in all.
        assertEquals(3, shadowOf(nm).size());
        assertTrue(shadowOf(App.application).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lannomex.REFRESH_ALARM_RECORD".equals(i.getAction())));
    }

    @Test
    public void alarmSoundPlaysOnceAndOnlyWhenItIsOn() {
        final int[] played = new int[1];
        // Counts each MediaPlayer creation as one play of the alarm sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0]++);
        // notification and sound on (as at first): one sound
        listener.vAllarming("3000001", 1, true, 0, 0, false);
        assertEquals(1, played[0]);
        // sound off, notification still on: none
        SPManager.getInstance().putIsAlarmSound(App.application, false);
        listener.vAllarming("3000001", 1, true, 0, 0, false);
        assertEquals(1, played[0]);
    }

    @Test
    public void maskedAndUnknownDevicesAreSkipped() {
        // 3000002 is masked and 3999999 belongs to no stored contact, so neither leaves a record,
        // a count or a notification.
        SPManager.getInstance().putAlarmMaskIDs(App.application, Arrays.asList("3000002"));
        listener.vAllarming("3000002", 1, true, 0, 0, false);
        listener.vAllarming("3999999", 1, true, 0, 0, false);
        assertEquals(0, records().size());
        assertEquals(0, FList.getInstance().getUnreadAlarmCount());
        NotificationManager nm = (NotificationManager) App.application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        // An unmasked, known device still records, so the mask does not stop alarms as a whole.
        listener.vAllarming("3000001", 1, true, 0, 0, false);
        assertEquals(1, records().size());
    }
}
