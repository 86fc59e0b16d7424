/*
 * Exercises HttpMethods against a fresh CloudServer for each test, reached through debug mode.
 * Each call passes an Answer to HttpMethods through a Request lambda. call then idles the
 * Robolectric main looper in 10 ms steps until onNext or onError marks the Answer done. ok
 * requires that no error code arrived and returns the result, while fails requires an error and
 * returns its code, so tests can assert the server's string codes. Sessions come from login, and
 * switching users means signing in again. The last test leaves debug mode and drives service path
 * lists to check failover between hosts.
 */
package com.cydara.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydara.entity.AccountInfoResult;
import com.cydara.entity.AppUpdateResult;
import com.cydara.entity.CheckPhoneVKeyResult;
import com.cydara.entity.DeviceSync;
import com.cydara.entity.DeviceVersionUpdateInfoResult;
import com.cydara.entity.FeedbackInfoResult;
import com.cydara.entity.GetAccountByPhoneNoResult;
import com.cydara.entity.GetCountryCodeListResult;
import com.cydara.entity.GetDevicePwdResult;
import com.cydara.entity.GetGuestListResult;
import com.cydara.entity.GetInviteCodeResult;
import com.cydara.entity.GetSharedDeviceInfoResult;
import com.cydara.entity.GetStartInfoResult;
import com.cydara.entity.HttpMode;
import com.cydara.entity.HttpResult;
import com.cydara.entity.LoadDeviceResult;
import com.cydara.entity.LoginResult;
import com.cydara.entity.MallUrlResult;
import com.cydara.entity.ModifyVisitorPermissionResult;
import com.cydara.entity.OptionDeviceResult;
import com.cydara.entity.OptionType;
import com.cydara.entity.SystemMessageResult;
import com.cydara.entity.ThirdPartyLoginResult;
import com.cydara.entity.UploadPictureResult;
import com.cydara.entity.VasBaseResult;
import com.cydara.entity.VasCloudAlarmResult;
import com.cydara.entity.VasDevicePermissionListResult;
import com.cydara.entity.VasPermissionResult;
import com.cydara.entity.VasPlayBackListResult;
import com.cydara.entity.VasPlaybackableResult;
import com.cydara.request.MasterDeviceSync;
import com.cydara.subscribers.SubscriberListener;

import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;
import standin.cloud.CydaraApi;

@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {
    /**
     * Tests add this device on top of the seed account's own devices.
     */
    private static final String DEVICE = "7000001";
    /** The seed account's cameras (stubs/cloud-seed.properties). */
    private static final int SEEDED_DEVICES = 2;

    /**
     * A singleton: setUp points it at each new server.
     */
    private final HttpMethods http = HttpMethods.getInstance();
    private CloudServer server;

    /** A call through HttpMethods; its listener is raw, as most of HttpMethods takes it. */
    interface Request<T> {
        /**
         * The raw parameter lets one lambda shape call methods whose listener types differ. T only
         * tells call and ok which result type to expect.
         */
        @SuppressWarnings("rawtypes")
        void send(SubscriberListener listener) throws Exception;
    }

    /**
     * done is set by either callback. code stays null on success, and ok checks exactly that.
     */
    static class Answer<T> implements SubscriberListener<T> {
        T result;
        String code;
        boolean done;

        @Override
        public void onNext(T t) {
            result = t;
            done = true;
        }

        @Override
        public void onError(String code, Throwable e) {
            this.code = code;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server on a free port for each test, so no state carries from one test to the
        // next.
        server = CloudServer.start(0);
        HttpSender.getInstance().initContext(RuntimeEnvironment.getApplication());
        // Cleared before openDebugMode, as servicePaths does too, so each test starts from the
        // same stored service path.
        ServicePath.getInstance().setCloud_links_Service(null);
        http.openDebugMode(server.baseUrl());
        // Confirms the switch to debug mode took effect before any request is sent.
        assertEquals(HttpMode.DEBUG, http.getHttpMode());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> Answer<T> call(Request<T> request) throws Exception {
        Answer<T> answer = new Answer<>();
        request.send(answer);
        // 500 rounds of 10 ms give a reply about five seconds plus idle time.
        for (int i = 0; i < 500 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answer.done);
        return answer;
    }

    private <T> T ok(Request<T> request) throws Exception {
        Answer<T> answer = call(request);
        // The message carries the code, so a failure shows which error came back.
        assertNull("error " + answer.code, answer.code);
        return answer.result;
    }

    private String fails(Request<?> request) throws Exception {
        String code = call(request).code;
        assertNotNull("no error", code);
        return code;
    }

    private LoginResult login(String user, String password) throws Exception {
        return ok(l -> http.login(user, password, l));
    }

    private void register(String email, String password) throws Exception {
        // Registers by email alone: the phone fields and the SMS code are left blank.
        ok(l -> http.register("1", email, "", "", password, password, "", "1", l));
    }

    private static DeviceSync device(String id, String name) {
        // The secret key is "pw" plus the id and the permission is 7, which devices() checks after
        // loading.
        return new DeviceSync(id, name, "pw" + id, 7, 0, 1, "");
    }

    @Test
    public void signInAndOut() throws Exception {
        // A wrong password gives "3".
        assertEquals("3", fails(l -> http.login("user@example.com", "wrong", l)));
        // a numeric account ID goes as parseInt(id) | 0x80000000
        assertEquals(String.valueOf(123456 | 0x80000000), login("0123456", "123456").getUserID());
        AccountInfoResult info = ok(l -> http.getAccountInfo(l));
        assertEquals("user@example.com", info.getEmail());
        ok(l -> http.exit_application(l));
        // After exit_application the session no longer works: "23".
        assertEquals("23", fails(l -> http.getAccountInfo(l)));

        // A third-party login creates an account without a password. initPassword sets one, after
        // which a login by the user ID works.
        ThirdPartyLoginResult third = ok(l -> http.ThirdLogin("1", "union-1", "", "", "", "1", l));
        ok(l -> http.initPassword("third1", l));
        assertEquals(third.getUserID(), login(third.getUserID(), "third1").getUserID());

        // a zero-leading number too long for an ID goes as typed (a phone number); an empty one gets an answer
        ok(l -> http.register("1", "", "44", "07700900123", "phone1", "phone1", "", "1", l));
        login("07700900123", "phone1");
        // An empty account is answered with "2" instead of going unanswered.
        assertEquals("2", fails(l -> http.login("", "phone1", l)));
    }

    @Test
    public void registrationAndPasswordRecovery() throws Exception {
        String phone = "13900000002";
        ok(l -> http.getPhoneCode("86", phone, l));
        // SMS codes are read from the CydaraApi.SMS map, keyed by phone number.
        String code = CydaraApi.SMS.get(phone);
        ok(l -> http.verifyPhoneCode("86", phone, code, l));
        ok(l -> http.register("1", "", "86", phone, "secret1", "secret1", code, "1", l));
        ok(l -> http.getAccountExist(phone, l));
        ok(l -> http.sendEmail("user@example.com", l));

        // Recovery is a chain: the lookup yields an ID and VKey, the phone check with a fresh SMS
        // code yields a second pair, and resetPwd takes that second pair.
        GetAccountByPhoneNoResult account = ok(l -> http.getAccountByPhoneNO("86", phone, l));
        CheckPhoneVKeyResult key = ok(l -> http.getCheckPhoneVKey(account.getID(), account.getVKey(), "86", phone,
                CydaraApi.SMS.get(phone), l));
        ok(l -> http.resetPwd(key.getID(), key.getVKey(), "secret2", "secret2", l));
        login(phone, "secret2");
    }

    @Test
    public void accountInfoAndPasswordChange() throws Exception {
        login("user@example.com", "123456");
        ok(l -> http.modifyUserNickname("Ann", l));
        ok(l -> http.getPhoneCode("86", "13900000003", l));
        // Binding the new phone needs its own fresh SMS code.
        ok(l -> http.setAccountInfo("13900000003", "", "86", "123456", "1", CydaraApi.SMS.get("13900000003"), l));
        AccountInfoResult info = ok(l -> http.getAccountInfo(l));
        assertEquals("Ann", info.getNickName());
        assertEquals("13900000003", info.getPhoneNO());

        ok(l -> http.modifyLoginPassword("123456", "new1", "new1", l));
        // Signing in by the new phone with the new password proves both changes were kept.
        login("13900000003", "new1");
    }

    @Test
    public void boundAccounts() throws Exception {
        register("bob@example.com", "bob123");
        login("user@example.com", "123456");
        ok(l -> http.addDevice(device(DEVICE, "Door"), l));
        ok(l -> http.setBindDeviceAccount("13800000001", DEVICE, "bob@example.com", "1", "Bob", l));
        // Binding the same account a second time fails with "7".
        assertEquals("7", fails(l -> http.setBindDeviceAccount("13800000001", DEVICE, "bob@example.com", "1", "Bob", l)));
        ok(l -> http.getBindDeviceAccountList("13800000001", DEVICE, l));
        ok(l -> http.modifyNikeName("13800000001", DEVICE, "Front door", l));
        ok(l -> http.getDeviceList("13800000001", l));
        ok(l -> http.deleteBindDeviceAccount("13800000001", DEVICE, "bob@example.com", l));
        // Deleting the binding a second time fails with "2".
        assertEquals("2", fails(l -> http.deleteBindDeviceAccount("13800000001", DEVICE, "bob@example.com", l)));
        LoadDeviceResult list = ok(l -> http.loadDeviceInfo("", 10, 0, "", l));
        // The name set through modifyNikeName shows up as the remark name in loadDeviceInfo.
        assertEquals("Front door", last(list).getRemarkName());
    }

    @Test
    public void devices() throws Exception {
        login("user@example.com", "123456");
        ok(l -> http.addDevice(device(DEVICE, "Door"), l));
        LoadDeviceResult list = ok(l -> http.loadDeviceInfo("", 10, 0, "", l));
        assertEquals(DEVICE, last(list).getDeviceID());
        assertEquals("Door", last(list).getRemarkName());
        // 7 is the permission that device() passes.
        assertEquals(7, last(list).getPermission());

        ok(l -> http.modifyDevice(device(DEVICE, "Gate"), l));
        list = ok(l -> http.loadDeviceInfo("", 10, 0, "", l));
        assertEquals("Gate", last(list).getRemarkName());
        GetDevicePwdResult pwd = ok(l -> http.getDevicePwd(DEVICE, l));
        assertEquals("pw" + DEVICE, pwd.getSecretKey());

        OptionDeviceResult deleted = ok(l -> http.deleteDevice(DEVICE, "", l));
        assertEquals("0", deleted.getError_code());
        list = ok(l -> http.loadDeviceInfo("", 10, 0, "", l));
        // After the delete, only the seeded devices remain.
        assertEquals(SEEDED_DEVICES, list.getDeviceList().size());

        ok(l -> http.upgradeDeviceInfo(Arrays.asList(device("1", "A"), device("2", "B")), OptionType.ADD, l));
        list = ok(l -> http.loadDeviceInfo("1", 10, 0, "", l));
        // The two devices are added in one batch. Loading with "1" as the first argument is
        // expected to list B first.
        assertEquals("B", list.getDeviceList().get(0).getRemarkName());
        ok(l -> http.upgradeDeviceInfo(Arrays.asList(device("1", "A")), OptionType.DELETE, l));
        list = ok(l -> http.loadDeviceInfo("", 10, 0, "", l));
        // Deleting A in a batch leaves B, hence one more than the seeded count.
        assertEquals(SEEDED_DEVICES + 1, list.getDeviceList().size());
    }

    /** The device added last: the seed account's own devices come first. */
    private static DeviceSync last(LoadDeviceResult list) {
        return list.getDeviceList().get(list.getDeviceList().size() - 1);
    }

    @Test
    public void guestsAndInviteCodes() throws Exception {
        register("guest@example.com", "guest1");
        login("user@example.com", "123456");
        MasterDeviceSync master = new MasterDeviceSync(device(DEVICE, "Door"), "gk", "c1", "AA:BB:CC:00:11:22");
        ok(l -> http.deviceBindMaster(master, 1L, l));
        // The cast fixes T so the chained getter compiles, since the lambda alone gives nothing to
        // infer from.
        String code = ok((Request<GetInviteCodeResult>) l -> http.getInviteCode(DEVICE, "3", l)).getInviteCode();

        // The guest signs in and redeems the code. The owner's guest list below then shows that
        // guest.
        String guestId = login("guest@example.com", "guest1").getUserID();
        GetSharedDeviceInfoResult shared = ok(l -> http.getSharedDeviceInfo(code, l));
        assertEquals("Door", shared.getRemarkName());

        login("user@example.com", "123456");
        GetGuestListResult guests = ok(l -> http.getGuestList(DEVICE, l));
        assertEquals(guestId, guests.getGuestList().get(0).getGuestID());
        // The guest holds "3", the permission given to getInviteCode.
        assertEquals("3", guests.getGuestList().get(0).getPermission());
        ModifyVisitorPermissionResult changed = ok(l -> http.modifyVisitorPermission(DEVICE, guestId, "1", l));
        assertEquals("1", changed.getPermission());
        ok(l -> http.lockDeviceBindMaster(DEVICE, l));
        ok(l -> http.deleteGuestInfo(DEVICE, guestId, l));
        assertEquals(0, ok((Request<GetGuestListResult>) l -> http.getGuestList(DEVICE, l)).getGuestList().size());

        login("guest@example.com", "guest1");
        // With the master binding locked, a guest's deviceBindMaster fails with "16". After
        // deleteMasterInfo the same call succeeds.
        assertEquals("16", fails(l -> http.deviceBindMaster(master, 1L, l)));
        login("user@example.com", "123456");
        ok(l -> http.deleteMasterInfo(DEVICE, "0", l));
        login("guest@example.com", "guest1");
        ok(l -> http.deviceBindMaster(master, 1L, l));
    }

    @Test
    public void messagesAndAlarmRecords() throws Exception {
        // System messages need no login. The first of the two returned is index "3".
        SystemMessageResult latest = ok(l -> http.getSystemMessage("1", 2, 0, l));
        assertEquals(2, latest.getMessageList().size());
        assertEquals("3", latest.getMessageList().get(0).getMsgIndex());
        SystemMessageResult older = ok(l -> http.getSystemMessageByMsgId("1", "2", 10, 0, l));
        assertEquals("Welcome", older.getMessageList().get(0).getTitle());

        login("user@example.com", "123456");
        ok(l -> http.addDevice(device(DEVICE, "Door"), l));
        // Records an event on the added device. The alarm queries below only have to succeed.
        ok(l -> http.noteMonitorEvent(DEVICE, "1", "motion", "1764576000", l));
        ok(l -> http.getAlarmMessage(10, 1, l));
        ok(l -> http.getAlarmRecordList("", 10, 0, l));
    }

    @Test
    public void cloudMessagesPlaybackAndPermissions() throws Exception {
        login("user@example.com", "123456");
        ok(l -> http.addDevice(device(DEVICE, "Door"), l));
        ok(l -> http.noteMonitorEvent(DEVICE, "1", "motion", "1764576000", l));
        ok(l -> http.noteMonitorEvent(DEVICE, "2", "sound", "1764576100", l));
        VasBaseResult<List<VasCloudAlarmResult>> msgs = ok(l -> http.loadCloudMsgList("", "", l));
        assertEquals(2, msgs.getData().size());
        String first = msgs.getData().get(0).getMsgid();
        VasBaseResult<VasCloudAlarmResult> detail = ok(l -> http.getCloudMsgDetail(first, l));
        assertEquals("motion", detail.getData().getMessage());
        // With "0" as the second argument, only one of the two messages is listed.
        assertEquals(1, ok((Request<VasBaseResult<List<VasCloudAlarmResult>>>) l -> http.loadCloudMsgList("", "0", l)).getData().size());
        ok(l -> http.removeCloudMsgById(first, l));
        // Once removed, the message's detail fails with "14".
        assertEquals("14", fails(l -> http.getCloudMsgDetail(first, l)));
        ok(l -> http.clearCloudMsgList(l));
        assertEquals(0, ok((Request<VasBaseResult<List<VasCloudAlarmResult>>>) l -> http.loadCloudMsgList("", "", l)).getData().size());

        VasBaseResult<List<VasPlaybackableResult>> days = ok(l -> http.queryPlaybackableList(DEVICE, "UTC", l));
        assertEquals("2025-12-01", days.getData().get(0).getDate());
        assertEquals(2, days.getData().size());
        VasBaseResult<List<VasPlayBackListResult>> records = ok(l -> http.getPlaybackList(DEVICE, "2025-12-01", "UTC", l));
        assertEquals(2, records.getData().size());
        VasBaseResult<String> url = ok(l -> http.getPlaybackDownloadUrl(DEVICE, "1764576000", "1764576300", l));
        // The download URL is built on the local server's base URL.
        assertTrue(url.getData().startsWith(server.baseUrl()));
        assertEquals("0", ok((Request<VasBaseResult<VasPermissionResult>>) l -> http.getPermission(DEVICE, "1", l)).getData().getPermission());
        // a paid package, set by the test alone
        server.store.seed.setProperty("cydara.vas." + DEVICE + ".1", "2099-12-31");
        // With the package entry now in the server's seed properties, the permission becomes "1".
        VasBaseResult<VasPermissionResult> cloud = ok(l -> http.getPermission(DEVICE, "1", l));
        assertEquals("1", cloud.getData().getPermission());
        VasBaseResult<VasDevicePermissionListResult> all = ok(l -> http.queryAllDeviceVasPermission(DEVICE, l));
        // The entry at index 1 has no package set, so it stays "0".
        assertEquals("0", all.getData().getList().get(1).getPermission());
    }

    @Test
    public void appAndFirmwareUpdateInfo() throws Exception {
        AppUpdateResult app = ok(l -> http.appUpdate(l));
        assertEquals("1", app.getUpgradeFlag());
        assertEquals("1.2.0.0", app.getVersion());
        DeviceVersionUpdateInfoResult firmware = ok(l -> http.getDeviceVersionUpdateInfo("13.0.0.1,14.0.3.1", l));
        // Of the two firmware versions sent, only one has an upgrade.
        assertEquals(1, firmware.getUpgradeList().size());
        assertEquals("13.1.2.5", firmware.getUpgradeList().get(0).getNewVersion());
    }

    @Test
    public void startInfoMallStoreAndCountryCodes() throws Exception {
        GetStartInfoResult start = ok(l -> http.getLogoStartInfo("9", l));
        // The picture URL is built on the server's base URL.
        assertEquals(server.baseUrl() + "pic/start.png", start.getPicUrl());
        login("user@example.com", "123456");
        ok(l -> http.setStoreId("2", l));
        MallUrlResult mall = ok(l -> http.getMallUrl("", l));
        assertEquals(server.baseUrl() + "mall/store2", mall.getMallUrl());
        GetCountryCodeListResult countries = ok(l -> http.getCountryCodeList(l));
        assertEquals("China", countries.getCountryList().get(3).getCountryName());
    }

    @Test
    public void uploadsAndFeedback() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        UploadPictureResult upload = ok(l -> http.uploadImage(picture.getPath(), l));
        // The returned furl is fetched directly and must hold the 4 uploaded bytes.
        try (InputStream in = new URL(upload.getFurl()).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }
        FeedbackInfoResult feedback = ok(l -> http.addFeedback("13800000001", "It works", upload.getFurl(), "1",
                "1.0", "0123456", "android", l));
        assertEquals("1", feedback.getFid());

        login("user@example.com", "123456");
        // Location upload needs the session from the login above.
        assertEquals("0", ok((Request<HttpResult>) l -> http.uploadLocation("22.5,114.0", l)).getError_code());
    }

    @Test
    public void pushBinding() throws Exception {
        login("user@example.com", "123456");
        ok(l -> http.bindThirdPush("1", "getui-1", "", "", "phone", l));
        ok(l -> http.bindALiPush("ali-token", "0123456", "1", l));
        ok(l -> http.unBindALiPush(l));
        // A second unbind fails with "14".
        assertEquals("14", fails(l -> http.unBindALiPush(l)));
    }

    @Test
    public void servicePaths() throws Exception {
        // release mode without service paths: no service
        http.closeDebugMode();
        // Both HttpMethods and HttpSender leave debug mode. With no service paths set, login fails
        // with "30401002".
        HttpSender.getInstance().closeDebugMode();
        assertEquals(HttpMode.RELEASE, http.getHttpMode());
        assertEquals("30401002", fails(l -> http.login("user@example.com", "123456", l)));

        // a path that drops every connection, and counts them
        AtomicInteger dropped = new AtomicInteger();
        // Port 0 on loopback gives a free port, and 50 is the accept backlog.
        try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread dropper = new Thread(() -> {
                while (true) {
                    // Accepting and closing at once drops each connection after counting it.
                    try (Socket s = socket.accept()) {
                        dropped.incrementAndGet();
                    } catch (IOException e) {
                        // accept throws once the try block closes the socket, which ends the
                        // thread.
                        return;
                    }
                }
            });
            dropper.start();
            String dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
            HttpSender.getInstance().setDomainNames(Arrays.asList(dead));
            assertEquals("30401002", fails(l -> http.login("user@example.com", "123456", l)));
            // Login still fails with "30401002", and the count proves the dead host was actually
            // tried.
            assertTrue(dropped.get() > 0);

            HttpSender.getInstance().setDomainNames(Arrays.asList(server.baseUrl()));
            ok(l -> http.appUpdate(l)); // another service: the sign-in's paths start anew after it
            // Reset so that only connections made by the next login are counted.
            dropped.set(0);
            HttpSender.getInstance().setDomainNames(Arrays.asList(dead, server.baseUrl()));
            login("user@example.com", "123456");
            // The dead host is tried first, then login succeeds through the live server.
            assertTrue(dropped.get() > 0);
            // The session from that failover login works for later calls.
            ok(l -> http.getAccountInfo(l));

            // debug mode stored with several hosts: the first is the debug host
            ServicePath.getInstance().setCloud_links_Service(null);
            // The live server comes first, so the login below succeeds.
            http.openDebugMode(server.baseUrl() + "|" + dead);
            login("user@example.com", "123456");
        }
    }
}
