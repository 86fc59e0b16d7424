/*
 * Replays device changes kept in a database queue (add, rename, password change, delete) to the
 * server one at a time on a single worker thread. insterRequestQueue stores a row and wakes the
 * worker. run takes the first stored row, dispatches on its operate code to a process method, and
 * otherwise waits on syncObj while a request is in flight or the queue is empty. Each process
 * method sets isRequesting and starts one request. Its callback calls resetRequesting, which
 * clears the flag and wakes the worker, and deletes the row except on -1 or SESSION_ID_ERROR,
 * where the row stays and the worker pauses two seconds before trying it again. When a row
 * completes, the in-memory contact list is updated where the operation calls for it and
 * com.lannomex.refresh.contants is broadcast.
 */
package com.lannomex.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.DataManager;
import com.lannomex.db.RequestQueue;
import com.lannomex.entity.Account;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;

import java.util.List;

/**
 * Des: 网络队列
 */
public class RequestQueueManager implements Runnable {

    private static final String TAG = "RequestQueueManager";
    private static RequestQueueManager mRequestQueueManager;
    /**
     * Static run flag for the worker loop: startWorker sets it, and stopWorker clears it so run
     * returns.
     */
    private static boolean isWorker = false;
    /**
     * Monitor the worker waits on; every event that can unblock it (a row inserted, a request
     * finished, the worker stopped) calls notifyAll on it.
     */
    private Object syncObj = new Object();
    private Thread mThread = null;
    /**
     * True from the moment a process method starts until its callback calls resetRequesting; while
     * it is set, the worker does not take another row.
     */
    private boolean isRequesting = false;
    /**
     * Set by resetRequesting(true) after a failure that keeps the row; the worker sleeps two
     * seconds once, then clears it.
     */
    private boolean needSleep = false;

    /**
     * Lazily creates the single shared instance under a class lock.
     */
    public static RequestQueueManager getInstance(Context context) {
        if (mRequestQueueManager == null) {
            synchronized (RequestQueueManager.class) {
                if (mRequestQueueManager == null)
                    mRequestQueueManager = new RequestQueueManager();
            }
        }
        return mRequestQueueManager;
    }

    /**
     * The row is stored before notifying, so a worker that wakes up finds it through get().
     */
    public void insterRequestQueue(RequestQueue requestQueue) {
        DataManager.insertRequestQueue(App.application, requestQueue);
        synchronized (syncObj) {
            try {
                syncObj.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first row DataManager lists, or null when the queue is empty. The row is not
     * removed here; only a request callback deletes it, so a failed request is retried with the
     * same row.
     */
    public RequestQueue get() {
        List<RequestQueue> datas = DataManager.findRequestQueueAll(App.application);
        if (datas.size() > 0) {
            return datas.get(0);
        }
        return null;
    }

    /**
     * The thread is started only when the flag is clear, so repeated calls while the worker runs
     * do nothing.
     */
    public void startWorker() {
        synchronized (this) {
            if (!isWorker) {
                isWorker = true;
                mThread = new Thread(this);
                mThread.start();
            }
        }
    }

    /**
     * Clears the flag, wakes a waiting worker so it sees the change, then blocks until run
     * returns; a worker in one of its two-second sleeps finishes that sleep first.
     */
    public void stopWorker() {
        isWorker = false;
        try {
            synchronized (syncObj) {
                try {
                    syncObj.notifyAll();
                } catch (Exception e) {
                }
            }
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Each pass reads the queue head, honours a pending pause, skips while no account is
        // active, and then either dispatches the head or waits.
        while (isWorker) {
            try {
                RequestQueue requestQueue = get();
                // The pause keeps a row that keeps failing from being retried in a tight loop; it
                // applies once per failure.
                if (needSleep) {
                    Thread.sleep(2000);
                    needSleep = false;
                }
                Account account = AccountPersist.getInstance().getActiveAccountInfo(App.application);
                // Without an active account the requests have no session id, so the worker polls
                // every two seconds instead of waiting on syncObj, since no notify marks a login.
                if (account == null) {
                    Thread.sleep(2000);
                    continue;
                }
                // Only one request is in flight at a time: the current request's callback must
                // call resetRequesting before the next row is taken.
                if (requestQueue != null && isRequesting == false ) {
                    // operate: 0 添加, 1 修改名称, 2 修改密码, 3 删除
                    if (requestQueue.operate == 0) {
                        processOperateAdd(requestQueue);
                    } else if (requestQueue.operate == 1) {
                        processOperateUpdateName(requestQueue);
                    } else if (requestQueue.operate == 2) {
                        processOperateUpdatePwd(requestQueue);
                    } else if (requestQueue.operate == 3) {
                        processOperateDelete(requestQueue);
                    } else {
                        // A row with an unknown operate code is deleted so it cannot sit at the
                        // head of the queue and block the rows behind it.
                        DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    }
                }
                else {
                    synchronized (syncObj) {
                        try {
                            // Checked again under the lock: a notify sent since the checks above
                            // (request done, request added, worker stopped) is not lost.
                            if (isWorker && (isRequesting || get() == null)) {
                                syncObj.wait();
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (Exception e) {
                // The exception is only printed; the loop continues and the row stays queued.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from every request callback. The flags are written before notifying, so the worker,
     * checking again under the lock, sees that the request has finished.
     */
    private void resetRequesting(boolean sleep) {
        needSleep = sleep;
        isRequesting = false;
        synchronized (syncObj) {
            try {
                syncObj.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds the device for the row's activeUser, while the other operations send
     * AccountPersist.threeNum as the user.
     */
    private void processOperateAdd(final RequestQueue requestQueue) {
        isRequesting = true;
        Log.e(TAG, "request add:" + requestQueue.deviceId);
        Account account = AccountPersist.getInstance().getActiveAccountInfo(App.application);
        AddDeviceRequest task = new AddDeviceRequest();
        task.execute(requestQueue.activeUser, requestQueue.deviceId, requestQueue.deviceName, requestQueue.devicePwd, requestQueue.deviceType, account.sessionId, new AddDeviceRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                // Code 15 drops the add row and queues a rename (operate 1) and a password change
                // (operate 2) for the same device, so the server's existing entry is given this
                // row's name and password.
                if (errorCode == 15) {
                    DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    resetRequesting(false);
                    Log.e("my", "add device to server exist:" + requestQueue.deviceId);
                    {
                        RequestQueue queue = new RequestQueue();
                        queue.deviceId = requestQueue.deviceId;
                        queue.deviceName = requestQueue.deviceName;
                        queue.deviceUser = requestQueue.deviceName;
                        queue.devicePwd = "";
                        queue.deviceType = 0;
                        queue.activeUser = requestQueue.activeUser;
                        queue.operate = 1;
                        // Each insert notifies syncObj, so the worker picks up the new rows once
                        // this request's flag is cleared.
                        RequestQueueManager.getInstance(App.application).insterRequestQueue(queue);
                    }
                    {
                        RequestQueue queue = new RequestQueue();
                        queue.deviceId = requestQueue.deviceId;
                        queue.deviceName = requestQueue.deviceName;
                        queue.deviceUser = "";
                        queue.devicePwd = requestQueue.devicePwd;
                        queue.deviceType = 0;
                        queue.activeUser = requestQueue.activeUser;
                        queue.operate = 2;
                        RequestQueueManager.getInstance(App.application).insterRequestQueue(queue);
                    }
                } else if (errorCode == -1 || errorCode == OldNet.SESSION_ID_ERROR) {
                    resetRequesting(true);
                    Log.e("my", "add device to server failed:" + requestQueue.deviceId + " code:" + errorCode);
                } else {
                    DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    resetRequesting(false);
                    Log.e("my", "add device to server success:" + requestQueue.deviceId);
                    {
                        // The contact is inserted, and the refresh broadcast sent, only when FList
                        // does not already hold this device.
                        Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                        if (contact == null) {
                            contact = new Contact();
                            contact.contactId = requestQueue.deviceId;
                            contact.contactType = 0;
                            // The owner comes from AccountPersist.threeNum, not from the row's
                            // activeUser.
                            contact.activeUser = AccountPersist.threeNum;
                            contact.messageCount = 0;
                            contact.contactName = requestQueue.deviceName;
                            contact.contactPassword = requestQueue.devicePwd;
                            FList.getInstance().insert(contact);
                            Intent it = new Intent();
                            it.setAction("com.lannomex.refresh.contants");
                            App.application.sendBroadcast(it);
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                resetRequesting(false);
                Log.e("my", "add device to server success:" + requestQueue.deviceId);
                {
                    Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                    if (contact == null) {
                        contact = new Contact();
                        contact.contactId = requestQueue.deviceId;
                        contact.contactType = 0;
                        contact.activeUser = AccountPersist.threeNum;
                        contact.messageCount = 0;
                        contact.contactName = requestQueue.deviceName;
                        contact.contactPassword = requestQueue.devicePwd;
                        FList.getInstance().insert(contact);
                        Intent it = new Intent();
                        it.setAction("com.lannomex.refresh.contants");
                        App.application.sendBroadcast(it);
                    }
                }
            }
        });
    }

    /**
     * Renames the device on the server; on completion the new name is applied only to a contact
     * that already exists locally.
     */
    private void processOperateUpdateName(final RequestQueue requestQueue) {
        isRequesting = true;
        Log.e(TAG, "request update name:" + requestQueue.deviceId);
        Account account = AccountPersist.getInstance().getActiveAccountInfo(App.application);
        ModifyDeviceNameRequest task = new ModifyDeviceNameRequest();
        // deviceUser is passed along with the name; for rows queued by processOperateAdd after
        // code 15 it equals the device name.
        task.execute(AccountPersist.threeNum, requestQueue.deviceId, requestQueue.deviceName, requestQueue.deviceUser, account.sessionId, new ModifyDeviceNameRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                // As with add, only -1 and SESSION_ID_ERROR keep the row; any other code removes
                // it and is treated as done.
                if (errorCode == -1 || errorCode == OldNet.SESSION_ID_ERROR) {
                    resetRequesting(true);
                    Log.e("my", "update device name to server failed:" + requestQueue.deviceId + " code:" + errorCode);
                } else {
                    DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    resetRequesting(false);
                    Log.e("my", "update device name to server success:" + requestQueue.deviceId);
                    {
                        Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                        if (contact != null) {
                            contact.contactName = requestQueue.deviceName;
                            FList.getInstance().update(contact, false, false);
                            Intent it = new Intent();
                            it.setAction("com.lannomex.refresh.contants");
                            App.application.sendBroadcast(it);
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                resetRequesting(false);
                Log.e("my", "update device name to server success:" + requestQueue.deviceId);
                {
                    Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                    if (contact != null) {
                        contact.contactName = requestQueue.deviceName;
                        FList.getInstance().update(contact, false, false);
                        Intent it = new Intent();
                        it.setAction("com.lannomex.refresh.contants");
                        App.application.sendBroadcast(it);
                    }
                }
            }
        });
    }

    /**
     * Sends the row's password, which ModifyDevicePwdRequest encrypts with the user id given here
     * before posting.
     */
    private void processOperateUpdatePwd(final RequestQueue requestQueue) {
        isRequesting = true;
        Log.e(TAG, "request update pwd:" + requestQueue.deviceId);
        Account account = AccountPersist.getInstance().getActiveAccountInfo(App.application);
        ModifyDevicePwdRequest task = new ModifyDevicePwdRequest();
        // threeNum is the user id ModifyDevicePwdRequest parses with Integer.parseInt, so it must
        // be a numeric string.
        task.execute(AccountPersist.threeNum, requestQueue.deviceId, requestQueue.devicePwd, account.sessionId, new ModifyDevicePwdRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                if (errorCode == -1 || errorCode == OldNet.SESSION_ID_ERROR) {
                    resetRequesting(true);
                    Log.e("my", "update device pwd to server failed:" + requestQueue.deviceId + " code:" + errorCode);
                } else {
                    DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    resetRequesting(false);
                    Log.e("my", "update device pwd to server success:" + requestQueue.deviceId);
                    {
                        Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                        if (contact != null) {
                            // The local contact is given the row's plain password.
                            contact.contactPassword = requestQueue.devicePwd;
                            FList.getInstance().update(contact, false, false);
                            Intent it = new Intent();
                            it.setAction("com.lannomex.refresh.contants");
                            App.application.sendBroadcast(it);
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                resetRequesting(false);
                Log.e("my", "update device pwd to server success:" + requestQueue.deviceId);
                {
                    Contact contact = FList.getInstance().isContact(requestQueue.deviceId);
                    if (contact != null) {
                        contact.contactPassword = requestQueue.devicePwd;
                        FList.getInstance().update(contact, false, false);
                        Intent it = new Intent();
                        it.setAction("com.lannomex.refresh.contants");
                        App.application.sendBroadcast(it);
                    }
                }
            }
        });
    }

    /**
     * Deletes the device on the server; no local contact is removed here, only the refresh
     * broadcast is sent when the row completes.
     */
    private void processOperateDelete(final RequestQueue requestQueue) {
        isRequesting = true;
        Log.e(TAG, "request delete:" + requestQueue.deviceId);
        Account account = AccountPersist.getInstance().getActiveAccountInfo(App.application);
        DeleteDeviceRequest task = new DeleteDeviceRequest();
        task.execute(AccountPersist.threeNum, requestQueue.deviceId, account.sessionId, new DeleteDeviceRequest.Callback() {
            @Override
            public void onError(int errorCode) {
                // Same rule as the other operations: -1 and SESSION_ID_ERROR keep the row and
                // pause the worker, and any other code removes the row.
                if (errorCode == -1 || errorCode == OldNet.SESSION_ID_ERROR) {
                    resetRequesting(true);
                    Log.e("my", "delete device to server failed:" + requestQueue.deviceId + " code:" + errorCode);
                } else {
                    DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                    resetRequesting(false);
                    Log.e("my", "delete device to server success:" + requestQueue.deviceId);
                    {
                        Intent it = new Intent();
                        it.setAction("com.lannomex.refresh.contants");
                        App.application.sendBroadcast(it);
                    }
                }
            }

            @Override
            public void onSuccess() {
                DataManager.deleteRequestQueueById(App.application, requestQueue.id);
                resetRequesting(false);
                Log.e("my", "delete device to server success:" + requestQueue.deviceId);
                {
                    Intent it = new Intent();
                    it.setAction("com.lannomex.refresh.contants");
                    App.application.sendBroadcast(it);
                }
            }
        });
    }
}
