/*
 * Saves the signed-in account as string fields in the private "account" preferences file and reads
 * them back, through one shared instance. setActiveAccount writes all seven fields in a single
 * commit. getActiveAccountInfo rebuilds an Account from those fields and treats an empty ID as
 * signed out.
 */
package com.lannomex.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannomex.entity.Account;

/**
 * Keeps the signed-in account in SharedPreferences.
 */
public class AccountPersist {
    private static final String SP_NAME = "account";
    /**
     * The signed-in account's ID, "" when signed out.
     */
    public static String threeNum = "";
    private static AccountPersist manager = new AccountPersist();

    public static AccountPersist getInstance() {
        return manager;
    }

    public void setActiveAccount(Context context, Account account) {
        // commit() writes synchronously, so a read right after this call sees the new account. A
        // null field is removed from the file and later reads back as "".
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString("three_number", account.three_number)
                .putString("phone", account.phone)
                .putString("email", account.email)
                .putString("sessionId", account.sessionId)
                .putString("rCode1", account.rCode1)
                .putString("rCode2", account.rCode2)
                .putString("countryCode", account.countryCode)
                .commit();
    }

    /**
     * The signed-in account, or null when none is (an account without ID counts as none).
     */
    public Account getActiveAccountInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Account account = new Account();
        account.three_number = sp.getString("three_number", "");
        // When the ID is missing the other six fields are not read, so a half-written file never
        // yields an account without an ID.
        if (account.three_number == null || account.three_number.equals("")) {
            return null;
        }
        // The "" defaults make fields that were never written come back empty rather than null.
        account.phone = sp.getString("phone", "");
        account.email = sp.getString("email", "");
        account.sessionId = sp.getString("sessionId", "");
        account.rCode1 = sp.getString("rCode1", "");
        account.rCode2 = sp.getString("rCode2", "");
        account.countryCode = sp.getString("countryCode", "");
        return account;
    }
}
