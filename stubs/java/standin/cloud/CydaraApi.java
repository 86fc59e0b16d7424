/*
 * Part of the cloud stand-in (see CloudServer): the paths com.cydara.http calls, beside the four it
 * shares with the app (AppApi). In-memory state: accounts and their devices in the shared Store
 * (Account.extra / Device.extra keep the fields below), the rest in this object; what a user cannot
 * create through the API comes from the seed file's cydara.* keys.
 *
 * Answers are JSON with error_code (a string; "error" names the fault) and the fields of the
 * library's result classes (com.cydara.entity); the cloud (vas) paths put theirs under "data".
 * Paths that act for an account need its session (UserID, SessionID): 23 without one.
 * Codes: 2 no such account, 3 wrong password, 4 parameter missing, 7 exists already,
 * 10 passwords differ, 11 wrong code or key, 14 no such device or item, 16 not allowed.
 * Phone codes go to SMS (the phones' inbox), where a user (or a test) reads them.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Imitates the cydara cloud by registering handlers on the shared CloudServer, which runs every
 * handler inside a lock on the Store, so these plain maps and the message counter take no locking
 * of their own. session lets a handler run only for the account found by UserID and SessionID, and
 * owner narrows that to the account named in the device's Owner extra; a guest holds its own copy
 * of a shared device, whose Owner names the sharing account. Verification codes reach no phone:
 * they are only put in SMS, where a caller must read them. All state but the seed file is kept in
 * memory and is lost when the process stops.
 */
public final class CydaraApi {
    /** The phones' inbox: phone number -> the last code the stand-in texted to it. */
    public static final Map<String, String> SMS = new ConcurrentHashMap<>();

    private interface AccountHandler {
        Object handle(CloudServer.Call call, Store.Account account) throws Exception;
    }

    private final Store store;
    private final Properties seed;
    private final Random random = new Random();
    /** "accountId/deviceId" -> the accounts bound to that device of the account. */
    private final Map<String, List<Map<String, Object>>> bound = new LinkedHashMap<>();
    /** Account ID -> {VKey, "1" once the phone code was checked}. */
    private final Map<String, String[]> resetKeys = new LinkedHashMap<>();
    /** Invite code -> {owner account ID, device ID, permission}. */
    private final Map<String, String[]> invites = new LinkedHashMap<>();
    /** Account ID -> its alarm (cloud) messages, oldest first. */
    private final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> pictures = new LinkedHashMap<>();
    private int nextMessageId = 1;

    private CydaraApi(CloudServer server) {
        store = server.store;
        seed = server.store.seed;
    }

    static void register(CloudServer server) {
        new CydaraApi(server).routes(server);
    }

    private void routes(CloudServer s) {
        // accounts
        session(s, "Users/UpdateSafeSet.ashx", (c, a) -> "GetParam".equals(c.get("Opion"))
                ? Store.answer(0, "Email", a.email, "PhoneNO", a.phone, "CountryCode", a.countryCode, "NickName", a.nickname)
                : setSafety(c, a));
        session(s, "Users/ModifyPwd.ashx", (c, a) -> {
            if (!a.pwdMd5.equalsIgnoreCase(c.get("OldPwd"))) {
                return error(3, "wrong password");
            }
            return changePassword(a, c.get("Pwd"), c.get("RePwd"));
        });
        session(s, "Users/InitPassword.ashx", (c, a) -> a.pwdMd5.isEmpty()
                ? changePassword(a, c.get("Password"), c.get("Password")) : error(16, "the account has a password"));
        session(s, "Users/ModifyNickname.ashx", (c, a) -> {
            a.nickname = c.get("NickName");
            return Store.answer(0);
        });
        s.route("Users/PhoneCheckCode.ashx", c -> {
            if (c.get("PhoneNO").isEmpty()) {
                return error(4, "PhoneNO");
            }
            // The code is never texted to a phone, only stored here: a random number from 100000
            // to 999999 that replaces any earlier code for the same number.
            SMS.put(c.get("PhoneNO"), String.valueOf(100000 + random.nextInt(900000)));
            return Store.answer(0);
        });
        s.route("Users/PhoneVerifyCodeCheck.ashx", c -> phoneCodeOk(c.get("PhoneNO"), c.get("VerifyCode"))
                ? Store.answer(0) : error(11, "wrong verification code"));
        s.route("Users/GetCountryCodeList.ashx", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> e : seeded("cydara.country.").entrySet()) {
                list.add(map("CountryCode", e.getKey(), "CountryName", e.getValue()));
            }
            return Store.answer(0, "CountryList", list);
        });
        session(s, "Users/UploadPushParam.ashx", (c, a) -> {
            a.extra.put("cydara.push", c.get("Brand") + ":" + c.get("GeTuiID") + "," + c.get("MeiZuID") + "," + c.get("AliID"));
            return Store.answer(0);
        });
        s.route("Account/IsAccountExisted.ashx", c -> store.byUser(c.get("Account")) != null
                ? Store.answer(0) : error(2, "no such account"));
        // password recovery
        s.route("Password/GetAccountByEmail.ashx", c -> {
            Store.Account a = store.byUser(c.get("Email"));
            return a != null && a.email.equalsIgnoreCase(c.get("Email")) ? Store.answer(0) : error(2, "no such account");
        });
        s.route("Password/GetAccountByPhoneNO.ashx", c -> {
            Store.Account a = store.byUser(c.get("PhoneNO"));
            if (a == null || c.get("PhoneNO").isEmpty() || !a.phone.equals(c.get("PhoneNO"))) {
                return error(2, "no such account");
            }
            String key = token(16);
            resetKeys.put(a.id, new String[]{key, ""});
            SMS.put(a.phone, String.valueOf(100000 + random.nextInt(900000)));
            return Store.answer(0, "ID", Store.wireId(a), "VKey", key);
        });
        s.route("Password/CheckPhoneVKey.ashx", c -> {
            Store.Account a = store.byId(c.get("ID"));
            String[] key = a == null ? null : resetKeys.get(a.id);
            if (key == null || !key[0].equals(c.get("VKey")) || !a.phone.equals(c.get("PhoneNO"))
                    || !phoneCodeOk(a.phone, c.get("PhoneVerifyCode"))) {
                return error(11, "wrong key or code");
            }
            resetKeys.put(a.id, new String[]{token(16), "1"});
            return Store.answer(0, "ID", Store.wireId(a), "VKey", resetKeys.get(a.id)[0]);
        });
        s.route("Password/ResetPWD.ashx", c -> {
            Store.Account a = store.byId(c.get("ID"));
            String[] key = a == null ? null : resetKeys.get(a.id);
            if (key == null || !"1".equals(key[1]) || !key[0].equals(c.get("VKey"))) {
                return error(11, "wrong key");
            }
            if (c.get("NewPwd").isEmpty() || !c.get("NewPwd").equals(c.get("ReNewPwd"))) {
                return error(10, "passwords differ");
            }
            resetKeys.remove(a.id);
            a.pwdMd5 = Store.md5(c.get("NewPwd")); // ResetPWD takes the password as typed
            return Store.answer(0);
        });
        // accounts bound to a device
        session(s, "Account/Bind/BindAccountEx.ashx", (c, a) -> {
            if (!a.devices.containsKey(c.get("DevID"))) {
                return error(14, "no such device");
            }
            Store.Account member = store.byUser(c.get("BindAccount"));
            if (member == null) {
                return error(2, "no such account");
            }
            List<Map<String, Object>> list = bound.computeIfAbsent(a.id + "/" + c.get("DevID"), k -> new ArrayList<>());
            for (Map<String, Object> m : list) {
                if (m.get("BindAccount").equals(c.get("BindAccount"))) {
                    return error(7, "bound already");
                }
            }
            list.add(map("BindAccount", c.get("BindAccount"), "Level", c.get("Level"), "NickName", c.get("NickName")));
            return Store.answer(0);
        });
        session(s, "Account/Bind/SearchBindAccountEx.ashx", (c, a) -> a.devices.containsKey(c.get("DevID"))
                ? Store.answer(0, "BindAccountList", bound.getOrDefault(a.id + "/" + c.get("DevID"), new ArrayList<>()))
                : error(14, "no such device"));
        session(s, "Account/Bind/RemoveBindEx.ashx", (c, a) -> {
            List<Map<String, Object>> list = bound.getOrDefault(a.id + "/" + c.get("DevID"), new ArrayList<>());
            return list.removeIf(m -> m.get("BindAccount").equals(c.get("BindAccount")))
                    ? Store.answer(0) : error(2, "no such bound account");
        });
        session(s, "Account/Bind/ModifyNickname.ashx", (c, a) -> {
            Store.Device d = a.devices.get(c.get("DevID"));
            if (d == null) {
                return error(14, "no such device");
            }
            d.name = c.get("NickName");
            return Store.answer(0);
        });
        session(s, "Account/Bind/SearchBindDev.ashx", (c, a) -> Store.answer(0, "DeviceList", devices(a, "", 0)));
        // devices and relationships
        session(s, "Relationship/AddDevice.ashx", (c, a) -> {
            if (c.get("DeviceID").isEmpty()) {
                return error(4, "DeviceID");
            }
            if (a.devices.containsKey(c.get("DeviceID"))) {
                return error(7, "added already");
            }
            Store.Device d = new Store.Device();
            d.id = c.get("DeviceID");
            a.devices.put(d.id, d);
            return saveDevice(d, c.params);
        });
        session(s, "Relationship/ModifyDevice.ashx", (c, a) -> {
            Store.Device d = a.devices.get(c.get("DeviceID"));
            return d == null ? error(14, "no such device") : saveDevice(d, c.params);
        });
        session(s, "Relationship/DeleteDevice.ashx", (c, a) -> a.devices.remove(c.get("DeviceID")) == null
                ? error(14, "no such device") : Store.answer(0, "ModifyTime", now()));
        session(s, "Relationship/LoadDeviceInfo.ashx", (c, a) -> Store.answer(0, "DeviceList",
                devices(a, c.get("PreDeviceID"), c.get("RequestCount").isEmpty() ? 0 : Integer.parseInt(c.get("RequestCount")))));
        session(s, "Relationship/UpgradeDeviceInfo.ashx", (c, a) -> {
            JsonObject info = new Gson().fromJson(c.get("DeviceInfo"), JsonObject.class);
            String option = info.get("Option").getAsString();
            for (JsonElement e : info.getAsJsonArray("DeviceList")) {
                Map<String, String> fields = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    fields.put(f.getKey(), f.getValue().getAsString());
                }
                String id = fields.get("DeviceID");
                if ("DELETE".equals(option)) {
                    a.devices.remove(id);
                } else {
                    Store.Device d = a.devices.get(id);
                    if (d == null) {
                        d = new Store.Device();
                        d.id = id;
                        a.devices.put(id, d);
                    }
                    saveDevice(d, fields);
                }
            }
            return Store.answer(0, "ModifyTime", now());
        });
        session(s, "Relationship/BindOwner.ashx", (c, a) -> {
            String id = c.get("DeviceID");
            for (Store.Account other : store.accounts.values()) {
                Store.Device od = other.devices.get(id);
                if (other != a && od != null && other.id.equals(od.extra.get("Owner"))) {
                    if ("1".equals(od.extra.get("Locked"))) {
                        return error(16, "the device is locked to its owner");
                    }
                    od.extra.remove("Owner");
                }
            }
            Store.Device d = a.devices.computeIfAbsent(id, k -> new Store.Device());
            d.id = id;
            d.extra.put("Owner", a.id);
            for (String k : new String[]{"GuestKey", "KeyID", "CustomID", "MacAddr"}) {
                d.extra.put(k, c.get(k));
            }
            saveDevice(d, c.params);
            return Store.answer(0, "DeviceID", id, "ModifyTime", d.extra.get("ModifyTime"));
        });
        owner(s, "Relationship/LockDeviceBindOwner.ashx", (c, a) -> {
            a.devices.get(c.get("DeviceID")).extra.put("Locked", "1");
            return Store.answer(0, "DeviceID", c.get("DeviceID"), "OwnerID", Store.wireId(a));
        });
        session(s, "Relationship/GetDevPwd.ashx", (c, a) -> {
            Store.Device d = a.devices.get(c.get("DeviceID"));
            return d == null ? error(14, "no such device") : Store.answer(0, "SecretKey", d.password);
        });
        owner(s, "Relationship/GetShareLink.ashx", (c, a) -> {
            String code = token(8);
            invites.put(code, new String[]{a.id, c.get("DeviceID"), c.get("Permission")});
            return Store.answer(0, "InviteCode", code);
        });
        session(s, "Relationship/GetSharedDevInfo.ashx", (c, a) -> {
            String[] invite = invites.get(c.get("InviteCode"));
            Store.Account owner = invite == null ? null : store.accounts.get(invite[0]);
            Store.Device od = owner == null ? null : owner.devices.get(invite[1]);
            if (od == null) {
                return error(11, "no such invite code");
            }
            if (owner == a) {
                return error(7, "the owner's own device");
            }
            invites.remove(c.get("InviteCode"));
            Store.Device d = new Store.Device();
            d.id = od.id;
            d.name = od.name;
            d.password = od.password;
            d.extra.put("Owner", owner.id);
            d.extra.put("Permission", invite[2]);
            d.extra.put("ModifyTime", now());
            a.devices.put(d.id, d);
            return Store.answer(0, "DeviceID", d.id, "RemarkName", d.name, "OwnerID", Store.wireId(owner), "Permission", invite[2]);
        });
        owner(s, "Relationship/GetGuestList.ashx", (c, a) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.Account g : store.accounts.values()) {
                Store.Device d = guestDevice(g, a, c.get("DeviceID"));
                if (d != null) {
                    list.add(map("GuestID", Store.wireId(g), "NickName", g.nickname, "Permission", d.extra.get("Permission")));
                }
            }
            return Store.answer(0, "GuestList", list);
        });
        owner(s, "Relationship/ModifyGuestPermission.ashx", (c, a) -> {
            Store.Device d = guestDevice(store.byId(c.get("GuestID")), a, c.get("DeviceID"));
            if (d == null) {
                return error(2, "no such guest");
            }
            d.extra.put("Permission", c.get("Permission"));
            return Store.answer(0, "GuestID", c.get("GuestID"), "Permission", c.get("Permission"));
        });
        owner(s, "Relationship/DeleteGuestInfo.ashx", (c, a) -> {
            Store.Account g = store.byId(c.get("GuestID"));
            if (guestDevice(g, a, c.get("DeviceID")) == null) {
                return error(2, "no such guest");
            }
            g.devices.remove(c.get("DeviceID"));
            return Store.answer(0);
        });
        owner(s, "Relationship/DeleteOwnerInfo.ashx", (c, a) -> {
            for (Store.Account g : store.accounts.values()) {
                if (guestDevice(g, a, c.get("DeviceID")) != null) {
                    g.devices.remove(c.get("DeviceID"));
                }
            }
            Store.Device d = a.devices.get(c.get("DeviceID"));
            d.extra.remove("Owner");
            d.extra.remove("Locked");
            return Store.answer(0);
        });
        // messages
        s.route("business/seller/recommendinfo.ashx", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int before = c.get("Index").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(c.get("Index"));
            for (Map.Entry<String, String> e : seeded("cydara.sysmsg.").descendingMap().entrySet()) {
                String[] v = e.getValue().split("\\|", 3);
                if (Integer.parseInt(e.getKey()) < before && list.size() < pageSize(c)) {
                    list.add(map("MsgIndex", e.getKey(), "Time", v[0], "Title", v[1], "Content", v[2]));
                }
            }
            return Store.answer(0, "MessageList", list);
        });
        session(s, "Alarm/AlarmRecordEx.ashx", (c, a) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            List<Map<String, Object>> all = messages.getOrDefault(a.id, new ArrayList<>());
            for (int i = all.size() - 1; i >= 0 && list.size() < pageSize(c); i--) {
                Map<String, Object> m = all.get(i);
                boolean older = c.get("MsgIndex").isEmpty() || (int) m.get("msgid") < Integer.parseInt(c.get("MsgIndex"));
                if (older && (!"1".equals(c.get("Option")) || "0".equals(m.get("read")))) {
                    list.add(m);
                }
            }
            return Store.answer(0, "AlarmList", list);
        });
        // cloud (vas) messages, recordings and services
        session(s, "vas/ja/v1/vas/msg/monitor", (c, a) -> {
            if (!a.devices.containsKey(c.get("device_id"))) {
                return error(14, "no such device");
            }
            messages.computeIfAbsent(a.id, k -> new ArrayList<>()).add(map("msgid", nextMessageId++,
                    "device_id", c.get("device_id"), "notice_type", c.get("notice_type"),
                    "message", c.get("message"), "n_timestamp", c.get("n_timestamp"), "read", "0"));
            return Store.answer(0);
        });
        session(s, "vas/ja/v1/vas/msg/list", (c, a) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : messages.getOrDefault(a.id, new ArrayList<>())) {
                if ((c.get("msgid").isEmpty() || (int) m.get("msgid") > Integer.parseInt(c.get("msgid")))
                        && (c.get("read").isEmpty() || c.get("read").equals(m.get("read")))) {
                    list.add(m);
                }
            }
            return Store.answer(0, "data", list);
        });
        session(s, "vas/ja/v1/vas/msg/detail", (c, a) -> {
            for (Map<String, Object> m : messages.getOrDefault(a.id, new ArrayList<>())) {
                if (String.valueOf(m.get("msgid")).equals(c.get("msgid"))) {
                    m.put("read", "1");
                    return Store.answer(0, "data", m);
                }
            }
            return error(14, "no such message");
        });
        session(s, "vas/ja/v1/vas/msg/delete", (c, a) -> {
            List<String> ids = List.of(c.get("msgItem").split(","));
            return messages.getOrDefault(a.id, new ArrayList<>()).removeIf(m -> ids.contains(String.valueOf(m.get("msgid"))))
                    ? Store.answer(0) : error(14, "no such message");
        });
        session(s, "vas/ja/v1/vas/msg/deleteAll", (c, a) -> {
            messages.remove(a.id);
            return Store.answer(0);
        });
        session(s, "vas/ja/v1/vas/video/list", (c, a) -> {
            if (!a.devices.containsKey(c.get("device_id"))) {
                return error(14, "no such device");
            }
            Map<String, Map<String, Object>> days = new TreeMap<>();
            for (long[] r : recordings(c.get("device_id"))) {
                String day = day(r[0], c.get("timezone"));
                days.put(day, map("date", day));
            }
            return Store.answer(0, "data", new ArrayList<>(days.values()));
        });
        session(s, "vas/ja/v1/vas/video/play", (c, a) -> {
            if (!a.devices.containsKey(c.get("device_id"))) {
                return error(14, "no such device");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (long[] r : recordings(c.get("device_id"))) {
                if (day(r[0], c.get("timezone")).equals(c.get("date"))) {
                    list.add(map("begin", String.valueOf(r[0]), "end", String.valueOf(r[1])));
                }
            }
            return Store.answer(0, "data", list);
        });
        session(s, "vas/ja/v1/vas/video/downloadUrl", (c, a) -> {
            if (a.devices.containsKey(c.get("device_id"))) {
                for (long[] r : recordings(c.get("device_id"))) {
                    if (r[0] <= Long.parseLong(c.get("begin")) && Long.parseLong(c.get("end")) <= r[1]) {
                        return Store.answer(0, "data", base(c) + "vas/video/file?device_id=" + c.get("device_id")
                                + "&begin=" + c.get("begin") + "&end=" + c.get("end"));
                    }
                }
            }
            return error(14, "no such recording");
        });
        session(s, "vas/ja/v1/vas/package/permission", (c, a) -> Store.answer(0, "data",
                permission(c.get("device_id"), c.get("type"))));
        session(s, "vas/ja/v1/vas/package/deviceown", (c, a) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : c.get("device_id").split(",")) {
                for (String type : seeded("cydara.vas." + id + ".").keySet()) {
                    list.add(permission(id, type));
                }
            }
            return Store.answer(0, "data", map("list", list));
        });
        // push
        session(s, "vas/push/bindalidevid", (c, a) -> {
            a.extra.put("cydara.alipush", c.get("deviceToken"));
            return Store.answer(0);
        });
        session(s, "vas/push/cancelalidevid", (c, a) -> a.extra.remove("cydara.alipush") == null
                ? error(14, "no push binding") : Store.answer(0));
        // app and firmware updates, start info, mall and store
        s.route("api/app/checkupgrade.ashx", c -> {
            String version = seed.getProperty("cydara.app.version", "");
            boolean newer = bits(version) > (c.get("AppVersion").isEmpty() ? 0 : Long.parseLong(c.get("AppVersion")));
            return Store.answer(0, "UpgradeFlag", newer ? "1" : "0", "Version", version,
                    "DownloadUrl", base(c) + seed.getProperty("cydara.app.file", ""), "Description", seed.getProperty("cydara.app.description", ""));
        });
        s.route("api/Device/GetUpgInfo.ashx", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String current : c.get("VersionList").split(",")) {
                String[] v = seed.getProperty("cydara.firmware." + current.split("\\.")[0], "").split("\\|", 3);
                if (v.length == 3 && bits(v[0]) > bits(current)) {
                    list.add(map("CurVersion", current, "NewVersion", v[0], "Url", base(c) + v[1], "Description", v[2]));
                }
            }
            return Store.answer(0, "UpgradeList", list);
        });
        s.route("AppInfo/getappstartinfo.ashx", c -> {
            String[] v = seed.getProperty("cydara.start." + c.get("SellerID"), seed.getProperty("cydara.start.default", "")).split("\\|", 3);
            return v.length < 3 ? error(14, "no start page")
                    : Store.answer(0, "PicUrl", base(c) + v[0], "LinkUrl", base(c) + v[1], "ShowTime", v[2]);
        });
        s.route("AppInfo/getstorelinks.ashx", c -> {
            String storeId = c.get("StoreID");
            Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
            if (storeId.isEmpty() && a != null) {
                storeId = a.extra.getOrDefault("cydara.StoreID", "");
            }
            String url = seed.getProperty("cydara.mall." + storeId);
            return url == null ? error(14, "no such store") : Store.answer(0, "MallUrl", base(c) + url);
        });
        session(s, "AppInfo/SetStoreID.ashx", (c, a) -> {
            a.extra.put("cydara.StoreID", c.get("StoreID"));
            return Store.answer(0);
        });
        // uploads and feedback
        s.route("res/pic/upload", c -> {
            byte[] picture = c.files.get("aImage");
            if (picture == null) {
                return error(4, "aImage");
            }
            String id = token(12);
            // Pictures are kept only in this map, for the life of the process, and the returned
            // URL points back at this server through the request's Host header.
            pictures.put(id, picture);
            return Store.answer(0, "furl", base(c) + "res/pic/" + id);
        });
        s.routePrefix("res/pic/", c -> {
            byte[] picture = pictures.get(c.path.substring("res/pic/".length()));
            return picture == null ? error(14, "no such picture") : picture;
        });
        s.route("feedback/add", c -> {
            if (c.get("fmsg").isEmpty()) {
                return error(4, "fmsg");
            }
            feedback.add(new LinkedHashMap<>(c.params));
            return Store.answer(0, "fid", String.valueOf(feedback.size()));
        });
        session(s, "api/deviceinfo/position.ashx", (c, a) -> {
            a.extra.put("cydara.position", c.get("PositionInfo"));
            return Store.answer(0);
        });
    }

    /** A path that acts for the signed-in account. */
    private void session(CloudServer s, String path, AccountHandler handler) {
        s.route(path, c -> {
            Store.Account a = store.bySession(c.get("UserID"), c.get("SessionID"));
            return a == null ? error(23, "no session") : handler.handle(c, a);
        });
    }

    /** A path that only the owner of the device DeviceID may call. */
    private void owner(CloudServer s, String path, AccountHandler handler) {
        session(s, path, (c, a) -> {
            Store.Device d = a.devices.get(c.get("DeviceID"));
            if (d == null) {
                return error(14, "no such device");
            }
            return a.id.equals(d.extra.get("Owner")) ? handler.handle(c, a) : error(16, "not the owner");
        });
    }

    private Object setSafety(CloudServer.Call c, Store.Account a) {
        if (!a.pwdMd5.equalsIgnoreCase(c.get("UserPwd"))) {
            return error(3, "wrong password");
        }
        boolean bind = "1".equals(c.get("BindFlag"));
        if (bind && !c.get("PhoneNO").isEmpty() && !phoneCodeOk(c.get("PhoneNO"), c.get("PhoneCheckCode"))) {
            return error(11, "wrong verification code");
        }
        if (!c.get("Email").isEmpty()) {
            a.email = bind ? c.get("Email") : "";
        }
        if (!c.get("PhoneNO").isEmpty()) {
            a.phone = bind ? c.get("PhoneNO") : "";
            a.countryCode = bind ? c.get("CountryCode") : "";
        }
        return Store.answer(0);
    }

    private static Object changePassword(Store.Account a, String pwd, String rePwd) {
        if (pwd.isEmpty() || !pwd.equalsIgnoreCase(rePwd)) {
            return error(10, "passwords differ");
        }
        a.pwdMd5 = pwd.toUpperCase();
        return Store.answer(0);
    }

    private static boolean phoneCodeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(SMS.get(phone));
    }

    private static Object saveDevice(Store.Device d, Map<String, String> p) {
        if (p.containsKey("RemarkName")) {
            d.name = p.get("RemarkName");
        }
        if (p.containsKey("SecretKey")) {
            d.password = p.get("SecretKey");
        }
        for (String k : new String[]{"Permission", "GroupID", "DeviceInfoVersion"}) {
            if (p.containsKey(k)) {
                d.extra.put(k, p.get(k));
            }
        }
        d.extra.put("ModifyTime", p.getOrDefault("ModifyTime", "").isEmpty() ? now() : p.get("ModifyTime"));
        return Store.answer(0, "ModifyTime", d.extra.get("ModifyTime"));
    }

    /** The account's devices after the one given ("" from the first), at most count (0: all). */
    private static List<Map<String, Object>> devices(Store.Account a, String after, int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        boolean on = after.isEmpty();
        for (Store.Device d : a.devices.values()) {
            if (on && (count <= 0 || list.size() < count)) {
                list.add(map("DeviceID", d.id, "RemarkName", d.name, "SecretKey", d.password,
                        "Permission", number(d.extra.get("Permission")), "GroupID", number(d.extra.get("GroupID")),
                        "DeviceInfoVersion", number(d.extra.get("DeviceInfoVersion")), "ModifyTime", d.extra.get("ModifyTime")));
            }
            on |= d.id.equals(after);
        }
        return list;
    }

    /** The guest's copy of the owner's device, else null. */
    private static Store.Device guestDevice(Store.Account guest, Store.Account owner, String deviceId) {
        Store.Device d = guest == null || guest == owner ? null : guest.devices.get(deviceId);
        return d != null && owner.id.equals(d.extra.get("Owner")) ? d : null;
    }

    /** Seed cydara.recording.<deviceId> = begin-end;begin-end... (seconds). */
    private List<long[]> recordings(String deviceId) {
        List<long[]> list = new ArrayList<>();
        for (String r : seed.getProperty("cydara.recording." + deviceId, "").split(";")) {
            if (r.contains("-")) {
                list.add(new long[]{Long.parseLong(r.split("-")[0]), Long.parseLong(r.split("-")[1])});
            }
        }
        return list;
    }

    /** Seed cydara.vas.<deviceId>.<type> = expiry (yyyy-MM-dd). */
    private Map<String, Object> permission(String deviceId, String type) {
        String expire = seed.getProperty("cydara.vas." + deviceId + "." + type, "");
        boolean valid = !expire.isEmpty() && expire.compareTo(day(System.currentTimeMillis() / 1000, "UTC")) >= 0;
        return map("device_id", deviceId, "type", type, "permission", valid ? "1" : "0", "expire", expire);
    }

    /** The seed keys under a prefix without it (numbers in numeric order) and their values. */
    private TreeMap<String, String> seeded(String prefix) {
        TreeMap<String, String> m = new TreeMap<>((x, y) -> x.length() != y.length() ? x.length() - y.length() : x.compareTo(y));
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                m.put(key.substring(prefix.length()), seed.getProperty(key));
            }
        }
        return m;
    }

    private static int pageSize(CloudServer.Call c) {
        return c.get("PageSize").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(c.get("PageSize"));
    }

    /** A version "a.b.c.d" packed a byte a part, as the library's AppVersion is. */
    private static long bits(String version) {
        long value = 0;
        String[] parts = version.split("\\.");
        for (int i = 0; i < 4; i++) {
            value = value << 8 | (i < parts.length && parts[i].matches("[0-9]+") ? Integer.parseInt(parts[i]) & 0xff : 0);
        }
        return value;
    }

    private static String day(long seconds, String timezone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone(timezone.isEmpty() ? "UTC" : timezone));
        return f.format(new Date(seconds * 1000));
    }

    private static String base(CloudServer.Call c) {
        return "http://" + c.exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static long number(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private String token(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) {
            b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        return b.toString();
    }

    private static Map<String, Object> error(int code, String message) {
        return Store.answer(code, "error", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
