/*
 * Part of the cloud stand-in (see CloudServer): the one in-memory store of accounts and their
 * devices that every API of the stand-in reads and changes. Callers hold the store's lock.
 */
package standin.cloud;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public final class Store {
    public static final class Account {
        public String id;          // "0123456": numeric, starting with 0
        public String email = "";
        public String phone = "";
        public String countryCode = "";
        public String pwdMd5 = "";  // upper-case hex MD5 of the password, as the clients send it
        public String nickname = "";
        public String unionId = "";
        public String sessionId = "";
        public String rCode1 = "";
        public String rCode2 = "";
        /** Device ID -> device, in the order they were added. */
        public final Map<String, Device> devices = new LinkedHashMap<>();
        /** Free fields that one API keeps for the account. */
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    public static final class Device {
        public String id;
        public String name = "";
        public String password = "";  // as the client sent it (the app sends it HTTPEncrypt-ed)
        public final Map<String, String> extra = new LinkedHashMap<>();
    }

    public final Properties seed;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextId = 1000000;

    Store(Properties seed) {
        this.seed = seed;
        // account.<id> = email,phone,password[,countryCode]
        // device.<accountId>.<deviceId> = name,password as the app stores it
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith("account.")) {
                String[] v = seed.getProperty(key).split(",", -1);
                Account a = newAccount(key.substring("account.".length()));
                a.email = v[0];
                a.phone = v[1];
                a.pwdMd5 = md5(v[2]);
                a.countryCode = v.length > 3 ? v[3] : "";
            }
        }
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith("device.")) {
                String[] k = key.split("\\.");
                String[] v = seed.getProperty(key).split(",", -1);
                Device d = new Device();
                d.id = k[2];
                d.name = v[0];
                d.password = v[1];
                accounts.get(k[1]).devices.put(d.id, d);
            }
        }
    }

    /** A new account with the given ID, or a fresh one ("0" and seven digits) for null. */
    public Account newAccount(String id) {
        Account a = new Account();
        a.id = id != null ? id : "0" + (++nextId);
        a.rCode1 = String.valueOf(100000000L + random.nextInt(900000000));
        a.rCode2 = String.valueOf(100000000L + random.nextInt(900000000));
        accounts.put(a.id, a);
        return a;
    }

    /** The account an ID names, in the account form "0123456" or as sent: parseInt(id) | 0x80000000. */
    public Account byId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            int v = Integer.parseInt(id);
            if (v < 0) {
                id = "0" + (v & 0x7fffffff);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return accounts.get(id);
    }

    /** The account that a user name names: e-mail, phone number or ID. */
    public Account byUser(String user) {
        for (Account a : accounts.values()) {
            if (!user.isEmpty() && (user.equalsIgnoreCase(a.email) || user.equals(a.phone))) {
                return a;
            }
        }
        return byId(user);
    }

    /** The account whose user ID and session ID match, else null (the session error). */
    public Account bySession(String userId, String sessionId) {
        Account a = byId(userId);
        return a != null && !a.sessionId.isEmpty() && a.sessionId.equals(sessionId) ? a : null;
    }

    /** The ID as the clients send and receive it: parseInt(id) | 0x80000000. */
    public static String wireId(Account a) {
        return String.valueOf(Integer.parseInt(a.id) | 0x80000000);
    }

    /** Starts a new session for the account. */
    public String newSession(Account a) {
        a.sessionId = String.valueOf(100000000L + random.nextInt(900000000));
        return a.sessionId;
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An answer: {"error_code": "<code>"} plus the given key/value pairs. */
    public static Map<String, Object> answer(int code, Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", String.valueOf(code));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
