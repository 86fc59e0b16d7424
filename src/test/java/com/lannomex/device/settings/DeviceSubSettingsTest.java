/*
 * Drives each device sub-setting screen the way a user reaches it. setUp starts the P2P SDK and
 * builds a fresh contact, open launches DeviceSettingActivity with that contact and clicks one
 * bar, and next checks and builds the activity that click started. The camera answers on another
 * thread, so every step that needs an answer polls with await, running the main looper until a
 * view, field or toast matches. Most tests then open the same screen anew to show that the camera
 * kept the change, rather than the screen merely displaying it.
 */
package com.lannomex.device.settings;

import static com.lannomex.AppTestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.lannomex.R;
import com.lannomex.XSetWifiActivity;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.p2p.P2PListener;
import com.lannomex.p2p.SettingListener;
import com.p2p.core.P2PHandler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The device sub-settings, each opened from DeviceSettingActivity's bar as a user does, against the
 * simulated camera 3000001 (fresh for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSubSettingsTest {
    /**
     * Built fresh in setUp, and open passes this same object to every screen of a test, so a field
     * set here reaches the next open.
     */
    private Contact contact;

    @Before
    public void setUp() {
        // Initialised before any screen opens, registering a P2PListener and a SettingListener
        // with the SDK that the sub-settings talk to the camera through.
        P2PHandler.getInstance().p2pInit(App.application, new P2PListener(), new SettingListener());
        // no saved devices (this test's database is new): the screens keep the contact they are given
        FList.reloadData();
        // The password must match the camera's for reads to succeed;
        // securityChangesTheDevicePassword shows that a wrong one yields error_device_pwd.
        contact = new Contact();
        contact.contactId = "3000001";
        contact.contactName = "Front door";
        contact.contactPassword = "cam12345";
    }

    // DeviceSettingActivity started with the contact as the long-press menu does; its bar clicked.
    private <A extends Activity> A open(int bar, Class<A> cls) {
        // A new DeviceSettingActivity on each call, so a reopen in a test reads the camera afresh
        // instead of reusing an earlier screen.
        Intent intent = new Intent(App.application, DeviceSettingActivity.class);
        intent.putExtra("contact", contact);
        Activity settings = Robolectric.buildActivity(DeviceSettingActivity.class, intent).setup().get();
        // Under Robolectric the click does not create the target screen; the start is recorded as
        // an intent, which next picks up.
        settings.findViewById(bar).performClick();
        return next(settings, cls);
    }

    /**
     * Fails unless the screen started is cls, then builds it from that very intent so its extras,
     * such as the contact, arrive as the app sent them. If nothing was started, started is null
     * and the test fails with a NullPointerException.
     */
    private static <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    // The camera answers from the SDK's worker thread: run the main looper until the screen shows it.
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds, each advancing 100 ms of looper time and sleeping 10 ms of real
        // time, so the other thread has real time to post its answer.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never came true fails here instead
        // of passing silently.
        assertTrue(done.call());
    }

    private static Callable<Boolean> shows(Activity a, int id, String text) {
        // Compares the whole text, so a partial value keeps waiting.
        return () -> text.equals(((TextView) a.findViewById(id)).getText().toString());
    }

    private static Callable<Boolean> toast(int text) {
        // Compares with the most recent toast only, so a toast shown after the expected one hides
        // it.
        return () -> App.application.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    // Picks a row of the list of the dialog on top, as a tap does.
    private static void pick(int index) {
        RecyclerView list = dialog().getRecyclerView();
        // Measuring and laying out the list at 480 by 1600 binds its rows; a position with no
        // bound row has no view holder, and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @Test
    public void timeIsSetToThePhones() throws Exception {
        // bar1 opens the camera clock screen.
        TimeSetActivity time = open(R.id.bar1, TimeSetActivity.class);
        // A camera clock that was never set counts from 2000-01-01.
        await(() -> ((TextView) time.findViewById(R.id.text_time)).getText().toString().startsWith("2000-01-01"));
        // Sends the phone's current time to the camera.
        time.findViewById(R.id.text_button_set).performClick();
        // Only the date part is compared, since seconds pass between setting and reading back.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        await(toast(R.string.modify_success));
        assertTrue(((TextView) time.findViewById(R.id.text_time)).getText().toString().startsWith(today));
        // A newly opened screen must read the phone's date from the camera, which proves it was
        // stored there.
        TimeSetActivity again = open(R.id.bar1, TimeSetActivity.class);
        await(() -> ((TextView) again.findViewById(R.id.text_time)).getText().toString().startsWith(today));
    }

    @Test
    public void videoFormatIsReadAndSet() throws Exception {
        // bar2 opens the video format screen; the camera starts on PAL.
        VideoSetActivity video = open(R.id.bar2, VideoSetActivity.class);
        await(() -> ((RadioButton) video.findViewById(R.id.radio_pal)).isChecked());
        // Choosing NTSC sends the change; the reopened screen below must read NTSC back.
        video.findViewById(R.id.radio_ntsc).performClick();
        await(toast(R.string.modify_success));
        VideoSetActivity again = open(R.id.bar2, VideoSetActivity.class);
        await(() -> ((RadioButton) again.findViewById(R.id.radio_ntsc)).isChecked());
    }

    @Test
    public void recordTypeIsReadAndSet() throws Exception {
        // bar6 opens the recording screen; it starts on manual, and timer is chosen and then
        // confirmed by a reopened screen.
        RecordSetActivity record = open(R.id.bar6, RecordSetActivity.class);
        await(() -> ((RadioButton) record.findViewById(R.id.radio_manual)).isChecked());
        record.findViewById(R.id.radio_timer).performClick();
        await(toast(R.string.modify_success));
        RecordSetActivity again = open(R.id.bar6, RecordSetActivity.class);
        await(() -> ((RadioButton) again.findViewById(R.id.radio_timer)).isChecked());
    }

    @Test
    public void securityChangesTheDevicePassword() throws Exception {
        // The password change is two screens deep: the security screen's password bar starts
        // ModifyNpcPasswordActivity.
        SecuritySetActivity security = open(R.id.bar3, SecuritySetActivity.class);
        security.findViewById(R.id.bar_password).performClick();
        ModifyNpcPasswordActivity modify = next(security, ModifyNpcPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.edit_new_pwd)).setText("door2027");
        ((EditText) modify.findViewById(R.id.edit_confirm_pwd)).setText("door2027");
        // Both fields agree, and the test takes the screen finishing as the sign that the camera
        // accepted the new password.
        modify.findViewById(R.id.text_button_save).performClick();
        await(modify::isFinishing);
        // The camera now refuses the old password and takes the new one (Robolectric hands the
        // extras over unserialized, so the screen changed this very contact).
        contact.contactPassword = "cam12345";
        open(R.id.bar1, TimeSetActivity.class);
        await(toast(R.string.error_device_pwd));
        contact.contactPassword = "door2027";
        TimeSetActivity time = open(R.id.bar1, TimeSetActivity.class);
        // Any non-empty time shows that the read succeeded with the new password.
        await(() -> ((TextView) time.findViewById(R.id.text_time)).getText().length() > 0);
    }

    @Test
    public void wifiIsChosenAndSet() throws Exception {
        // bar4 opens the network screen, which first reads the connection type from the camera.
        NetSetActivity net = open(R.id.bar4, NetSetActivity.class);
        await(shows(net, R.id.text_net_type, "Wi-Fi"));
        WifiManager wifi = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
        // With the phone's own scan set to empty, the rows of the chooser come from the camera's
        // list.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        net.findViewById(R.id.bar_wifi).performClick();
        XSetWifiActivity setWifi = next(net, XSetWifiActivity.class);
        setWifi.findViewById(R.id.image_choose_wifi).performClick();
        // The camera's list: its own network (Home) first.
        await(() -> dialog().getRecyclerView() != null);
        // Row 1 is the second network, Neighbour, because Home heads the list.
        pick(1);
        assertEquals("Neighbour", ((TextView) setWifi.findViewById(R.id.text_ssid)).getText().toString());
        EditText pwd = (EditText) setWifi.findViewById(R.id.edit_pwd);
        // Five characters are refused with wifi_pwd_format_error.
        pwd.setText("short");
        setWifi.findViewById(R.id.text_button_next).performClick();
        await(toast(R.string.wifi_pwd_format_error));
        // the retry comes near the end of the first attempt's 60 s: only its own time counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        pwd.setText("neighbour-pass");
        setWifi.findViewById(R.id.text_button_next).performClick();
        await(setWifi::isFinishing);
        // Read after the screen finishes, so the success toast is the latest one.
        assertEquals(App.application.getString(R.string.set_wifi_success), ShadowToast.getTextOfLatestToast());
        // The camera is on the new network: it heads its list.
        net.findViewById(R.id.bar_wifi).performClick();
        next(net, XSetWifiActivity.class).findViewById(R.id.image_choose_wifi).performClick();
        await(() -> dialog().getRecyclerView() != null);
        MaterialSimpleListAdapter list = (MaterialSimpleListAdapter) dialog().getRecyclerView().getAdapter();
        // A row reads a network name, a colon and a number; after the change, Neighbour heads the
        // list.
        assertEquals("Neighbour:2", list.getItem(0).getContent().toString());
    }

    @Test
    public void alarmSwitchesAndEmailWithACustomFormat() throws Exception {
        // bar5 opens the alarm screen; its motion and buzzer fields hold the camera's answers, so
        // the test waits on them rather than on views.
        AlarmSetActivity alarm = open(R.id.bar5, AlarmSetActivity.class);
        await(() -> alarm.motion == 1);
        // One click on the buzzer switch, and the field reads 1 once the camera's answer arrives.
        alarm.findViewById(R.id.switch_buzzer).performClick();
        await(() -> alarm.buzzer == 1);
        // A format of the user's own, added in ModifyEmailCustomActivity.
        alarm.findViewById(R.id.bar_email_formats).performClick();
        ModifyEmailCustomActivity formats = next(alarm, ModifyEmailCustomActivity.class);
        formats.findViewById(R.id.btn_add).performClick();
        // The typed format is saved when the positive button is pressed, and getEmailFormats then
        // returns it first.
        dialog().getInputEditText().setText("@example.org");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("@example.org", SPManager.getInstance().getEmailFormats(formats)[0]);
        // It is offered after the built-in ones.
        ((EditText) alarm.findViewById(R.id.edit_email_name)).setText("door");
        alarm.findViewById(R.id.text_email_format).performClick();
        // Six entries are the five built-in formats plus the added one, which comes last, hence
        // pick(5).
        assertEquals(6, dialog().getItems().size());
        pick(5);
        // Saving sends the name followed by the chosen format as the address, which the screen
        // shows once the camera answers.
        alarm.findViewById(R.id.text_button_save).performClick();
        await(shows(alarm, R.id.text_email, "door@example.org"));
        // Removed again, it is no longer offered.
        RecyclerView rows = (RecyclerView) formats.findViewById(R.id.recyclerView);
        // The formats screen's list is laid out as in pick, so row 5 has a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        // Row 5 is the custom format; tapping its name opens a dialog, and the positive button
        // there removes the format.
        rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.text_name).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // With the last custom format gone, getEmailFormats gives null, not an empty array.
        assertNull(SPManager.getInstance().getEmailFormats(formats));
        alarm.findViewById(R.id.text_email_format).performClick();
        assertEquals(5, dialog().getItems().size());
        // The camera holds the buzzer and the e-mail.
        AlarmSetActivity again = open(R.id.bar5, AlarmSetActivity.class);
        await(shows(again, R.id.text_email, "door@example.org"));
        assertEquals(1, again.buzzer);
    }

    @Test
    public void defenceAreaPairsAndClears() throws Exception {
        // bar7 opens the defence areas; rows[2] is the third group, labelled Group 3.
        DefenceAreaActivity areas = open(R.id.bar7, DefenceAreaActivity.class);
        await(() -> areas.rows[2].getText().toString().equals("Group 3: 0 sensors"));
        areas.rows[2].performClick();
        // In the group's menu, pick(0) pairs a sensor, raising the count from 0 to 1, while
        // pick(1) later clears the group.
        pick(0);
        await(() -> areas.rows[2].getText().toString().equals("Group 3: 1 sensors"));
        // Group 4 also gets a sensor without waiting; the reopened screen and the last assertion
        // show that it reached the camera.
        areas.rows[3].performClick();
        pick(0);
        DefenceAreaActivity again = open(R.id.bar7, DefenceAreaActivity.class);
        await(() -> again.rows[2].getText().toString().equals("Group 3: 1 sensors"));
        again.rows[2].performClick();
        pick(1);
        await(() -> again.rows[2].getText().toString().equals("Group 3: 0 sensors"));
        // Clearing group 3 leaves group 4's sensor in place, so a clear acts on one group.
        assertEquals("Group 4: 1 sensors", again.rows[3].getText().toString());
    }

    @Test
    public void firmwareUpdateRunsToItsEnd() throws Exception {
        // bar9 opens the update screen, which reads the current and newest firmware versions from
        // the camera.
        DeviceUpdateActivity update = open(R.id.bar9, DeviceUpdateActivity.class);
        await(shows(update, R.id.text_new_version, "13.1.3.0"));
        assertEquals("13.1.2.20", ((TextView) update.findViewById(R.id.text_cur_version)).getText().toString());
        // Once the update succeeds, the current version shows the new one, and a reopened screen
        // shows update_latest_version in place of a newer version.
        update.findViewById(R.id.text_button_update).performClick();
        await(toast(R.string.update_success));
        assertEquals("13.1.3.0", ((TextView) update.findViewById(R.id.text_cur_version)).getText().toString());
        DeviceUpdateActivity again = open(R.id.bar9, DeviceUpdateActivity.class);
        await(shows(again, R.id.text_new_version, App.application.getString(R.string.update_latest_version)));
        assertEquals("13.1.3.0", ((TextView) again.findViewById(R.id.text_cur_version)).getText().toString());
    }
}
