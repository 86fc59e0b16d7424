/*
 * Tests the live view and panorama screens, each reached by tapping a device tile once FList marks
 * the device online. setUp resets the P2PConnect state to NONE and opens MainActivity, and
 * tearDown destroys that screen and stops the app. The camera's own state (viewers, presets, tilt,
 * zoom, defence, lamp) is read by reflection through the static find method of
 * com.p2p.core.SimCamera. This lets each assertion check what the app's clicks changed on the
 * device side. The tests cover the live controls, a retry after a busy reject, closing on a wrong
 * password, and panorama auto mode and shape.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.SPManager;
import com.lannomex.db.SubTypeHelper;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.p2p.P2PConnect;
import com.lannomex.p2p.P2PListener;
import com.lannomex.p2p.PInterface;
import com.p2p.core.pano.PanoManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Live view and panorama view, opened by a tap on the device's tile, against the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn();
        // The state is set through a static method, so it is reset here before each test opens a
        // screen.
        P2PConnect.setState(P2PConnect.P2P_STATE_NONE);
        main = AppTestSupport.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        AppTestSupport.stop();
    }

    /** Taps the device's tile once the device list knows it online, and returns the screen it opens. */
    private Intent tapTile(final String id) throws Exception {
        // The tile is tapped only once the contact exists and its onLineState is 1, and FList's
        // order is taken to match the grid's adapter order.
        waitFor(() -> FList.getInstance().isContact(id) != null && FList.getInstance().isContact(id).onLineState == 1);
        final RecyclerView grid = (RecyclerView) main.get().findViewById(R.id.recyclerView);
        final int position = FList.getInstance().list().indexOf(FList.getInstance().isContact(id));
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppTestSupport.nextStarted(main.get());
    }

    /** A field of the simulated camera as ints (the SDK stand-in keeps its state package-private). */
    private static int[] camera(String id, String field) {
        try {
            // find and the field are not public, so both are opened with setAccessible; find is
            // static, which is why invoke is given a null target.
            Class<?> c = Class.forName("com.p2p.core.SimCamera");
            Method find = c.getDeclaredMethod("find", String.class);
            find.setAccessible(true);
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            Object v = f.get(find.invoke(null, id));
            // An int[] field is returned as it is and an Integer is wrapped in a one-element
            // array, so callers can always index the result; any other field type fails with a
            // ClassCastException.
            return v instanceof int[] ? (int[]) v : new int[]{(Integer) v};
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the test fails without callers having
            // to declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Shorthand for fields of device 3000001, the camera used by the live view test.
     */
    private static int[] ints(String field) {
        return camera("3000001", field);
    }

    private static void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
    }

    @Test
    public void liveViewCallsAndControlsTheCamera() throws Exception {
        // Permission 1 is stored as false before the screen opens, and the talk button check below
        // depends on it.
        SPManager.getInstance().putPermission(App.application, 1, false);
        Intent intent = tapTile("3000001");
        assertEquals(XMonitorActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<XMonitorActivity> live = AppTestSupport.launch(XMonitorActivity.class, intent);
        final XMonitorActivity a = live.get();
        // ready: the viewer count shows, the settings and defence buttons once the camera answers
        waitFor(() -> a.layout_defence.getVisibility() == View.VISIBLE && a.isSupportNewZoom);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, a.text_number.getVisibility());
        // The viewer label reads the string plus "1", which matches the camera's own viewer count
        // of 1 checked next.
        assertEquals(a.getString(R.string.g_monitor_number) + "1", a.text_number.getText().toString());
        assertEquals(1, ints("viewers")[0]);
        // without permission 1, muting and unmuting leaves the talk button hidden
        click(live, R.id.close_voice);
        click(live, R.id.close_voice);
        assertEquals(View.GONE, a.findViewById(R.id.button_say).getVisibility());

        // a preset stored by a long press is where the camera goes back to
        click(live, R.id.imgup);
        assertTrue(a.findViewById(R.id.preset2).performLongClick());
        assertEquals(a.getString(R.string.g_set_preset_success) + ":2", ShadowToast.getTextOfLatestToast());
        // Index 1 of the presets array is the entry for preset 2.
        waitFor(() -> ints("presets")[1] == 1);
        click(live, R.id.imgdown);
        click(live, R.id.imgdown);
        click(live, R.id.preset2);
        waitFor(() -> ints("tilt")[0] == 1);

        // zoom in twice from the camera's position 0
        click(live, R.id.tv_big);
        click(live, R.id.tv_big);
        // Two zoom-in clicks from position 0 should leave the camera's zoom at 2.
        waitFor(() -> ints("zoom")[0] == 2);

        // defence on, with the infrared lamp, then off again; the camera reports each change as an alarm (8, 9)
        click(live, R.id.change_defence_state);
        waitFor(() -> ints("defence")[0] == 1 && ints("lamp")[0] == 1);
        click(live, R.id.change_defence_state);
        // The user's alarm records must be exactly types 8 and 9 in stored order, and these two
        // account for the unread count of 2.
        waitFor(() -> ints("defence")[0] == 0 && DataManager.findAlarmRecordByActiveUser(App.application, AppTestSupport.USER)
                .stream().map(r -> r.alarmType).collect(Collectors.toList()).equals(Arrays.asList(8, 9)));
        assertEquals(2, FList.getInstance().getUnreadAlarmCount());

        // Hanging up finishes the screen, but the viewer count is waited on only after the
        // lifecycle has run down to destroy.
        click(live, R.id.hungup);
        assertTrue(a.isFinishing());
        live.pause().stop().destroy();
        waitFor(() -> ints("viewers")[0] == 0);

        // a call through PInterface leaves no device password in the log
        PInterface call = new PInterface(App.application);
        call.setContact(FList.getInstance().isContact("3000001"));
        call.call(2, 0);
        call.reject();
        waitFor(() -> ints("viewers")[0] == 0);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("cam12345")));
    }

    @Test
    public void busyRejectCallsAgainWrongPasswordCloses() throws Exception {
        final ActivityController<XMonitorActivity> live = AppTestSupport.launch(XMonitorActivity.class, tapTile("3000001"));
        final XMonitorActivity a = live.get();
        // The busy reject is injected only after the first call has reached READY.
        waitFor(() -> P2PConnect.getState() == P2PConnect.P2P_STATE_READY);
        // the SDK rejects the call as busy: the screen calls again and gets ready
        new P2PListener().vReject("3000001", 1, 0, 0);
        // The reject drops the state to NONE at once, before the screen calls again.
        assertEquals(P2PConnect.P2P_STATE_NONE, P2PConnect.getState());
        waitFor(() -> P2PConnect.getState() == P2PConnect.P2P_STATE_READY);
        // reconnect reaching 2 after a single reject shows that the screen retried.
        assertEquals(2, a.reconnect);
        assertFalse(a.isFinishing());
        live.pause().stop().destroy();

        // a wrong password is not retried: its reason shows and the screen closes
        Contact wrong = (Contact) a.getIntent().getSerializableExtra("contact");
        wrong.contactPassword = "wrong123";
        Intent intent = new Intent(App.application, XMonitorActivity.class).putExtra("contact", wrong);
        final XMonitorActivity b = AppTestSupport.launch(XMonitorActivity.class, intent).get();
        // A nonzero lastRejectTime shows that the reject for the wrong password has arrived.
        waitFor(() -> b.lastRejectTime != 0);
        // Advancing the main looper by 1500 ms runs the screen's delayed work, after which it must
        // be finishing and the latest toast must hold the incorrect-password text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(b.isFinishing());
        assertEquals(b.getString(R.string.pw_incrrect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panoramaCallsWhenTheSdkIsReadyAndChangesShape() throws Exception {
        SPManager.getInstance().putPermission(App.application, 1, false);
        // The tile for 3000002 is tapped only after its subtype reads 33, and it must then open
        // PanoramaActivity.
        waitFor(() -> SubTypeHelper.getInstance().getSubType(App.application, "3000002") == 33);
        Intent intent = tapTile("3000002");
        assertEquals(PanoramaActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PanoramaActivity> pano = AppTestSupport.launch(PanoramaActivity.class, intent);
        final PanoramaActivity a = pano.get();
        waitFor(() -> a.layout_defence.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(a.getString(R.string.g_monitor_number) + "1", a.text_number.getText().toString());
        click(pano, R.id.close_voice);
        click(pano, R.id.close_voice);
        assertEquals(View.GONE, a.findViewById(R.id.button_say).getVisibility());
        // Switching auto on and then off must leave no " auto" in PanoManager's description.
        a.changeUnityAuto(true);
        a.changeUnityAuto(false);
        assertFalse(PanoManager.getInstance().describe().contains(" auto"));

        // changeShape shows the shape chooser, and picking shape_3 must set PM_QUARTER and hide
        // the chooser again.
        click(pano, R.id.changeShape);
        assertEquals(View.VISIBLE, a.layout_shape_type.getVisibility());
        click(pano, R.id.shape_3);
        assertTrue(PanoManager.getInstance().describe().startsWith("PM_QUARTER"));
        assertEquals(View.GONE, a.layout_shape_type.getVisibility());

        click(pano, R.id.hungup);
        assertTrue(a.isFinishing());
        pano.pause().stop().destroy();
        // Device 3000002 is read through camera directly because ints covers only 3000001.
        waitFor(() -> camera("3000002", "viewers")[0] == 0);
    }
}
