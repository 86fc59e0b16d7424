/*
 * Walks the two ways of giving camera 3000003 a home network through its access point. The first
 * path goes from the add-device screen through WifiApmodeSetActivity and WifiApmodeSetActivity2.
 * The second starts at WifiApmodeSingleSetActivtiy with a contact built in the test. The phone's
 * SSID and DHCP gateway are set on the WifiManager shadow, so the app first sees the home network
 * and then the camera's access point. Both paths must end on SetWifiSuccessActivity, whose done
 * button goes back to MainActivity.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.launch;
import static com.lannomex.AppTestSupport.nextStarted;
import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannomex.db.Contact;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.p2p.SettingListener;
import com.lannomex.widget.ChooseEditView;
import com.lannomex.widget.WifiView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/** Giving the offline camera 3000003 the home Wi-Fi through its own access point. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * The screen still open, so that tearDown can destroy it if a test stops midway; it is null
     * once that screen has been closed.
     */
    private ActivityController<?> live;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn();
    }

    @After
    public void tearDown() {
        if (live != null) {
            live.pause().stop().destroy();
        }
        AppTestSupport.stop();
    }

    /** Puts the phone on the Wi-Fi, the gateway being the camera's address as on its access point. */
    private static void phoneOn(String ssid) {
        WifiManager wifi = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // A fixed gateway is written as DhcpInfo's packed int.
        dhcp.gateway = 127 | 13 << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The camera reported online before the screen waits for it (no dialog yet): nothing happens. */
    private static void cameraOnlineNews() {
        new SettingListener().vRetGetFriendStatus(1, new String[]{"3000003"}, new int[]{1}, new int[]{0});
        // Idling the main looper runs anything the listener posted now, before any screen starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Contact porch() {
        Contact c = new Contact();
        c.contactId = "3000003";
        c.contactName = "3000003";
        c.contactPassword = "cam12345";
        return c;
    }

    private void assertSuccessScreen(android.app.Activity from) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // Polls nextStarted for up to 20000 ms, keeping the intent in a one-slot array because the
        // lambda cannot assign a local.
        waitFor(20000, () -> (next[0] = nextStarted(from)) != null);
        assertEquals(SetWifiSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        live.pause().stop().destroy();
        // Clearing live after destroying the screen keeps tearDown from destroying it a second
        // time.
        live = null;
        SetWifiSuccessActivity success = launch(SetWifiSuccessActivity.class, next[0]).get();
        assertTrue(((TextView) success.findViewById(R.id.text_prompt)).getText().toString().contains("3000003"));
        success.findViewById(R.id.text_button_done).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(success).getComponent().getClassName());
    }

    @Test
    public void apModeSetupFromAddDeviceReachesTheSuccessScreen() throws Exception {
        AddDeviceFirstActivity first = launch(AddDeviceFirstActivity.class).get();
        ((EditText) first.findViewById(R.id.edit_device_id)).setText("3000003");
        ((EditText) first.findViewById(R.id.edit_device_pwd)).setText("cam12345");
        // With the ID and password filled in, the set-Wi-Fi button starts the next screen.
        first.findViewById(R.id.text_button_set_wifi).performClick();

        // The phone is put on Home before the network screen launches, and that screen must then
        // show Home as the SSID.
        phoneOn("Home");
        ActivityController<WifiApmodeSetActivity> choose = launch(WifiApmodeSetActivity.class, nextStarted(first));
        live = choose;
        waitFor(() -> "Home".equals(((TextView) choose.get().findViewById(R.id.text_ssid)).getText().toString()));
        ((EditText) choose.get().findViewById(R.id.edit_pwd)).setText("homepass");
        choose.get().findViewById(R.id.text_button_next).performClick();
        Intent next = nextStarted(choose.get());
        assertEquals("Home", next.getStringExtra("wifiSSID"));
        // The SSID and the type value 2 are passed on to the waiting screen.
        assertEquals(2, next.getIntExtra("wifiType", -1));
        choose.pause().stop().destroy();

        ActivityController<WifiApmodeSetActivity2> waiting = launch(WifiApmodeSetActivity2.class, next);
        live = waiting;
        assertEquals("123", waiting.get().getAPDeviceNumberID("abcd123"));
        cameraOnlineNews();
        // The phone is moved onto the camera's access point after the online status, and the
        // success screen must follow.
        phoneOn("MEYE_3000003");
        assertSuccessScreen(waiting.get());
        // the waiting animation stopped with its screen
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(WifiView.class.getName() + "$")));
        // After a reload, FList holds 3000003, so the setup also added the device.
        FList.reloadData();
        assertEquals("3000003", FList.getInstance().isContact("3000003").contactId);
    }

    @Test
    public void singleApModeSetupReachesTheSuccessScreen() throws Exception {
        // The scan results hold only Home, so it is position 0 in the drop list.
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        WifiManager wifi = (WifiManager) App.application.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(home));
        phoneOn("MEYE_3000003");
        ActivityController<WifiApmodeSingleSetActivtiy> single = launch(WifiApmodeSingleSetActivtiy.class,
                new Intent(App.application, WifiApmodeSingleSetActivtiy.class).putExtra("contact", porch()));
        live = single;
        ChooseEditView ssid = (ChooseEditView) single.get().findViewById(R.id.chooseEditView);
        // the drop button lists the networks the phone sees
        waitFor(() -> {
            ssid.getChildAt(1).performClick();
            return shadowOf(App.application).getLatestPopupWindow() != null;
        });
        ListView choices = (ListView) shadowOf(App.application).getLatestPopupWindow().getContentView();
        // Choosing row 0 must fill the SSID field with Home.
        choices.performItemClick(null, 0, 0);
        assertEquals("Home", ssid.getEditView().getText().toString());

        cameraOnlineNews();
        ((EditText) single.get().findViewById(R.id.edit_pwd)).setText("homepass");
        single.get().findViewById(R.id.text_button_next).performClick();
        assertSuccessScreen(single.get());
    }
}
