/*
 * Drives the add-device and modify-device screens through Robolectric against the test cloud
 * server, which is seeded with the signed-in account. Each result is checked in three places: the
 * local device list (FList), the tiles of the running MainActivity, and the server's device map.
 * setUp starts the server and signs in before it launches MainActivity, because signIn fills FList
 * from the server and the grid is built from FList. Uploads and tile updates happen in the
 * background, so they are awaited with waitFor, which keeps idling the main looper until the check
 * passes or about ten seconds have passed.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.launch;
import static com.lannomex.AppTestSupport.nextStarted;
import static com.lannomex.AppTestSupport.tile;
import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.p2p.core.P2PHandler;
import com.lannomex.db.DataManager;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Store;

/** Adding a device from the add tile and changing one from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Device map of the seed account in the server store, keyed by device id. It is read after
     * each save to see whether the upload has arrived.
     */
    private Map<String, Store.Device> serverDevices;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn();
        // This holds the map object itself, so later reads see entries the server adds to it. It
        // can only be taken after start() has created this test's server.
        serverDevices = AppTestSupport.server.store.accounts.get(AppTestSupport.USER).devices;
        controller = launch(MainActivity.class);
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the request worker and the server are stopped.
        controller.pause().stop().destroy();
        AppTestSupport.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The form the server is expected to keep a device password in: HTTPEncrypt keyed with the
     * account id. Server passwords are compared against this value, never against the plain text.
     */
    private static String encrypted(String pwd) {
        return P2PHandler.getInstance().HTTPEncrypt(AppTestSupport.USER, pwd, 32);
    }

    @Test
    public void addedDeviceIsSavedAndReachesTheServer() throws Exception {
        // The add tile is found by its label. Clicking it starts the next screen, and the test
        // takes that intent from nextStarted and opens AddDeviceFirstActivity with it.
        tile(main, App.application.getString(R.string.add_device)).performClick();
        Intent next = nextStarted(main);
        AddDeviceFirstActivity first = launch(AddDeviceFirstActivity.class, next).get();
        // Pressing add while the id field is empty must stop on the input_device_id toast and not
        // move on.
        first.findViewById(R.id.text_button_add).performClick();
        assertEquals(App.application.getString(R.string.input_device_id), ShadowToast.getTextOfLatestToast());

        type(first, R.id.edit_device_id, "3000003");
        type(first, R.id.edit_device_pwd, "cam12345");
        first.findViewById(R.id.text_button_add).performClick();
        // With an id and a password, the first screen finishes and hands over to
        // AddDeviceActivity. That intent is taken from the first screen's own started activities,
        // not from main's.
        assertTrue(first.isFinishing());
        AddDeviceActivity add = launch(AddDeviceActivity.class, nextStarted(first)).get();
        type(add, R.id.edit_device_name, "Porch");
        add.findViewById(R.id.text_button_save).performClick();
        assertTrue(add.isFinishing());

        // FList is reloaded so the lookups check the device after a fresh load, not an object left
        // over from the save.
        FList.reloadData();
        assertEquals("Porch", FList.getInstance().isContact("3000003").contactName);
        assertEquals("cam12345", FList.getInstance().isContact("3000003").contactPassword);
        // The tile and the upload both arrive asynchronously, so each one is awaited separately.
        waitFor(() -> tile(main, "Porch") != null);
        waitFor(() -> serverDevices.containsKey("3000003"));
        assertEquals(encrypted("cam12345"), serverDevices.get("3000003").password);

        // a device already in the list is refused
        add = launch(AddDeviceActivity.class, new Intent(App.application, AddDeviceActivity.class)
                .putExtra("contactId", "3000001")).get();
        // Device 3000001 is in the seeded list, so saving it again through the contactId extra
        // must show device_already_exists and keep the screen open.
        add.findViewById(R.id.text_button_save).performClick();
        assertEquals(App.application.getString(R.string.device_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void modifiedNameAndPasswordAreSavedAndSynced() throws Exception {
        // A long press opens the popup held in pWindow, and text_modify starts AddDeviceActivity
        // for the existing device.
        tile(main, "Front door").performLongClick();
        main.pWindow.getContentView().findViewById(R.id.text_modify).performClick();
        AddDeviceActivity modify = launch(AddDeviceActivity.class, nextStarted(main)).get();
        // In modify mode the id field is locked and the name field starts with the current name.
        assertFalse(modify.findViewById(R.id.edit_device_id).isEnabled());
        assertEquals("Front door", ((EditText) modify.findViewById(R.id.edit_device_name)).getText().toString());
        type(modify, R.id.edit_device_name, "Door 2");
        type(modify, R.id.edit_device_pwd, "newpass1");
        modify.findViewById(R.id.text_button_save).performClick();
        assertTrue(modify.isFinishing());

        waitFor(() -> tile(main, "Door 2") != null);
        // The rename replaces the tile rather than adding a second one, so the old name must be
        // gone.
        assertNull(tile(main, "Front door"));
        FList.reloadData();
        assertEquals("newpass1", FList.getInstance().isContact("3000001").contactPassword);
        // The server's name and password catch up separately. The last wait also needs the stored
        // request queue to be empty, so passing means no upload for this change is still pending.
        waitFor(() -> serverDevices.get("3000001").name.equals("Door 2"));
        waitFor(() -> serverDevices.get("3000001").password.equals(encrypted("newpass1"))
                && DataManager.findRequestQueueAll(App.application).isEmpty());
    }
}
