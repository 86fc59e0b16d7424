/*
 * Part of the cloud stand-in (see CloudServer): the account and device paths of the app
 * (com.lannomex), among them the paths com.cydara.http calls too, answered one way for both.
 *
 * Shared answers (JSON; error_code is a string):
 *   Users/LoginCheck.ashx    User (e-mail, phone or ID), Pwd (MD5)          2 no such user, 3 wrong password
 *       0: UserID (parseInt(id) | 0x80000000), SessionID, SessionID2, P2PVerifyCode1, P2PVerifyCode2,
 *          Email, PhoneNO, CountryCode, NickName
 *   Users/ThirdLogin.ashx    UnionID (an account per union ID, made on first use): as LoginCheck
 *   Users/Logout.ashx        UserID, SessionID                              23 bad session
 *   Users/RegisterCheck.ashx Email or PhoneNO (+CountryCode), Pwd, RePwd (MD5)
 *       4 no e-mail or phone, 7 already registered, 10 passwords differ; 0: UserID
 *
 * The app's own paths (UserID, SessionID as above; 23 bad session; FriendID a device ID;
 * MonitorPwd a device password as the app sends it, P2PHandler.HTTPEncrypt-ed, and stored so):
 *   Users/GetFriendList.ashx     13 no devices; 0: FSL "0,<id>&0&<name>&0&0&<pwd>,..." (OldNet)
 *   Users/AddDevice.ashx         FriendName, MonitorPwd, FriendType     15 already added
 *   Users/ModifyDeviceName.ashx  FriendName                             42002 no such device
 *   Users/ModifyMonitorPwd.ashx  MonitorPwd                             42002 no such device
 *   Users/DeleteDevice.ashx                                             42002 no such device
 *   Users/GetAppVersion.ashx     0: VersionCode, VersionName, Notes (HTML) of the seed's app.version, Url (the APK below)
 *   Users/lannomex.apk           the APK bytes (a stand-in file)
 *   sns/oauth2/access_token      appid, secret, code, grant_type (the WeChat token path):
 *       access_token, openid, unionid for a code the WeChat stand-in issued; else errcode 40029
 */
package standin.cloud;

import java.util.Map;

final class AppApi {
    private AppApi() {
    }

    static void register(CloudServer server) {
        Store store = server.store;
        server.route("Users/LoginCheck.ashx", c -> {
            Store.Account a = store.byUser(c.get("User"));
            if (a == null) {
                return Store.answer(2);
            }
            if (!a.pwdMd5.equalsIgnoreCase(c.get("Pwd"))) {
                return Store.answer(3);
            }
            return loginAnswer(store, a);
        });
        server.route("Users/ThirdLogin.ashx", c -> {
            if (c.get("UnionID").isEmpty()) {
                return Store.answer(4);
            }
            Store.Account a = null;
            for (Store.Account x : store.accounts.values()) {
                if (x.unionId.equals(c.get("UnionID"))) {
                    a = x;
                }
            }
            if (a == null) {
                a = store.newAccount(null);
                a.unionId = c.get("UnionID");
            }
            return loginAnswer(store, a);
        });
        server.route("Users/Logout.ashx", c -> {
            Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
            if (a == null) {
                return Store.answer(23);
            }
            a.sessionId = "";
            return Store.answer(0);
        });
        server.route("Users/RegisterCheck.ashx", c -> {
            String email = c.get("Email");
            String phone = c.get("PhoneNO");
            if (email.isEmpty() && phone.isEmpty()) {
                return Store.answer(4);
            }
            if (store.byUser(email.isEmpty() ? phone : email) != null) {
                return Store.answer(7);
            }
            if (!c.get("Pwd").equalsIgnoreCase(c.get("RePwd"))) {
                return Store.answer(10);
            }
            Store.Account a = store.newAccount(null);
            a.email = email;
            a.phone = phone;
            a.countryCode = c.get("CountryCode");
            a.pwdMd5 = c.get("Pwd").toUpperCase();
            return Store.answer(0, "UserID", Store.wireId(a));
        });
        registerAppPaths(server);
    }

    /** The app's own device, version and WeChat token paths. */
    private static void registerAppPaths(CloudServer server) {
        Store store = server.store;
        server.route("Users/GetFriendList.ashx", c -> {
            Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
            if (a == null) {
                return Store.answer(23);
            }
            if (a.devices.isEmpty()) {
                return Store.answer(13);
            }
            StringBuilder fsl = new StringBuilder("0");
            for (Store.Device d : a.devices.values()) {
                fsl.append(',').append(d.id).append("&0&").append(d.name).append("&0&0&").append(d.password);
            }
            return Store.answer(0, "FSL", fsl.toString());
        });
        server.route("Users/AddDevice.ashx", c -> {
            Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
            if (a == null) {
                return Store.answer(23);
            }
            if (a.devices.containsKey(c.get("FriendID"))) {
                return Store.answer(15);
            }
            Store.Device d = new Store.Device();
            d.id = c.get("FriendID");
            d.name = c.get("FriendName");
            d.password = c.get("MonitorPwd");
            a.devices.put(d.id, d);
            return Store.answer(0);
        });
        server.route("Users/ModifyDeviceName.ashx", c -> changeDevice(store, c, d -> d.name = c.get("FriendName")));
        server.route("Users/ModifyMonitorPwd.ashx", c -> changeDevice(store, c, d -> d.password = c.get("MonitorPwd")));
        server.route("Users/DeleteDevice.ashx", c -> changeDevice(store, c,
                d -> store.byId(c.get("UserID")).devices.remove(d.id)));
        server.route("Users/GetAppVersion.ashx", c -> {
            String[] v = store.seed.getProperty("app.version").split(",", 3);
            return Store.answer(0, "VersionCode", Integer.parseInt(v[0]), "VersionName", v[1], "Notes", v[2],
                    "Url", "http://" + c.exchange.getRequestHeaders().getFirst("Host") + "/Users/lannomex.apk");
        });
        server.route("Users/lannomex.apk", c -> {
            byte[] apk = new byte[256 * 1024];
            byte[] text = "lannomex stand-in APK\n".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = text[i % text.length];
            }
            return apk;
        });
        server.route("sns/oauth2/access_token", c -> {
            String unionId = WECHAT_UNION_ID.apply(c.get("code"));
            if (unionId == null) {
                return Map.of("errcode", 40029, "errmsg", "invalid code");
            }
            return Map.of("access_token", "token-" + unionId, "expires_in", 7200, "openid", "openid-" + unionId,
                    "unionid", unionId);
        });
    }

    /** The union ID in a code of the WeChat stand-in (see its IWXAPI), null for a code it did not issue. */
    private static final java.util.function.Function<String, String> WECHAT_UNION_ID =
            code -> code.matches("wxcode-[0-9a-f]{16}-.+") ? code.substring(24) : null;

    /** Applies a change to a device of the signed-in account: 23 bad session, 42002 no such device. */
    private static Map<String, Object> changeDevice(Store store, CloudServer.Call c,
                                                    java.util.function.Consumer<Store.Device> change) {
        Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
        if (a == null) {
            return Store.answer(23);
        }
        Store.Device d = a.devices.get(c.get("FriendID"));
        if (d == null) {
            return Store.answer(42002);
        }
        change.accept(d);
        return Store.answer(0);
    }

    static Map<String, Object> loginAnswer(Store store, Store.Account a) {
        String session = store.newSession(a);
        return Store.answer(0, "UserID", Store.wireId(a), "SessionID", session, "SessionID2", session,
                "P2PVerifyCode1", a.rCode1, "P2PVerifyCode2", a.rCode2, "Email", a.email,
                "PhoneNO", a.phone, "CountryCode", a.countryCode, "NickName", a.nickname);
    }
}
