/*
 * Sends a chosen Wi-Fi network name and password to a device reached through its own access point,
 * then waits for that device to show up online. A tap on the next button opens a progress dialog
 * that cannot be cancelled, starts a 60-step countdown on looperTimeout, and sends one packet
 * through UDPHander once it is listening. A zero result for this contact in myhandler starts a
 * thread that requests friend status and searches for local devices every five seconds. mReceiver
 * ends that polling and opens SetWifiSuccessActivity once the device is reported. Volatile flags
 * shared by these threads end each loop.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.p2pcoreback.UDPHander;
import com.lannomex.utils.LooperExecutor;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;
import com.lannomex.widget.ChooseEditView;

import java.util.List;

public class WifiApmodeSingleSetActivtiy extends BaseActivity {
    /**
     * The drop-down for this field is filled from Wi-Fi scan results by the loop started in
     * onResume.
     */
    ChooseEditView edit_ssid; //设置ssid
    EditText edit_pwd;//密码
    TextView text_button_next;
    Contact mContact;
    /**
     * Lets onDestroy unregister mReceiver only if regFilter ran, and only once.
     */
    boolean isRegFilter = false;

    /**
     * Two executors, so the SSID scan loop and the countdown do not have to share one executor.
     */
    LooperExecutor looperExecutor = new LooperExecutor();
    LooperExecutor looperTimeout = new LooperExecutor();


    /**
     * Bound to the main looper, so background loops can post dialog changes to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    MaterialDialog mDialog;
    /**
     * Raised by the first matching success reply and lowered on success, timeout or destroy. It
     * lets only one polling thread start, and it makes the receiver act at most once.
     */
    volatile boolean isOnlineThreadRun = false;
    /**
     * Keeps the scan loop in onResume running; onPause lowers it.
     */
    volatile boolean isGettingSSID = false;
    /**
     * Keeps the countdown loop running; success, timeout and onDestroy lower it.
     */
    volatile boolean isTimeoutRun = false;
    volatile boolean isFinish = false;
    ImageView image_show_pwd;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    boolean isShowPwd = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContact must be set before any broadcast or reply arrives, because both compare against
        // mContact.contactId.
        mContact = (Contact) this.getIntent().getSerializableExtra("contact");
        setContentView(R.layout.activity_wifi_apmode_single_set);
        mContext = this;
        // The executors are started before onResume or a click hands them work.
        looperExecutor.requestStart();
        looperTimeout.requestStart();
        regFilter();
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE");
        filter.addAction("com.lannomex.GET_FRIENDS_STATE");
        filter.addAction("com.lannomex.refresh.apcontants");
        // Registered on mContext, which onCreate sets to this activity just before.
        mContext.registerReceiver(mReceiver, filter);
        isRegFilter = true;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE")) {
                String contactId = intent.getStringExtra("contactId");
                // Broadcasts about other devices are ignored.
                if (contactId.equals(mContact.contactId)) {
                    // Acts only while polling is running, so a repeated or late broadcast after
                    // success or timeout does nothing.
                    if (isOnlineThreadRun) {
                        isOnlineThreadRun = false;
                        isTimeoutRun = false;
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // The listener is stopped before leaving the screen.
                        UDPHander.getInstance(mContext).StopListen();
                        UDPHander.getInstance(mContext).kill();

                        Intent setSuccess = new Intent(mContext, SetWifiSuccessActivity.class);
                        setSuccess.putExtra("contact", mContact);
                        mContext.startActivity(setSuccess);
                        // finish() removes this screen, so going back from the success screen
                        // skips it.
                        finish();
                    }
                }
            } else if (intent.getAction().equals("com.lannomex.GET_FRIENDS_STATE")) {
                // The three arrays are read as parallel, matched by index i.
                String[] contacts = intent.getStringArrayExtra("contacts");
                int[] status = intent.getIntArrayExtra("status");
                int[] types = intent.getIntArrayExtra("types");

                // If any array is missing, the whole broadcast is dropped.
                if (contacts == null || status == null || types == null) {
                    return;
                }
                for (int i = 0; i < contacts.length; i++) {
                    // Only status 1 for this contact counts as online. The loop returns at the
                    // first match.
                    if (contacts[i].equals(mContact.contactId) && status[i] == 1) {
                        // The countdown stops on a match even when polling is not running.
                        isTimeoutRun = false;
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        int type = types[i];
                        if (isOnlineThreadRun) {
                            isOnlineThreadRun = false;
                            UDPHander.getInstance(mContext).StopListen();
                            UDPHander.getInstance(mContext).kill();
                            // The device IP flag in FList is reset and a new local search begins
                            // before the success screen opens.
                            FList.getInstance().clearDeviceIpFlag();
                            FList.getInstance().searchLocalDevice();

                            Intent setSuccess = new Intent(mContext, SetWifiSuccessActivity.class);
                            setSuccess.putExtra("contact", mContact);
                            mContext.startActivity(setSuccess);
                            finish();
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * UDPHander gets this handler in onSuccess of the listener. Each message carries "result" and
     * "deviceId" in its data bundle.
     */
    public Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int result = b.getInt("result");
            String deviceId = b.getString("deviceId");
            // Other results or other device IDs are ignored here, so the countdown decides the
            // failure.
            if (deviceId.equals(mContact.contactId) && result == 0) {
                // Repeated success replies start no second polling thread.
                if (!isOnlineThreadRun) {
                    isOnlineThreadRun = true;
                    // Poll the device status until it shows up online
                    new Thread() {
                        public void run() {
                            try {
                                // Waits five seconds before closing the UDP listener, then polls
                                // every five seconds.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            UDPHander.getInstance(mContext).StopListen();
                            UDPHander.getInstance(mContext).kill();
                            // This loop is ended only by lowering isOnlineThreadRun, in mReceiver,
                            // on timeout or in onDestroy.
                            while (isOnlineThreadRun) {
                                P2PHandler.getInstance().getFriendStatus(new String[]{mContact.contactId});
                                FList.getInstance().searchLocalDevice();
                                Log.e("TT", "get status....");
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }.start();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_next:
                String wifi_pwd = edit_pwd.getText().toString();
                final String wifi_ssid = edit_ssid.getEditView().getText().toString();
                // An empty SSID shows a prompt and sends nothing.
                if (wifi_ssid == null || wifi_ssid.equals("")) {
                    T.showShort(mContext,R.string.please_choose_wireless);
                    return;
                }

                // The literal "<unknown ssid>" is treated the same as no choice.
                if(wifi_ssid.equals("<unknown ssid>")){
                    T.showShort(mContext,R.string.please_choose_wireless);
                    return;
                }

                // The dialog cannot be dismissed by the user. Only success or the countdown closes
                // it.
                mDialog = new MaterialDialog.Builder(mContext).
                        title(R.string.loading).
                        content(R.string.wait).
                        progress(true, 0).progressIndeterminateStyle(false).
                        show();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                // The countdown starts before the listener, so it also covers a listener that
                // never comes up.
                startTimeoutThread();
                // encodeType stays 0 when the password is empty and becomes 2 otherwise. It is
                // passed on to Utils.getApSendWifi.
                int encodeType = 0;
                if (!wifi_pwd.equals("")) {
                    encodeType = 2;
                }
                // data is final so the listener callback below can send it.
                final byte[] data = Utils.getApSendWifi(mContact.contactId, wifi_ssid, wifi_pwd, encodeType);
                // Sending waits for onSuccess, so the port is open before the packet goes out.
                // myhandler is set first so a reply can reach it.
                UDPHander.getInstance(mContext).startListener(25143,
                        new UDPHander.OnListenerPortListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    UDPHander.getInstance(mContext).setHandler(myhandler);
                                    UDPHander.getInstance(mContext).send(data, 25143, Utils.getAPDeviceIp(mContext), mContact.contactId);
                                } catch (Exception e) {
                                }
                            }
                        });

                break;

            case R.id.image_show_pwd:
                // Switches between masked and plain text and swaps the eye icon to match.
                if(isShowPwd==true){
                    isShowPwd = false;
                    image_show_pwd.setImageResource(R.drawable.ic_unshow_pwd);
                    edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    isShowPwd = true;
                    image_show_pwd.setImageResource(R.drawable.ic_show_pwd);
                    edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts down once per second. Pass 1 turns 60 into 59 and shows "59". Pass 60 reaches 0 and
     * gives up, about 59 seconds after the start, unless isTimeoutRun is lowered first.
     */
    public void startTimeoutThread() {
        isTimeoutRun = true;
        looperTimeout.execute(new Runnable() {
            @Override
            public void run() {
                int timeInterval = 60;
                while (isTimeoutRun) {
                    // showTime is a final copy of the count, for the posted runnable.
                    final int showTime = (--timeInterval);
                    if (timeInterval <= 0) {
                        isTimeoutRun = false;
                        // Lowering isOnlineThreadRun ends the polling thread and makes mReceiver
                        // ignore later success broadcasts.
                        isOnlineThreadRun = false;
                        UDPHander.getInstance(mContext).StopListen();
                        UDPHander.getInstance(mContext).kill();
                        // Dialog changes are posted to the main thread, where the progress dialog
                        // is swapped for a failure prompt with an empty OK callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                                mDialog = new MaterialDialog.Builder(mContext).
                                        title(R.string.prompt).
                                        content(R.string.ap_set_wifi_failed_prompt).
                                        positiveText(R.string.sure).callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                    }
                                }).
                                        build();
                                mDialog.show();
                            }
                        });
                    } else {
                        // The content is updated only while the dialog is showing.
                        if (mDialog != null && mDialog.isShowing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.setContent(showTime + "");
                                }
                            });
                        }
                    }
                    try {
                        // Sets the one-second step that the count of 60 relies on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        edit_ssid = (ChooseEditView) findViewById(R.id.chooseEditView);
        edit_ssid.getEditView().setHint(R.string.choose_wifi);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        text_button_next = (TextView) findViewById(R.id.text_button_next);
        // Both clickable views send their taps to onClick, which tells them apart by id.
        text_button_next.setOnClickListener(this);

        image_show_pwd = (ImageView)findViewById(R.id.image_show_pwd);
        image_show_pwd.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new scan loop, and each pause lets it end.
        isGettingSSID = true;
        looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                while (isGettingSSID) {
                    // Wi-Fi is switched on if it is off, so scan results can be read.
                    if (wifiManager.isWifiEnabled() == false) {
                        wifiManager.setWifiEnabled(true);
                    }
                    // The SSIDs are copied in scan order. Duplicate or empty names are kept as
                    // they are.
                    final List<ScanResult> datas = wifiManager.getScanResults();
                    final String[] strDatas = new String[datas.size()];
                    for (int i = 0; i < datas.size(); i++) {
                        strDatas[i] = datas.get(i).SSID;
                    }
                    // The listener is replaced on every pass, so the drop-down always shows the
                    // latest array.
                    edit_ssid.setOnChooseEditDropClickListener(new ChooseEditView.OnChooseEditDropClickListener() {
                        @Override
                        public void onDropClick() {
                            edit_ssid.showPortPopwindow(strDatas, false);

                        }

                        @Override
                        public void onItemClick(String data, int position, int total) {
                            // The chosen item becomes the SSID that onClick reads.
                            edit_ssid.getEditView().setText(data);
                        }
                    });
                    try {
                        // Scan results are re-read every two seconds.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan loop stops at its next check, after its current sleep.
        isGettingSSID = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The executors stop and the receiver is unregistered. Every loop flag is lowered, so any
        // running thread exits at its next check.
        looperExecutor.requestStop();
        looperTimeout.requestStop();
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
        isFinish = true;
        isTimeoutRun = false;
        isOnlineThreadRun = false;
        isGettingSSID = false;


    }


}
