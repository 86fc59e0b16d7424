/*
 * Covers the device list of a signed-in MainActivity, which shows the seeded devices "Front door"
 * (3000001) and "Garden" (3000002): pull-to-refresh, back handling, the long-press popup, a tap on
 * a tile, and the side menu. Each action is followed by checks on local state (FList contacts, the
 * active account), on the server store, and on the next screen, toast or dialog. Tests set up
 * conditions by changing the live Contact objects in FList directly. Several tests finish or
 * destroy the activity, so tearDown checks before it destroys the controller.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.clickDialog;
import static com.lannomex.AppTestSupport.dialog;
import static com.lannomex.AppTestSupport.launch;
import static com.lannomex.AppTestSupport.nextStarted;
import static com.lannomex.AppTestSupport.tile;
import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.device.settings.DeviceSettingActivity;
import com.lannomex.device.settings.ModifyNpcPasswordActivity;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Store;

/** The device list and its menus. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AppTestSupport.signIn();
        controller = launch(MainActivity.class);
        main = controller.get();
    }

    @After
    public void tearDown() {
        // Tests such as sign-out or quit may already have ended the activity; destroying it twice
        // is avoided.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        AppTestSupport.stop();
    }

    private static String text(int id) {
        return App.application.getString(id);
    }

    /**
     * Returns the Contact object FList holds, not a copy made here, so field writes on it are seen
     * by the grid and by the app's checks.
     */
    private static Contact device(String id) {
        return FList.getInstance().isContact(id);
    }

    /**
     * Class name of the next started screen of this app, or null when none was started.
     */
    private String nextScreen() {
        Intent next = nextStarted(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Long-presses the device's tile and picks an entry of its menu. */
    private void longPressMenu(String name, int entry) {
        // The popup's entries live in pWindow's content view, not in the activity. Idling
        // afterwards runs the work the click posted.
        tile(main, name).performLongClick();
        main.pWindow.getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the side menu and picks an entry once the menu has closed. */
    private void sideMenu(int entry) {
        // The entry is clicked while the menu is still open. Idling one second of looper time then
        // runs whatever the menu posts with a delay.
        main.findViewById(R.id.image_button_menu).performClick();
        main.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Store.Account serverAccount() {
        return AppTestSupport.server.store.accounts.get(AppTestSupport.USER);
    }

    @Test
    public void pullToRefreshUpdatesOnlineStates() throws Exception {
        // Waiting for the end-of-search broadcast means the reset below happens after the local
        // device search has finished.
        waitFor(() -> shadowOf(App.application).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lannomex.LOCAL_DEVICE_SEARCH_END".equals(i.getAction())));
        // out of the LAN and with stale states, the tiles say offline
        FList.getInstance().clearDeviceIpFlag();
        device("3000001").onLineState = 0;
        device("3000002").onLineState = 0;
        main.mAdapter.notifyDataSetChanged();
        assertEquals(text(R.string.offline), ((TextView) tile(main, "Front door").findViewById(R.id.text_state)).getText());

        // Sets the spinner and calls onRefresh as a swipe would. The refresh is over when the
        // spinner stops, and by then both devices must be online again.
        main.swipeRefreshLayout.setRefreshing(true);
        main.onRefresh();
        waitFor(() -> !main.swipeRefreshLayout.isRefreshing());
        assertEquals(1, device("3000001").onLineState);
        assertEquals(1, device("3000002").onLineState);
        assertEquals(text(R.string.online), ((TextView) tile(main, "Front door").findViewById(R.id.text_state)).getText());
    }

    @Test
    public void backTwiceLeavesForTheHomeScreen() {
        // The first back press only warns. The second one starts a HOME intent, and the loop skips
        // any other started intents to find it.
        main.onBackPressed();
        assertEquals(text(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        Intent home;
        do {
            home = shadowOf(main).getNextStartedActivity();
        } while (home != null && !home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home != null);
    }

    @Test
    public void sessionIdErrorSignsOut() throws Exception {
        // signed in elsewhere: the server's session changed
        AppTestSupport.server.store.newSession(serverAccount());
        // The server session changed after sign-in, so the delete request is refused for its
        // session id. The app then signs out, and the device stays on the server.
        longPressMenu("Garden", R.id.text_delete);
        clickDialog(DialogAction.POSITIVE);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(text(R.string.session_id_error), ShadowToast.getTextOfLatestToast());
        assertNull(AccountPersist.getInstance().getActiveAccountInfo(main));
        assertTrue(serverAccount().devices.containsKey("3000002"));
    }

    @Test
    public void deleteRemovesTheDeviceOnServerListAndMedia() throws Exception {
        // Media is kept under /sdcard/APCam/<account id>/<device id>, and deleting the device must
        // remove that folder along with the file placed in it.
        File media = new File("/sdcard/APCam/" + AppTestSupport.USER + "/3000002");
        media.mkdirs();
        assertTrue(new File(media, "shot.jpg").createNewFile());
        longPressMenu("Garden", R.id.text_delete);
        // The confirmation dialog names the device id being deleted.
        assertTrue(dialog().getContentView().getText().toString().contains("3000002"));
        clickDialog(DialogAction.POSITIVE);
        waitFor(() -> device("3000002") == null);
        assertFalse(serverAccount().devices.containsKey("3000002"));
        assertFalse(media.exists());
        assertNull(tile(main, "Garden"));
        // The device must still be absent after FList reloads, so the deletion was stored and not
        // only removed from memory.
        FList.reloadData();
        assertNull(device("3000002"));
    }

    @Test
    public void settingsOpenAfterThePasswordCheckAndShowDeviceInfo() throws Exception {
        // A wrong password in the list makes the settings check fail with error_device_pwd, and no
        // screen opens. After the correct password is restored, the same menu entry opens
        // DeviceSettingActivity.
        device("3000001").contactPassword = "wrongpwd1";
        longPressMenu("Front door", R.id.text_setting);
        waitFor(() -> text(R.string.error_device_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(main));

        device("3000001").contactPassword = "cam12345";
        longPressMenu("Front door", R.id.text_setting);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(DeviceSettingActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<DeviceSettingActivity> settings = launch(DeviceSettingActivity.class, next[0]);
        settings.get().findViewById(R.id.text_device_info).performClick();
        waitFor(() -> dialog().getTitleView().getText().toString().equals(text(R.string.device_info)));
        // The device information dialog lists 4 rows.
        assertEquals(4, dialog().getRecyclerView().getAdapter().getItemCount());
        settings.pause().stop().destroy();
    }

    @Test
    public void easyDevicePasswordIsOfferedForChangeAndTheChangeReachesServer() throws Exception {
        // the camera and the list hold an easy password: a tap on the tile offers to change it
        P2PHandler.getInstance().setDevicePassword("3000001", "cam12345", "12345678");
        // Waiting for the acknowledgement broadcast means the camera now holds 12345678. The
        // list's copy is then set to the same value.
        waitFor(() -> shadowOf(App.application).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lannomex.ACK_RET_SET_DEVICE_PASSWORD".equals(i.getAction())));
        device("3000001").contactPassword = "12345678";
        waitFor(() -> device("3000001").onLineState == 1);
        // Once the device is online, tapping a tile whose password is easy offers to change it
        // instead of opening the device.
        tile(main, "Front door").performClick();
        assertEquals(text(R.string.warn_password_easy), dialog().getContentView().getText().toString());
        clickDialog(DialogAction.POSITIVE);
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(main)) != null);
        assertEquals(ModifyNpcPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        ModifyNpcPasswordActivity modify = launch(ModifyNpcPasswordActivity.class, next[0]).get();
        ((EditText) modify.findViewById(R.id.edit_new_pwd)).setText("12345678");
        ((EditText) modify.findViewById(R.id.edit_confirm_pwd)).setText("12345678");
        // The change screen refuses the same easy password with the same warning, and stays open.
        modify.findViewById(R.id.text_button_save).performClick();
        assertEquals(text(R.string.warn_password_easy), ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.edit_new_pwd)).setText("newpass99");
        ((EditText) modify.findViewById(R.id.edit_confirm_pwd)).setText("newpass99");
        // An accepted password finishes the screen, updates the Contact in memory, and is uploaded
        // to the server in its HTTPEncrypt form, with nothing left in the request queue.
        modify.findViewById(R.id.text_button_save).performClick();
        waitFor(modify::isFinishing);
        assertEquals(text(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass99", device("3000001").contactPassword);
        waitFor(() -> DataManager.findRequestQueueAll(App.application).isEmpty() && serverAccount().devices.get("3000001")
                .password.equals(P2PHandler.getInstance().HTTPEncrypt(AppTestSupport.USER, "newpass99", 32)));
    }

    @Test
    public void updateCheckFindsAndDownloadsTheNewVersion() throws Exception {
        // text_menu5 starts the update check. When a newer version is found, a dialog titled
        // update_online shows non-empty notes.
        sideMenu(R.id.text_menu5);
        waitFor(() -> dialog().getTitleView().getText().toString().equals(text(R.string.update_online)));
        TextView notes = (TextView) dialog().getCustomView().findViewById(R.id.textView);
        assertTrue(notes.getText().length() > 0);

        // Confirming downloads the package and then starts a VIEW intent. The loop ignores other
        // started screens until that one appears.
        clickDialog(DialogAction.POSITIVE);
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        // The installer intent has the package MIME type and a content URI that can be read. The
        // same file is also kept under the app's files directory.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // the package stays in the app's own files, handed to the installer by content URI
        assertEquals("content", install[0].getData().getScheme());
        assertTrue(main.getContentResolver().openInputStream(install[0].getData()).read() != -1);
        assertTrue(new File(main.getFilesDir(), "APCam/apk/APCam.apk").length() > 0);
    }

    @Test
    public void updateCheckSaysLatestOnlyWhenTheServerAnswered() throws Exception {
        // With this version value on the server, the check reports the latest version, and the
        // toast carries the value's middle field in parentheses.
        AppTestSupport.server.store.seed.setProperty("app.version", "54,00.06.00.54,This version");
        sideMenu(R.id.text_menu5);
        final MaterialDialog checking = dialog();
        waitFor(() -> !checking.isShowing());
        assertEquals(text(R.string.update_latest_version) + "(00.06.00.54)", ShadowToast.getTextOfLatestToast());

        // Toasts are cleared and the server is stopped, so the null check below shows that no
        // "latest version" toast is shown when no answer came.
        ShadowToast.reset();
        AppTestSupport.server.stop();
        sideMenu(R.id.text_menu5);
        final MaterialDialog again = dialog();
        waitFor(() -> !again.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutEndsTheSessionAndOpensLogin() throws Exception {
        // text_menu6 signs out: the screen finishes, LoginActivity opens, the active account is
        // cleared, and the server session is emptied in the background.
        sideMenu(R.id.text_menu6);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertNull(AccountPersist.getInstance().getActiveAccountInfo(main));
        waitFor(() -> serverAccount().sessionId.isEmpty());
    }

    @Test
    public void quitAsksFirst() {
        // text_menu7 asks before quitting, and declining leaves the activity running.
        sideMenu(R.id.text_menu7);
        MaterialDialog quit = dialog();
        assertEquals(text(R.string.sure_to_quit), quit.getContentView().getText().toString());
        clickDialog(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());

        sideMenu(R.id.text_menu7);
        // The SecurityManager turns System.exit into a SecurityException and records the status.
        // The exception is swallowed, and the previous manager is put back in finally. The test
        // expects exit status 0 and a finishing activity.
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickDialog(DialogAction.POSITIVE);
        } catch (SecurityException exited) {
            // the exit, kept from ending the test run
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exit[0]);
        assertTrue(main.isFinishing());
    }
}
