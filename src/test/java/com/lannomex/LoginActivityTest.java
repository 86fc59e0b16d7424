/*
 * Exercises the way into the app without an account: a MainActivity with no active account
 * forwards to LoginActivity, and LoginActivity checks the form, asks the test cloud server, stores
 * the account and its device list, and opens MainActivity. setUp only starts the server and never
 * signs in, so each test begins with no active account. Form errors that never reach the network
 * are read from the latest toast right after the click. Server answers arrive on other threads and
 * are awaited with waitFor or waitForToast. Screens the app starts are found through the
 * Robolectric shadows and launched by the test with the captured intents.
 */
package com.lannomex;

import static com.lannomex.AppTestSupport.launch;
import static com.lannomex.AppTestSupport.nextStarted;
import static com.lannomex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lannomex.db.AccountPersist;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start without an account and the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * openLogin replaces this field each time it is called; earlier instances are left as they
     * are.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    @After
    public void tearDown() {
        AppTestSupport.stop();
    }

    private static String text(int id) {
        return App.application.getString(id);
    }

    private void openLogin() {
        login = launch(LoginActivity.class).get();
    }

    /**
     * Fills both fields and clicks login without waiting, so each caller decides how to wait for
     * the outcome.
     */
    private void signIn(String email, String pwd) {
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
        login.findViewById(R.id.text_button_login).performClick();
    }

    /**
     * Keeps polling the latest toast until it equals the given string, for errors that only appear
     * after a server answer.
     */
    private void waitForToast(int id) throws InterruptedException {
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The one-element array lets the lambda keep the intent it found. nextStarted skips intents
     * that are not for this app's own screens, so the first non-null result must be MainActivity,
     * and the login screen must be finishing.
     */
    private void assertOpensDeviceList() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void startWithoutAccountOpensLogin() {
        // No account is active here, so MainActivity finishes inside onCreate. Because of that,
        // launch neither starts nor resumes it, and its only started screen is LoginActivity.
        Activity main = launch(MainActivity.class).get();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void signInRefusesThenSucceedsWithTheServersDevices() throws Exception {
        openLogin();
        // "user" is not an e-mail address, so it is refused before any request and the toast can
        // be read at once.
        signIn("user", "123456");
        assertEquals(text(R.string.error_format_email), ShadowToast.getTextOfLatestToast());

        // A wrong password does reach the server. threeNum stays at the empty value start() gave
        // it, which shows no account was stored.
        signIn(AppTestSupport.EMAIL, "wrong-password");
        waitForToast(R.string.error_login_pwd);
        assertEquals("", AccountPersist.threeNum);

        // The correct sign-in stores the account and the server's seeded devices, checked here by
        // one name and one password.
        signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        assertOpensDeviceList();
        assertEquals(AppTestSupport.USER, AccountPersist.getInstance().getActiveAccountInfo(login).three_number);
        assertEquals("Front door", FList.getInstance().isContact("3000001").contactName);
        assertEquals("cam12345", FList.getInstance().isContact("3000002").contactPassword);

        // A new MainActivity builds its tiles from the list that the sign-in stored.
        Activity main = launch(MainActivity.class).get();
        assertNotNull(AppTestSupport.tile(main, "Front door"));
        assertNotNull(AppTestSupport.tile(main, "Garden"));
    }

    @Test
    public void serverAnswering998EndsInAFailureNotAnEndlessRetry() throws Exception {
        // Every LoginCheck call now answers 998. The expected toast is the login failure with
        // ":999" appended, so passing means the retries stopped and reported an error rather than
        // looping forever.
        AppTestSupport.server.route("Users/LoginCheck.ashx", call -> "{\"error_code\":998}");
        openLogin();
        signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        waitFor(() -> (text(R.string.error_login_fialed) + ":999").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rememberedPasswordAndLastEmailArePrefilled() throws Exception {
        openLogin();
        // Turns on remembering the password before signing in. The later checks show its effect on
        // the next LoginActivity.
        login.findViewById(R.id.switchView).performClick();
        signIn(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        assertOpensDeviceList();

        // A fresh LoginActivity must start with the last e-mail and the remembered password filled
        // in.
        openLogin();
        assertEquals(AppTestSupport.EMAIL, ((EditText) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals(AppTestSupport.PASSWORD, ((EditText) login.findViewById(R.id.edit_pwd)).getText().toString());

        // Turning the switch off on the second screen drops the stored password, while the last
        // e-mail is still filled in on the third.
        login.findViewById(R.id.switchView).performClick();
        openLogin();
        assertEquals(AppTestSupport.EMAIL, ((EditText) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_pwd)).getText().toString());
    }

    @Test
    public void registeredAccountIdComesBackIntoTheForm() throws Exception {
        openLogin();
        // Registration is started for a result, so its reply can be fed back into this screen with
        // receiveResult further down.
        login.findViewById(R.id.text_button_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());

        RegisterActivity register = launch(RegisterActivity.class, started.intent).get();
        ((EditText) register.findViewById(R.id.edit_email)).setText("new@example.com");
        ((EditText) register.findViewById(R.id.edit_pwd)).setText("secret1");
        ((EditText) register.findViewById(R.id.edit_confirm_pwd)).setText("secret2");
        // Different passwords are refused locally, and the toast can be checked straight away.
        register.findViewById(R.id.text_button_register).performClick();
        assertEquals(text(R.string.error_pwd_differ), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.edit_confirm_pwd)).setText("secret1");
        register.findViewById(R.id.text_button_register).performClick();
        waitFor(register::isFinishing);
        // Success finishes with result code 1 and a contactId extra. The server store must hold an
        // account under that id with the new e-mail.
        assertEquals(1, shadowOf(register).getResultCode());
        Intent data = shadowOf(register).getResultIntent();
        String id = data.getStringExtra("contactId");
        assertEquals("new@example.com", AppTestSupport.server.store.byId(id).email);

        // Feeding the result back puts the new id into the e-mail field and leaves the password
        // field empty.
        shadowOf(login).receiveResult(started.intent, 1, data);
        assertEquals(id, ((EditText) login.findViewById(R.id.edit_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_pwd)).getText().toString());
    }

    @Test
    public void forgotPasswordOpensTheWebPage() {
        openLogin();
        // The browser intent is checked only for ACTION_VIEW and a scheme starting with "http", so
        // both http and https pass.
        login.findViewById(R.id.text_forget_pwd).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().getScheme().startsWith("http"));
    }

    @Test
    public void weChatSignInOpensTheDeviceList() throws Exception {
        // a WeChat answer other than the sign-in's (a share) only closes its screen
        WXEntryActivity share = launch(WXEntryActivity.class, new Intent(App.application, WXEntryActivity.class)).get();
        // A response that is not the sign-in's type must only finish WXEntryActivity.
        share.onResp(new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        });
        assertTrue(share.isFinishing());

        openLogin();
        // start() cleared wx.installed, so the first tap reports that the app is missing.
        login.findViewById(R.id.image_wechat).performClick();
        assertEquals(text(R.string.no_install_weixin), ShadowToast.getTextOfLatestToast());

        System.setProperty("wx.installed", "true");
        // no answer from the token server: the sign-in ends with an error
        System.setProperty("lannomex.wx.server", "http://127.0.0.1:1/");
        // With the property set, the tap starts WXEntryActivity through the application rather
        // than the login activity, so the intent is read from the application's shadow.
        login.findViewById(R.id.image_wechat).performClick();
        launch(WXEntryActivity.class, shadowOf(App.application).getNextStartedActivity());
        waitForToast(R.string.operator_error);
        // Points the token requests back at the working server for the successful try.
        System.setProperty("lannomex.wx.server", AppTestSupport.server.baseUrl());

        login.findViewById(R.id.image_wechat).performClick();
        Intent wx = shadowOf(App.application).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // This time the entry screen finishes during launch, and the login screen goes on to open
        // the device list.
        assertTrue(launch(WXEntryActivity.class, wx).get().isFinishing());
        assertOpensDeviceList();
        // Only the leading "0" of the new id is checked, so the test does not depend on which id
        // the server hands out.
        assertTrue(AccountPersist.getInstance().getActiveAccountInfo(login).three_number.startsWith("0"));
    }
}
