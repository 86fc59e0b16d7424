/*
 * Part of the cloud stand-in (see CloudServer): the paths com.callavex.http (DHSender) calls, over
 * this API's own in-memory state (its accounts are apart from the app's): accounts with SMS codes,
 * groups, doorbells and their settings, Bluetooth locks (binding, shares, ciphers, records), files,
 * push bindings, feedback, the app upgrade address and system messages. SMS texts go to CallavexSms.
 *
 * Seed (stubs/cloud-seed.properties), what a user cannot create:
 *   callavex.user.<tel>=<country code>,<password>,<nick>
 *   callavex.doorbell.<device id>.<attribute>=<value>   (fowner: the owner's tel)
 *   callavex.song.<music no>=<lang>,<model>,<name>      callavex.record.<device id>.<n>=<time>,<url>
 *   callavex.message.<id>=<time>,<title>,<content>      callavex.leavemsg=<fleavemsg>,<fleftime>
 *   callavex.upgrade=<version>,<url>                    callavex.file.<name>=<text>  (served at files/<name>)
 *
 * Every answer is JSON {"code": n, "msg": text, ...}; code 0 is success, else 1 a parameter is
 * missing or wrong, 2 no such account, 3 wrong password, 4 wrong SMS code, 5 already registered,
 * bound or a member, 6 not signed in (sessionid), 7 no such device, group, lock or item, 8 not allowed.
 * Lists answer "total" and "data" (pageno from 1 and pagesize; without them the whole list).
 * Times are "yyyy-MM-dd HH:mm:ss".
 */
package standin.cloud;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

final class CallavexApi {
    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Job {
        Object run(CloudServer.Call c) throws Exception;
    }

    private static final class User {
        String fuserid, fcountrycode, ftel, fpwd, fnick = "", fhead = "", sessionid = "", ftoken = "";
        final Set<String> read = new HashSet<>();

        Map<String, Object> info() {
            return map("fuserid", fuserid, "fcountrycode", fcountrycode, "ftel", ftel, "fnick", fnick, "fhead", fhead);
        }
    }

    private static final class Lock {
        final Map<String, Object> attr = new LinkedHashMap<>();
        final List<Map<String, Object>> shares = new ArrayList<>();
        final List<Map<String, Object>> numcips = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        String fmanageid;
        User owner;
        boolean confirmed;
        int dynaCount;
    }

    private static final class Group {
        final Map<String, Object> attr = new LinkedHashMap<>();
        final List<Map<String, Object>> members = new ArrayList<>();

        boolean has(String fuserid) {
            return find(members, "fuserid", fuserid) != null;
        }
    }

    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> doorbells = new LinkedHashMap<>();
    private final List<Map<String, Object>> songs = new ArrayList<>();
    private final List<Map<String, Object>> remoteRecords = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Lock> locks = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, Object>> pushBindings = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private String[] leaveMsg = {"", ""};
    private String[] upgrade = {"", ""};
    private int nextId = 10000000;

    private CallavexApi() {
    }

    static void register(CloudServer server) {
        CallavexApi api = new CallavexApi();
        api.load(server.store.seed);
        api.accounts(server);
        api.groupsAndDevices(server);
        api.doorbells(server);
        api.locks(server);
        api.filesPushAndMessages(server);
    }

    private void load(java.util.Properties seed) {
        Set<String> keys = new TreeSet<>(seed.stringPropertyNames());
        for (String key : keys) {
            String[] v = seed.getProperty(key).split(",", -1);
            if (key.startsWith("callavex.user.")) {
                User u = newUser(v[0], key.substring("callavex.user.".length()), Store.md5(v[1]));
                u.fnick = v[2];
            }
        }
        for (String key : keys) {
            String value = seed.getProperty(key);
            String[] k = key.split("\\.", 4);
            String[] v = value.split(",", -1);
            if (key.startsWith("callavex.doorbell.")) {
                Map<String, Object> d = doorbells.computeIfAbsent(k[2], id -> map("fdeviceid", id));
                d.put(k[3].equals("fowner") ? "fuserid" : k[3], k[3].equals("fowner") ? byTel(value).fuserid : value);
            } else if (key.startsWith("callavex.song.")) {
                songs.add(map("fmusicno", k[2], "flang", v[0], "fmodel", v[1], "fname", v[2]));
            } else if (key.startsWith("callavex.record.")) {
                remoteRecords.add(map("fdeviceid", k[2], "ftime", v[0], "furl", v[1]));
            } else if (key.startsWith("callavex.message.")) {
                messages.add(map("fmessageid", k[2], "ftime", v[0], "ftitle", v[1], "fcontent", v[2]));
            } else if (key.equals("callavex.leavemsg")) {
                leaveMsg = v;
            } else if (key.equals("callavex.upgrade")) {
                upgrade = v;
            } else if (key.startsWith("callavex.file.")) {
                files.put("files/" + key.substring("callavex.file.".length()), value.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void accounts(CloudServer server) {
        on(server, "user/getSmsCode", c -> {
            if (c.get("freg").equals("01") && byTel(need(c, "ftel")) != null) {
                throw new Fail(5, "already registered");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(need(c, "fcountrycode") + "-" + need(c, "ftel"), code);
            CallavexSms.send(c.get("ftel"), code);
            return ok();
        });
        on(server, "user/checkSmsCode", c -> {
            checkSmsCode(c);
            return ok();
        });
        on(server, "user/register", c -> {
            checkSmsCode(c);
            if (byTel(c.get("ftel")) != null) {
                throw new Fail(5, "already registered");
            }
            User u = newUser(c.get("fcountrycode"), c.get("ftel"), need(c, "fpwd"));
            smsCodes.remove(c.get("fcountrycode") + "-" + c.get("ftel"));
            return ok("fuserid", u.fuserid);
        });
        on(server, "user/resetPwd", c -> {
            checkSmsCode(c);
            User u = byTel(c.get("ftel"));
            if (u == null) {
                u = newUser(c.get("fcountrycode"), c.get("ftel"), "");
            }
            u.fpwd = need(c, "fpwd");
            smsCodes.remove(c.get("fcountrycode") + "-" + c.get("ftel"));
            return ok();
        });
        on(server, "user/login", c -> {
            User u = byAccount(need(c, "faccount"));
            if (!u.fpwd.equalsIgnoreCase(c.get("fpwd"))) {
                throw new Fail(3, "wrong password");
            }
            u.sessionid = Long.toHexString(random.nextLong());
            u.ftoken = c.get("ftoken");
            Map<String, Object> answer = ok("sessionid", u.sessionid);
            answer.putAll(u.info());
            return answer;
        });
        on(server, "user/modifyPwd", c -> {
            User u = me(c);
            if (!u.fpwd.equalsIgnoreCase(c.get("foldpwd"))) {
                throw new Fail(3, "wrong password");
            }
            u.fpwd = need(c, "fpwd");
            return ok();
        });
        on(server, "user/logout", c -> {
            me(c).sessionid = "";
            return ok();
        });
        on(server, "user/updateInfo", c -> {
            User u = me(c);
            if (!c.get("furlId").isEmpty()) {
                if (!files.containsKey("files/" + c.get("furlId"))) {
                    throw new Fail(7, "no such file");
                }
                u.fhead = "files/" + c.get("furlId");
            }
            if (!c.get("fnick").isEmpty()) {
                u.fnick = c.get("fnick");
            }
            return ok();
        });
        on(server, "user/info", c -> ok(me(c).info()));
        on(server, "user/find", c -> {
            me(c);
            return ok(byAccount(need(c, "faccount")).info());
        });
        on(server, "user/phoneToken", c -> {
            me(c).ftoken = need(c, "ftoken");
            return ok();
        });
        on(server, "user/feedback", c -> {
            feedback.add(map("ftel", c.get("ftel"), "fmsg", need(c, "fmsg"), "ftime", now()));
            return ok();
        });
    }

    private void groupsAndDevices(CloudServer server) {
        on(server, "device/list", c -> {
            User u = me(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : doorbells.values()) {
                if (u.fuserid.equals(d.get("fuserid"))) {
                    list.add(map("fdeviceid", d.get("fdeviceid"), "fname", d.get("fbellname"), "fdevicetype", "doorbell"));
                }
            }
            for (Lock l : locks.values()) {
                boolean owner = l.owner == u;
                if (l.confirmed && (owner || find(l.shares, "fuserid", u.fuserid) != null)) {
                    list.add(map("fdeviceid", l.attr.get("fdeviceid"), "fname", l.attr.get("fname"), "fdevicetype", "lock",
                            "fisowner", owner ? "1" : "0"));
                }
            }
            return page(c, list);
        });
        on(server, "group/create", c -> {
            User u = me(c);
            String device = need(c, "fdeviceid");
            Map<String, Object> d = doorbells.get(device);
            Lock l = locks.get(device);
            if (!(d != null && u.fuserid.equals(d.get("fuserid")) || l != null && l.confirmed && l.owner == u)) {
                throw new Fail(7, "no such device");
            }
            Group g = new Group();
            String id = String.valueOf(++nextId);
            g.attr.putAll(map("fgroupid", id, "fname", need(c, "fname"), "fdeviceid", device, "fowner", u.fuserid));
            g.members.add(map("fuserid", u.fuserid, "fisdevice", "0"));
            groups.put(id, g);
            return ok("fgroupid", id);
        });
        on(server, "group/update", c -> {
            ownGroup(c).attr.put("fname", need(c, "fname"));
            return ok();
        });
        on(server, "group/addMember", c -> {
            Group g = ownGroup(c);
            String id = need(c, "fuserid");
            boolean device = c.get("fisdevice").equals("1");
            if (device ? !doorbells.containsKey(id) && !locks.containsKey(id) : !users.containsKey(id)) {
                throw new Fail(device ? 7 : 2, "no such member");
            }
            if (g.has(id)) {
                throw new Fail(5, "already a member");
            }
            g.members.add(map("fuserid", id, "fisdevice", device ? "1" : "0"));
            return ok();
        });
        on(server, "group/deleteMember", c -> {
            Group g = ownGroup(c);
            if (!g.members.remove(find(g.members, "fuserid", need(c, "fuserid")))) {
                throw new Fail(7, "not a member");
            }
            return ok();
        });
        on(server, "group/list", c -> {
            User u = me(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.has(u.fuserid)) {
                    list.add(g.attr);
                }
            }
            return page(c, list);
        });
        on(server, "group/info", c -> {
            Group g = group(c);
            if (!g.has(me(c).fuserid)) {
                throw new Fail(8, "not a member");
            }
            Map<String, Object> answer = ok(g.attr);
            answer.put("fmembers", g.members);
            return answer;
        });
        on(server, "group/join", c -> {
            Group g = group(c);
            User u = me(c);
            if (g.has(u.fuserid)) {
                throw new Fail(5, "already a member");
            }
            g.members.add(map("fuserid", u.fuserid, "fisdevice", "0"));
            return ok();
        });
    }

    private void doorbells(CloudServer server) {
        on(server, "doorbell/unbind", c -> {
            bell(c).put("fuserid", "");
            return ok();
        });
        on(server, "doorbell/songs", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> s : songs) {
                if ((c.get("flang").isEmpty() || c.get("flang").equals(s.get("flang")))
                        && (c.get("fmodel").isEmpty() || c.get("fmodel").equals(s.get("fmodel")))) {
                    list.add(s);
                }
            }
            return page(c, list);
        });
        on(server, "doorbell/info", c -> ok(bell(c)));
        on(server, "doorbell/update", c -> {
            set(c, bell(c), "fbellname", "fvolumeout", "fvolumein", "fmusicno");
            return ok();
        });
        on(server, "doorbell/leaveMsgTime", c -> {
            me(c);
            return ok("fleavemsg", leaveMsg[0], "fleftime", leaveMsg[1]);
        });
        on(server, "doorbell/alarmInfo", c -> ok(pick(bell(c), "fvmdswitch", "fvmdlevel", "ftamperalarm", "flowbattery")));
        on(server, "doorbell/timeZone", c -> ok(pick(bell(c), "ftimezone")));
        on(server, "doorbell/videoFormat", c -> ok(pick(bell(c), "fvideoformat")));
        on(server, "doorbell/setAttr", c -> {
            set(c, bell(c), "ftimezone", "fvideoformat", "fvmdswitch", "fvmdlevel", "ftamperalarm", "flowbattery");
            return ok();
        });
        on(server, "doorbell/records", c -> {
            bell(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : remoteRecords) {
                if (r.get("fdeviceid").equals(c.get("fdeviceid"))) {
                    list.add(r);
                }
            }
            return page(c, between(list, c.get("fstarttime"), c.get("fendtime")));
        });
    }

    private void locks(CloudServer server) {
        on(server, "lock/bind", c -> {
            User u = me(c);
            String realId = need(c, "frealid");
            Lock old = byRealId(realId);
            if (old != null && old.confirmed) {
                throw new Fail(5, "already bound");
            }
            if (old != null) {
                locks.remove(old.attr.get("fdeviceid"));
            }
            Lock l = new Lock();
            String id = "L" + (++nextId);
            l.attr.putAll(map("fdeviceid", id, "frealid", realId, "fname", "", "ftype", c.get("ftype"),
                    "ffirmware", c.get("ffirmware"), "fenergy", c.get("fenergy"), "fbluetooth", c.get("fbluetooth")));
            l.fmanageid = String.format("%08X", random.nextInt());
            l.owner = u;
            locks.put(id, l);
            return ok("fdeviceid", id, "fmanageid", l.fmanageid);
        });
        on(server, "lock/confirmBind", c -> {
            Lock l = byRealId(need(c, "frealid"));
            if (l == null || l.confirmed || l.owner != me(c) || !l.fmanageid.equals(c.get("fmanageid"))) {
                throw new Fail(7, "no such binding");
            }
            l.confirmed = true;
            return ok("fdeviceid", l.attr.get("fdeviceid"));
        });
        on(server, "lock/unbind", c -> {
            Lock l = lock(c, true);
            if (!l.fmanageid.equals(c.get("fmanageid"))) {
                throw new Fail(8, "wrong manage ID");
            }
            locks.remove(l.attr.get("fdeviceid"));
            return ok();
        });
        on(server, "lock/setAttr", c -> {
            set(c, lock(c, true).attr, "fname", "fenergy", "ffirmware");
            return ok();
        });
        on(server, "lock/attr", c -> ok(lock(c, false).attr));
        on(server, "lock/owner", c -> ok(lock(c, false).owner.info()));
        on(server, "lock/manageId", c -> {
            Lock l = byRealId(need(c, "frealid"));
            User u = me(c);
            if (l == null || !l.confirmed || l.owner != u && find(l.shares, "fuserid", u.fuserid) == null) {
                throw new Fail(7, "no such lock");
            }
            return ok("fmanageid", l.fmanageid);
        });
        on(server, "lock/dynaCip", c -> {
            Lock l = byManageId(c);
            if (c.get("fclear").equals("1")) {
                l.dynaCount = 0;
            }
            l.dynaCount++;
            String cipher = String.format("%06d", Long.parseLong(Store.md5(l.fmanageid + ":" + l.dynaCount).substring(0, 8), 16) % 1000000);
            return ok("fdynacip", cipher, "fcount", l.dynaCount);
        });
        on(server, "lock/confirmDynaCip", c -> {
            byManageId(c).dynaCount = 0;
            return ok();
        });
        on(server, "lock/createNumcip", c -> {
            Lock l = lock(c, true);
            int validTime = Integer.parseInt(need(c, "fvalidtime"));
            Map<String, Object> cip = map("fid", String.valueOf(++nextId), "fcipher", String.format("%06d", random.nextInt(1000000)),
                    "fvalidtime", String.valueOf(validTime), "fcreatetime", now());
            l.numcips.add(cip);
            return ok(cip);
        });
        on(server, "lock/numcipList", c -> page(c, lock(c, true).numcips));
        on(server, "lock/deleteNumcip", c -> {
            Lock l = byManageId(c);
            if (!l.numcips.remove(find(l.numcips, "fid", need(c, "fid")))) {
                throw new Fail(7, "no such cipher");
            }
            return ok();
        });
        on(server, "lock/uploadRecord", c -> {
            Lock l = lock(c, false);
            l.records.add(map("fid", String.valueOf(++nextId), "ftime", now(), "fuserid", me(c).fuserid, "flog", need(c, "log")));
            return ok();
        });
        on(server, "lock/records", c -> page(c, between(lock(c, false).records, c.get("fbegintime"), c.get("fendtime"))));
        on(server, "lock/share", c -> {
            Lock l = lock(c, true);
            User to = byAccount(need(c, "faccount"));
            if (to == l.owner || find(l.shares, "fuserid", to.fuserid) != null) {
                throw new Fail(5, "already shared");
            }
            l.shares.add(map("fuserid", to.fuserid, "ftel", to.ftel, "fnick", to.fnick, "fcode1", c.get("fcode1"),
                    "fcode2", c.get("fcode2"), "ftime", now()));
            String relation = "0";
            for (Group g : groups.values()) {
                if (g.has(to.fuserid) && g.has(l.owner.fuserid)) {
                    relation = "1";
                }
            }
            return ok("fuserid", to.fuserid, "fisrelation", relation);
        });
        on(server, "lock/shareList", c -> page(c, lock(c, true).shares));
        on(server, "lock/stopShare", c -> {
            Lock l = lock(c, true);
            if (!l.shares.remove(find(l.shares, "fuserid", need(c, "fuserid")))) {
                throw new Fail(7, "not shared");
            }
            return ok();
        });
        on(server, "lock/stopAllShare", c -> {
            Lock l = lock(c, true);
            int count = l.shares.size();
            l.shares.clear();
            return ok("fcount", count);
        });
    }

    private void filesPushAndMessages(CloudServer server) {
        on(server, "file/uploadImage", this::upload);
        on(server, "file/uploadVoice", this::upload);
        server.routePrefix("files/", c -> {
            byte[] bytes = files.get(c.path);
            if (bytes == null) {
                throw new FileNotFoundException(c.path);
            }
            return bytes;
        });
        on(server, "app/upgrade", c -> {
            String[] latest = upgrade[0].split("\\.");
            String[] mine = need(c, "fversionno").split("\\.");
            int newer = 0;
            for (int i = 0; newer == 0 && i < Math.max(latest.length, mine.length); i++) {
                newer = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < mine.length ? Integer.parseInt(mine[i]) : 0);
            }
            return ok("fversionno", upgrade[0], "furl", upgrade[1], "fupdate", newer > 0 ? "1" : "0");
        });
        on(server, "push/bind", c -> {
            if (!users.containsKey(need(c, "fuserid"))) {
                throw new Fail(2, "no such account");
            }
            pushBindings.put(c.get("fuserid"), new LinkedHashMap<>(c.params));
            return ok();
        });
        on(server, "push/unbind", c -> {
            if (pushBindings.remove(need(c, "fuserid")) == null) {
                throw new Fail(7, "not bound");
            }
            return ok();
        });
        on(server, "message/list", c -> {
            User u = me(c);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : messages) {
                Map<String, Object> item = new LinkedHashMap<>(m);
                item.put("fread", u.read.contains(m.get("fmessageid")) ? "1" : "0");
                list.add(item);
            }
            return page(c, list);
        });
        on(server, "message/info", c -> {
            User u = me(c);
            Map<String, Object> m = find(messages, "fmessageid", need(c, "fmessageid"));
            if (m == null) {
                throw new Fail(7, "no such message");
            }
            u.read.add(c.get("fmessageid"));
            Map<String, Object> answer = ok(m);
            answer.put("fread", "1");
            return answer;
        });
    }

    /** Keeps the request's one file part (aImage or aVoice) under a new ID. */
    private Object upload(CloudServer.Call c) throws Fail {
        me(c);
        need(c, "ftag");
        if (c.files.isEmpty()) {
            throw new Fail(1, "file missing");
        }
        byte[] bytes = c.files.values().iterator().next();
        String id = String.valueOf(++nextId);
        files.put("files/" + id, bytes);
        return ok("fid", id, "furl", "files/" + id);
    }

    // --- lookups

    private User newUser(String countryCode, String tel, String pwd) {
        User u = new User();
        u.fuserid = String.valueOf(++nextId);
        u.fcountrycode = countryCode;
        u.ftel = tel;
        u.fpwd = pwd;
        users.put(u.fuserid, u);
        return u;
    }

    private User byTel(String tel) {
        for (User u : users.values()) {
            if (u.ftel.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    private User byAccount(String account) throws Fail {
        User u = users.containsKey(account) ? users.get(account) : byTel(account);
        if (u == null) {
            throw new Fail(2, "no such account");
        }
        return u;
    }

    private User me(CloudServer.Call c) throws Fail {
        for (User u : users.values()) {
            if (!u.sessionid.isEmpty() && u.sessionid.equals(c.get("sessionid"))) {
                return u;
            }
        }
        throw new Fail(6, "not signed in");
    }

    private void checkSmsCode(CloudServer.Call c) throws Fail {
        String sent = smsCodes.get(need(c, "fcountrycode") + "-" + need(c, "ftel"));
        if (sent == null || !sent.equals(c.get("fvcode"))) {
            throw new Fail(4, "wrong SMS code");
        }
    }

    private Group group(CloudServer.Call c) throws Fail {
        Group g = groups.get(need(c, "fgroupid"));
        if (g == null) {
            throw new Fail(7, "no such group");
        }
        return g;
    }

    private Group ownGroup(CloudServer.Call c) throws Fail {
        Group g = group(c);
        if (!g.attr.get("fowner").equals(me(c).fuserid)) {
            throw new Fail(8, "not the group's owner");
        }
        return g;
    }

    /** The signed-in user's doorbell that fdeviceid names. */
    private Map<String, Object> bell(CloudServer.Call c) throws Fail {
        Map<String, Object> d = doorbells.get(need(c, "fdeviceid"));
        if (d == null) {
            throw new Fail(7, "no such device");
        }
        if (!me(c).fuserid.equals(d.get("fuserid"))) {
            throw new Fail(8, "not your device");
        }
        return d;
    }

    /** The bound lock that fdeviceid names, of the signed-in user (or shared with them, unless ownerOnly). */
    private Lock lock(CloudServer.Call c, boolean ownerOnly) throws Fail {
        Lock l = locks.get(need(c, "fdeviceid"));
        if (l == null || !l.confirmed) {
            throw new Fail(7, "no such lock");
        }
        User u = me(c);
        if (l.owner != u && (ownerOnly || find(l.shares, "fuserid", u.fuserid) == null)) {
            throw new Fail(8, "not your lock");
        }
        return l;
    }

    private Lock byRealId(String realId) {
        for (Lock l : locks.values()) {
            if (l.attr.get("frealid").equals(realId)) {
                return l;
            }
        }
        return null;
    }

    /** The signed-in user's bound lock that fmanageid names. */
    private Lock byManageId(CloudServer.Call c) throws Fail {
        User u = me(c);
        for (Lock l : locks.values()) {
            if (l.confirmed && l.owner == u && l.fmanageid.equals(need(c, "fmanageid"))) {
                return l;
            }
        }
        throw new Fail(7, "no such lock");
    }

    // --- helpers

    private static void on(CloudServer server, String path, Job job) {
        server.route(path, c -> {
            try {
                return job.run(c);
            } catch (Fail f) {
                return answer(f.code, f.getMessage());
            }
        });
    }

    private static String need(CloudServer.Call c, String name) throws Fail {
        if (c.get(name).isEmpty()) {
            throw new Fail(1, name + " missing");
        }
        return c.get(name);
    }

    private static void set(CloudServer.Call c, Map<String, Object> into, String... names) {
        for (String name : names) {
            if (!c.get(name).isEmpty()) {
                into.put(name, c.get(name));
            }
        }
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... names) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String name : names) {
            m.put(name, from.get(name));
        }
        return m;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    /** The items whose ftime lies in [begin, end]; an empty bound is open. */
    private static List<Map<String, Object>> between(List<Map<String, Object>> list, String begin, String end) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            String time = (String) m.get("ftime");
            if ((begin.isEmpty() || time.compareTo(begin) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0)) {
                out.add(m);
            }
        }
        return out;
    }

    private static Map<String, Object> page(CloudServer.Call c, List<Map<String, Object>> list) {
        int from = 0;
        int to = list.size();
        if (!c.get("pageno").isEmpty() && !c.get("pagesize").isEmpty()) {
            int size = Integer.parseInt(c.get("pagesize"));
            from = Math.min(list.size(), Math.max(0, Integer.parseInt(c.get("pageno")) - 1) * size);
            to = Math.min(list.size(), from + size);
        }
        return ok("total", list.size(), "data", new ArrayList<>(list.subList(from, to)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> answer(int code, String msg, Object... pairs) {
        Map<String, Object> m = map("code", code, "msg", msg);
        m.putAll(map(pairs));
        return m;
    }

    private static Map<String, Object> ok(Object... pairs) {
        return answer(0, "ok", pairs);
    }

    private static Map<String, Object> ok(Map<String, Object> fields) {
        Map<String, Object> m = ok();
        m.putAll(fields);
        return m;
    }
}
