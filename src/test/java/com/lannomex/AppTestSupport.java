package com.lannomex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.entity.Account;
import com.lannomex.global.App;
import com.lannomex.network.GetDeviceListRequest;
import com.lannomex.network.RequestQueueManager;
import com.lannomex.p2p.FList;
import com.lannomex.p2pcoreback.network.LoginResult;
import com.lannomex.p2pcoreback.network.NetManager;
import com.lannomex.service.MainService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/**
 * Shared set-up of the screen tests: the cloud stand-in, the seed account signed in, and waiting
 * for background answers. Call start() in @Before and stop() in @After.
 */
public final class AppTestSupport {
    public static final String USER = "0123456";
    public static final String EMAIL = "user@example.com";
    public static final String PASSWORD = "123456";

    /** The cloud stand-in of the running test (a fresh one each test, so its store starts as seeded). */
    public static CloudServer server;

    private AppTestSupport() {
    }

    /** Starts the cloud stand-in, points the app at it and clears what singletons kept from other tests. */
    public static CloudServer start() throws Exception {
        stop();
        server = CloudServer.start(0);
        System.setProperty("lannomex.servers", server.baseUrl());
        System.setProperty("lannomex.wx.server", server.baseUrl());
        System.setProperty("lannomex.search.address", "127.0.0.1");
        System.clearProperty("wx.installed");
        // OldNet keeps the server that answered last: let it fail over (998 / 999) to this one
        for (int i = 0; i < 3 && NetManager.getInstance(App.application)
                .doPost(new ArrayList<NameValuePair>(), "Users/GetAppVersion.ashx").optInt("error_code", -1) != 0; i++) {
            // each failure moves it to the next server
        }
        AccountPersist.threeNum = "";
        FList.getInstance().clearDeviceIpFlag();
        FList.reloadData();
        return server;
    }

    public static void stop() {
        try {
            RequestQueueManager.getInstance(App.application).stopWorker();
        } catch (NullPointerException neverStarted) {
            // no worker thread yet
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Puts the seed account in place as LoginActivity does after a successful sign-in (account,
     * device list from the server) and connects it to P2P as MainService does.
     */
    public static Account signIn() throws Exception {
        LoginResult r = NetManager.createLoginResult(NetManager.getInstance(App.application).login(EMAIL, PASSWORD));
        Account account = new Account();
        account.three_number = r.contactId;
        account.email = r.email;
        account.phone = r.phone;
        account.sessionId = r.sessionId;
        account.rCode1 = String.valueOf(Long.parseLong(r.rCode1));
        account.rCode2 = String.valueOf(Long.parseLong(r.rCode2));
        account.countryCode = r.countryCode;
        AccountPersist.getInstance().setActiveAccount(App.application, account);
        AccountPersist.threeNum = account.three_number;
        SPManager.getInstance().putRecentLoginEmail(App.application, EMAIL);
        final AtomicReference<List<Contact>> devices = new AtomicReference<List<Contact>>();
        new GetDeviceListRequest().execute(account.three_number, account.sessionId, new GetDeviceListRequest.Callback() {
            @Override
            public void onSuccess(List<Contact> list) {
                devices.set(list);
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("device list: " + errorCode);
            }
        });
        waitFor(() -> devices.get() != null);
        FList.reloadData();
        SPManager.getInstance().putSynchronizedDeviceFlag(App.application, account.three_number, true);
        FList.getInstance().synchinoizedDevice(devices.get());
        Robolectric.buildService(MainService.class).create();
        return account;
    }

    /** Idles the main looper until the condition holds (at most ~10 s), then asserts it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(10000, condition);
    }

    public static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", met);
    }

    /** Opens an activity as Android would: one that finishes in onCreate is neither started nor resumed. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        return launch(cls, new Intent(App.application, cls));
    }

    /** The next activity of this app the given one started (system screens such as permission requests skipped), or null. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(App.application.getPackageName())));
        return intent;
    }

    /** The device grid's tile that shows the given text (the add tile: its label), laid out as on a phone screen. */
    public static View tile(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.text_name);
            if (name.getText().toString().equals(text)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The latest dialog shown, as a MaterialDialog. */
    public static MaterialDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no material dialog", d instanceof MaterialDialog);
        return (MaterialDialog) d;
    }

    /** Presses a button of the latest dialog, as a user would. */
    public static void clickDialog(DialogAction action) {
        dialog().getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
