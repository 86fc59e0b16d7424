/*
 * Drives DHSender end to end against a CloudServer listening on a loopback port, shared by every
 * test in the class. Each request gets an Answer listener: send runs the Robolectric main looper
 * until the listener records a code, and ok also requires that code to be 0. login stores the
 * returned session id in DHSharedPrefreUtils' preferences, so later calls act as that user, and
 * tests switch users by signing in again. The test code never resets server data between tests, so
 * each test works on its own ids, devices and phone numbers.
 */
package com.callavex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.cloud.CallavexSms;
import standin.cloud.CloudServer;

/** DHSender against the cloud stand-in on loopback (one server for the class: DHSender's URLs are fixed once read). */
@RunWith(RobolectricTestRunner.class)
public class DHSenderTest {
    /**
     * The tests sign into both accounts with passwords 123456 and 654321 without registering them,
     * so the server must already know them.
     */
    private static final String ALICE = "13900000001";
    private static final String BOB = "13900000002";
    /**
     * Static because JUnit builds a new instance for each test, while the server and the URL
     * properties have to outlive them.
     */
    private static CloudServer server;
    private Context context;
    private DHSender sender;

    /**
     * Records whichever callback arrives. code stays null until then, and send polls for exactly
     * that. onSuccess stores 0, so success and server errors share the one field.
     */
    static final class Answer<T> implements DHSubscriberListener<T> {
        T value;
        Integer code;
        String msg;

        @Override
        public void onSuccess(T t) {
            value = t;
            code = 0;
        }

        @Override
        public void onError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server and sets the properties. Every later test reuses
        // them.
        if (server == null) {
            server = CloudServer.start(0);
            // All three service URLs point at the same server.
            for (String key : new String[]{"callavex.http.url", "callavex.file.url", "callavex.push.url"}) {
                System.setProperty(key, server.baseUrl());
            }
        }
        context = RuntimeEnvironment.getApplication();
        sender = DHSender.getInstance();
        // Called each test so the singleton holds the application of the current Robolectric run.
        sender.initContext(context);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Idling the main looper runs anything DHSender posted there, which is how a callback
     * delivered on that looper reaches the Answer. The loop sleeps 10 ms between checks and gives
     * up after ten seconds, after which the assert fails with "no answer".
     */
    private <T> Answer<T> send(Consumer<Answer<T>> request) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        for (long end = System.currentTimeMillis() + 10000; answer.code == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.code);
        return answer;
    }

    private <T> T ok(Consumer<Answer<T>> request) throws InterruptedException {
        Answer<T> answer = send(request);
        // The server's message becomes the assertion text, so a failed call shows why it failed.
        assertEquals(answer.msg, 0, (int) answer.code);
        return answer.value;
    }

    /**
     * For calls whose DHBaseResult the test does not inspect: only success is checked.
     */
    private void done(Consumer<Answer<DHBaseResult>> request) throws InterruptedException {
        ok(request);
    }

    private JsonObject login(String account, String password) throws InterruptedException {
        JsonObject user = ok(l -> sender.login(account, password, "token", l, false));
        // commit writes synchronously, so the session id is stored before the next request is
        // sent.
        context.getSharedPreferences(DHSharedPrefreUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("HTTP_SESSIONID", user.get("sessionid").getAsString()).putBoolean("HTTP_IS_TO_LOGIN", true).commit();
        return user;
    }

    /** Binds and confirms a lock of the signed-in user: fdeviceid and fmanageid. */
    private JsonObject bindLock(String realId) throws InterruptedException {
        // The bind result carries the fmanageid that confirmLockBind needs, so the two calls must
        // run in this order.
        JsonObject lock = ok(l -> sender.bindLock(realId, 1, "1.0", 90, "AA:BB:CC:DD:EE:FF", l, false));
        // The explicit type argument is needed because the result is discarded and T cannot be
        // inferred from the lambda alone.
        this.<JsonObject>ok(l -> sender.confirmLockBind(realId, lock.get("fmanageid").getAsString(), l, false));
        return lock;
    }

    private static String text(JsonObject json, String name) {
        return json.get(name).getAsString();
    }

    @Test
    public void registerWithSmsCodeLoginChangeAndResetPasswordLogout() throws Exception {
        String tel = "13900000009";
        // The code is read back from CallavexSms by phone number. The same code then serves for
        // both the check and the registration.
        done(l -> sender.getPhoneSmsCode("86", tel, "01", l, false));
        String code = CallavexSms.lastTo(tel);
        done(l -> sender.checkPhoneSmsCode("86", tel, code, l, false));
        JsonObject registered = ok(l -> sender.phoneRigster("86", tel, "first", code, l, false));
        // The fuserid from registration must equal the one from the first login with the new
        // password.
        assertEquals(text(registered, "fuserid"), text(login(tel, "first"), "fuserid"));
        done(l -> sender.pwdModify("first", "second", l, false));
        done(l -> sender.logout("127.0.0.1", l, false));
        // Once logged out, a call that needs a session is expected to fail with code 6 instead of
        // succeeding.
        assertEquals(6, (int) this.<JsonObject>send(l -> sender.queryUserInfo(l, false)).code);
        login(tel, "second");

        // A second code, requested with "02", is the one that pwdReset consumes. After the reset,
        // only the third password is expected to sign in.
        done(l -> sender.getPhoneSmsCode("86", tel, "02", l, false));
        done(l -> sender.pwdReset("86", tel, "third", CallavexSms.lastTo(tel), l, false));
        login(tel, "third");
    }

    @Test
    public void userInfoWithUploadedHead() throws Exception {
        login(BOB, "654321");
        File head = File.createTempFile("head", ".jpg");
        // The content is not a real image: only the returned fid and furl are checked.
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        JsonObject file = ok(l -> sender.uploadUserHead("01", head.getPath(), l, false));
        done(l -> sender.updateUserInfo("Bobby", text(file, "fid"), l, false));
        JsonObject info = ok(l -> sender.queryUserInfo(l, false));
        assertEquals("Bobby", text(info, "fnick"));
        // The head set by fid must read back as the upload's furl.
        assertEquals(text(file, "furl"), text(info, "fhead"));
        assertEquals("Alice", text(ok(l -> sender.findUserByAccount(ALICE, l, false)), "fnick"));
    }

    @Test
    public void groupsCreateUpdateMembersListAndJoin() throws Exception {
        // Bob's user id is fetched first, because signing in as ALICE replaces the session.
        String bob = text(login(BOB, "654321"), "fuserid");
        login(ALICE, "123456");
        String group = text(ok(l -> sender.createGroup("DB1000001", "Home", l, false)), "fgroupid");
        done(l -> sender.updateGroupInfo(group, "House", l, false));
        done(l -> sender.addGroupMember(group, bob, "0", l, false));
        JsonObject info = ok(l -> sender.getGroupInfo(group, l, false));
        assertEquals("House", text(info, "fname"));
        // Two members are expected after one addGroupMember call.
        assertEquals(2, info.getAsJsonArray("fmembers").size());
        done(l -> sender.deleteGroupMember(group, bob, l, false));

        login(BOB, "654321");
        // Once removed, Bob's getGroupInfo fails with code 8. joinGroup then restores his
        // membership.
        assertEquals(8, (int) this.<JsonObject>send(l -> sender.getGroupInfo(group, l, false)).code);
        done(l -> sender.joinGroup(group, l, false));
        JsonArray groups = this.<JsonObject>ok(l -> sender.getMyGroupList("1", "10", l, false)).getAsJsonArray("data");
        // The joined group is expected as the last entry on the first page.
        assertEquals(group, text(groups.get(groups.size() - 1).getAsJsonObject(), "fgroupid"));
    }

    @Test
    public void doorbellSettingsSetThenReadBack() throws Exception {
        login(ALICE, "123456");
        JsonArray devices = this.<JsonObject>ok(l -> sender.getMyDeviceList(l, false)).getAsJsonArray("data");
        assertEquals("DB1000001", text(devices.get(0).getAsJsonObject(), "fdeviceid"));
        done(l -> sender.updateDeviceInfo("DB1000001", "Back door", "7", null, "2", l, false));
        // The values set here and in updateDeviceInfo are read back through five different getters
        // below.
        done(l -> sender.setVideobellAttr("DB1000001", "9", "1", "1", "3", null, null, l, false));
        JsonObject info = ok(l -> sender.getDeviceInfo("DB1000001", l, false));
        assertEquals("Back door", text(info, "fbellname"));
        assertEquals("7", text(info, "fvolumeout"));
        assertEquals("5", text(info, "fvolumein"));
        JsonObject alarm = ok(l -> sender.getDoorbellAlarmInfo("DB1000001", l, false));
        assertEquals("1", text(alarm, "fvmdswitch"));
        assertEquals("3", text(alarm, "fvmdlevel"));
        assertEquals("1", text(alarm, "ftamperalarm"));
        assertEquals("9", text(ok(l -> sender.getDoorbellTimeZone("DB1000001", l, false)), "ftimezone"));
        assertEquals("1", text(ok(l -> sender.getDoorbellVideoFormat("DB1000001", l, false)), "fvideoformat"));
        // Neither this value nor the song total is set by the test, so both come from the server's
        // initial data.
        assertEquals("15", text(ok(l -> sender.getDoorbellLeaveMessageWaitTime(l, false)), "fleavemsg"));
        assertEquals(2, this.<JsonObject>ok(l -> sender.getDeviceSongList("en", "DB1", "1", "10", l, false)).get("total").getAsInt());
        // Only records from the given start time on are listed, so one record remains and it is
        // the second file.
        JsonArray records = this.<JsonObject>ok(l -> sender.getDoorbellRemoteRecordList("DB1000001", "2026-12-02 00:00:00", "", "1", "10", l, false))
                .getAsJsonArray("data");
        assertEquals("files/record-2.mp4", text(records.get(0).getAsJsonObject(), "furl"));
        assertEquals(1, records.size());
    }

    @Test
    public void lockBindingAttributesAndSharing() throws Exception {
        // ALICE signs in last, so she is the one who binds and shares the lock.
        String bob = text(login(BOB, "654321"), "fuserid");
        String alice = text(login(ALICE, "123456"), "fuserid");
        JsonObject lock = bindLock("REAL-1");
        String id = text(lock, "fdeviceid");
        String manageId = text(lock, "fmanageid");
        assertEquals(manageId, text(ok(l -> sender.getLockManageID("REAL-1", l, false)), "fmanageid"));
        done(l -> sender.rsetLockAttr(id, "Gate", null, null, l, false));
        assertEquals("Gate", text(ok(l -> sender.getLockAttr(id, l, false)), "fname"));
        assertEquals(alice, text(ok(l -> sender.findOwner(id, l, false)), "fuserid"));
        // lockShare takes Bob's account but returns his fuserid. stopLockShare later needs that
        // id, not the account.
        assertEquals(bob, text(ok(l -> sender.lockShare(id, BOB, "c1", "c2", l, false)), "fuserid"));
        assertEquals(1, this.<JsonObject>ok(l -> sender.getlockShareList(id, 1, 10, l, false)).get("total").getAsInt());

        login(BOB, "654321");
        JsonArray devices = this.<JsonObject>ok(l -> sender.getMyDeviceList(l, false)).getAsJsonArray("data");
        // In Bob's list the shared lock comes last and is marked as not owned.
        assertEquals("0", text(devices.get(devices.size() - 1).getAsJsonObject(), "fisowner"));
        assertEquals("Gate", text(ok(l -> sender.getLockAttr(id, l, false)), "fname"));

        login(ALICE, "123456");
        // The share is stopped, then renewed with new codes, so StopLockAllShare has exactly one
        // share to end.
        done(l -> sender.stopLockShare(id, bob, "c1", "c2", l, false));
        this.<JsonObject>ok(l -> sender.lockShare(id, BOB, "c3", "c4", l, false));
        assertEquals(1, this.<JsonObject>ok(l -> sender.StopLockAllShare(id, "c3", "c4", l, false)).get("fcount").getAsInt());
        done(l -> sender.unbindLock(id, manageId, l, false));
        // After unbinding, the lock's attributes are gone: code 7.
        assertEquals(7, (int) this.<JsonObject>send(l -> sender.getLockAttr(id, l, false)).code);
    }

    @Test
    public void dynamicAndNumberCiphers() throws Exception {
        login(ALICE, "123456");
        JsonObject lock = bindLock("REAL-2");
        String manageId = text(lock, "fmanageid");
        String first = text(ok(l -> sender.getLockDynaCip(manageId, 0, l, false)), "fdynacip");
        // Two unconfirmed requests give different ciphers. After confirmLockDynaCip, flag values 0
        // and 1 both return the first one.
        assertNotEquals(first, text(ok(l -> sender.getLockDynaCip(manageId, 0, l, false)), "fdynacip"));
        this.<JsonObject>ok(l -> sender.confirmLockDynaCip(manageId, l, false));
        assertEquals(first, text(ok(l -> sender.getLockDynaCip(manageId, 0, l, false)), "fdynacip"));
        assertEquals(first, text(ok(l -> sender.getLockDynaCip(manageId, 1, l, false)), "fdynacip"));

        JsonObject cipher = ok(l -> sender.createNumcip(text(lock, "fdeviceid"), 60, l, false));
        JsonArray list = this.<JsonObject>ok(l -> sender.getLockNumcipList(text(lock, "fdeviceid"), 1, 10, l, false)).getAsJsonArray("data");
        assertEquals(text(cipher, "fcipher"), text(list.get(0).getAsJsonObject(), "fcipher"));
        this.<JsonObject>ok(l -> sender.deleteLockNumcip(manageId, text(cipher, "fid"), l, false));
        // Deleting the only number cipher leaves a total of 0.
        assertEquals(0, this.<JsonObject>ok(l -> sender.getLockNumcipList(text(lock, "fdeviceid"), 1, 10, l, false)).get("total").getAsInt());
    }

    @Test
    public void lockRecordsUploadedAndListedByTimeAndPage() throws Exception {
        login(ALICE, "123456");
        String id = text(bindLock("REAL-3"), "fdeviceid");
        done(l -> sender.uploadLockRecord(id, "opened by fingerprint 1", l, false));
        done(l -> sender.uploadLockRecord(id, "opened by card 2", l, false));
        JsonObject page = ok(l -> sender.getLockRecordList(id, "", "", 2, 1, l, false));
        assertEquals(2, page.get("total").getAsInt());
        // The newest upload is listed first.
        assertEquals("opened by card 2", text(page.getAsJsonArray("data").get(0).getAsJsonObject(), "flog"));
        // An end time earlier than both uploads matches nothing.
        assertEquals(0, this.<JsonObject>ok(l -> sender.getLockRecordList(id, "", "2000-01-01 00:00:00", 1, 10, l, false)).get("total").getAsInt());
    }

    @Test
    public void filesUploadThenDownloadTheSameBytesAndAppUpgrade() throws Exception {
        login(ALICE, "123456");
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(7).nextBytes(bytes);
        File audio = File.createTempFile("audio", ".amr");
        Files.write(audio.toPath(), bytes);
        JsonObject file = ok(l -> sender.uploadAudioFile("01", audio.getPath(), l, false));
        ResponseBody body = ok(l -> sender.downloadAudioFile(text(file, "furl"), l, false));
        // Comparing the Arrays.toString forms makes a mismatch readable in the failure message.
        assertEquals(Arrays.toString(bytes), Arrays.toString(body.bytes()));

        JsonObject upgrade = ok(l -> sender.getAppUpgradeAddress("1.1.9", l, false));
        // 1.1.9 is older than the server's 1.2.0 package, so an update is offered. At 1.2.0 the
        // flag becomes "0".
        assertEquals("1", text(upgrade, "fupdate"));
        ResponseBody app = ok(l -> sender.downAppUpdateFile(text(upgrade, "furl"), l, false));
        assertEquals("stand-in app package 1.2.0", app.string());
        assertEquals("0", text(ok(l -> sender.getAppUpgradeAddress("1.2.0", l, false)), "fupdate"));
    }

    @Test
    public void pushBindingTokenAndFeedback() throws Exception {
        String alice = text(login(ALICE, "123456"), "fuserid");
        done(l -> sender.bindingPushToken(alice, "0", "brand", "1", "getui", "meizu", "ali", l, false));
        done(l -> sender.unbindALiPush(alice, l, false));
        // The first unbind used up the binding, so a second one fails with code 7.
        assertEquals(7, (int) this.<DHBaseResult>send(l -> sender.unbindALiPush(alice, l, false)).code);
        this.<JsonObject>ok(l -> sender.uploadUserPhoneToken("token2", l, false));
        done(l -> sender.saveUserFeedback(ALICE, "Works well", l, false));
    }

    @Test
    public void systemMessagesReadState() throws Exception {
        login(BOB, "654321");
        JsonArray list = this.<JsonObject>ok(l -> sender.getSystemMessagesList(l, false)).getAsJsonArray("data");
        // Reading message "2" through getSysteMsessageInfo marks only the list entry at index 1 as
        // read. The entry at index 0 stays unread.
        assertEquals("0", text(list.get(1).getAsJsonObject(), "fread"));
        assertEquals("Maintenance", text(ok(l -> sender.getSysteMsessageInfo("2", l, false)), "ftitle"));
        list = this.<JsonObject>ok(l -> sender.getSystemMessagesList(l, false)).getAsJsonArray("data");
        assertEquals("1", text(list.get(1).getAsJsonObject(), "fread"));
        assertEquals("0", text(list.get(0).getAsJsonObject(), "fread"));
    }

    @Test
    public void nonZeroResultCodeReachesTheListenersError() throws Exception {
        // A wrong password gives code 3 together with the server's message text.
        Answer<JsonObject> wrongPassword = send(l -> sender.login(ALICE, "wrong", "", l, false));
        assertEquals(3, (int) wrongPassword.code);
        assertEquals("wrong password", wrongPassword.msg);
        // With no successful login in this test, pwdModify fails with code 6, as it does after a
        // logout.
        Answer<DHBaseResult> signedOut = send(l -> sender.pwdModify("123456", "x", l, false));
        assertEquals(6, (int) signedOut.code);
    }
}
