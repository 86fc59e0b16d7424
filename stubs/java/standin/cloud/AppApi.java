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
    }

    static Map<String, Object> loginAnswer(Store store, Store.Account a) {
        String session = store.newSession(a);
        return Store.answer(0, "UserID", Store.wireId(a), "SessionID", session, "SessionID2", session,
                "P2PVerifyCode1", a.rCode1, "P2PVerifyCode2", a.rCode2, "Email", a.email,
                "PhoneNO", a.phone, "CountryCode", a.countryCode, "NickName", a.nickname);
    }
}
