/*
 * Starts the P2P layer with the app's listeners when the service is created, and connects it as
 * the stored active account if there is one. Destroying the service disconnects it.
 */
package com.lannomex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.p2p.core.P2PHandler;
import com.lannomex.db.AccountPersist;
import com.lannomex.entity.Account;
import com.lannomex.p2p.P2PListener;
import com.lannomex.p2p.SettingListener;

/**
 * Keeps the signed-in account connected to the P2P network while the app runs.
 */
public class MainService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        P2PHandler.getInstance().p2pInit(this, new P2PListener(), new SettingListener());
        Account account = AccountPersist.getInstance().getActiveAccountInfo(this);
        if (account != null) {
            // The rCode values are kept as decimal strings. They are parsed as long and cast to
            // int, so a value above Integer.MAX_VALUE wraps: 4294967295 becomes -1.
            P2PHandler.getInstance().p2pConnect(account.three_number,
                    (int) Long.parseLong(account.rCode1), (int) Long.parseLong(account.rCode2));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        P2PHandler.getInstance().p2pDisconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder.
        return null;
    }
}
