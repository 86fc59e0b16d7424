/*
 * Lets the user send Wi-Fi credentials to the device held in mContact and waits for the outcome.
 * onCreate fills the SSID field from the phone's current connection and registers a receiver for
 * the device's result broadcasts. The next button calls P2PHandler.setWifi, shows the progress
 * dialog mDialog and arms mTimeoutRunnable on mHandler. The receiver then either closes mDialog
 * with a toast or, when the device is not on the local network, polls getNpcSettings. The choose
 * button fetches the device's own Wi-Fi list into a picker. A non-null mDialog marks an attempt
 * that is still pending, and most handlers check it before acting.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.p2p.core.P2PHandler;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;

import java.util.List;

/**
 * 配网
 */
public class XSetWifiActivity extends BaseActivity {

	TextView text_ssid, text_button_next, text_button_jump;
	EditText edit_pwd;
	ImageView image_show_pwd, image_choose_wifi;

	/**
	 * Filled by currentWifi from the scan entry whose SSID matches the connected network; together
	 * they choose mAuthMode.
	 */
	boolean hasWpaPsk;
	boolean hasWpa2Psk;
	boolean hasWpaEap;
	boolean hasWpa2Eap;
	private byte mAuthMode;

	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeOpen = 0;
	private byte AuthModeShared = 1;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPAPSK = 4;

	Contact mContact;
	/**
	 * Phone's address as returned by WifiInfo.getIpAddress in currentWifi.
	 */
	int mLocalIp;
	/**
	 * Mode sent with setWifi: 2 when a password was typed, 0 when the field is empty.
	 */
	int type;
	/**
	 * Chooses which branch the result-0 handler of RET_SET_WIFI takes.
	 */
	boolean isLocalSetting = false;// 设备、手机是否在同一局域网内
	String last_modify_wifi_name;
	String last_modify_wifi_password;
	int last_modify_wifi_type;
	/**
	 * mDialog covers a set attempt and mGetWifiDialog a list fetch; each is nulled once dismissed,
	 * so later broadcasts for the same attempt find nothing to close.
	 */
	MaterialDialog mDialog, mGetWifiDialog;

	/**
	 * Lets onDestroy call unregisterReceiver only after regFilter has registered mReceiver.
	 */
	boolean isRegFilter;
	boolean reconnectRun = false;
	boolean isShowPwd = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.lannomex.RET_GET_NET_TYPE")) {
				int type = intent.getIntExtra("type", -1);
				// Acts only while mDialog is still open: 0 reports failure, 1 reports success and
				// closes the screen, and any other value, including the default -1, is ignored.
				if (type == 0) {// 已断开连接
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
						T.showShort(mContext, R.string.set_wifi_failed);
					}
				} else if (type == 1) {// 已连接
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
						T.showShort(mContext, R.string.set_wifi_success);
						finish();
					}
				}

			} else if (intent.getAction().equals("com.lannomex.RET_SET_WIFI")) {
				int result = intent.getIntExtra("result", -1);
				// Result 0 does not close mDialog here. The local path reports success after a
				// delay, and the remote path asks for NPC settings and leaves the outcome to a
				// later broadcast or the timeout.
				if (result == 0) {
					if (isLocalSetting) {// 局域网直接出结果
						// After 5000 ms it searches local devices again. Success is reported only
						// if mDialog is still set, so a timeout that already nulled it suppresses
						// the toast and finish.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								FList.getInstance().searchLocalDevice();
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
									T.showShort(mContext, R.string.set_wifi_success);
									finish();
								}
							}
						}, 5000);
						
					} else {// 通过模块判断手机、设备是否连接上。
						// Created on the receiver's thread, which is the main thread for a
						// receiver registered without a handler; the NPC settings request goes out
						// after 2000 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(),
										mContact.contactPassword);
							}
						}, 2000);
					}
				} else if (result == 20) {
					// The 60 s timeout stays posted, but by then mDialog is null and the runnable
					// does nothing.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					T.showShort(mContext, R.string.wifi_pwd_format_error);
				} else {
					// Any other result, including -1 for a missing extra, runs the timeout at once
					// to show its failure prompt. Removing it first stops the pending 60 s copy
					// from firing a second time.
					Log.e("TT", "set wifi failed:" + result);
					mHandler.removeCallbacks(mTimeoutRunnable);
					mHandler.post(mTimeoutRunnable);
				}
			} else if (intent.getAction().equals("com.lannomex.SACK_RET_GET_NPC_SETTINGS")) {
				int result = intent.getIntExtra("result", -1);
				switch (result) {
				case 9998:
					// Resends the NPC settings request only while the progress dialog is showing,
					// so the polling stops once the dialog closes.
					if (mDialog != null && mDialog.isShowing()) {
						P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(),
								mContact.contactPassword);
					}
					break;

				default:
					break;
				}
			} else if (intent.getAction().equals("com.lannomex.ACK_RET_SET_WIFI")) {
				int result = intent.getIntExtra("result", -1);
			} else if (intent.getAction().equals("com.lannomex.RET_GET_WIFI")) {
				// type and names are read with the same index i over names.length. Each row shows
				// "name:type", and picking row i writes only names[i] into text_ssid.
				int[] type = intent.getIntArrayExtra("iType");
				final String[] names = intent.getStringArrayExtra("names");

				if (mGetWifiDialog != null) {
					mGetWifiDialog.dismiss();
					mGetWifiDialog = null;
				}
				MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
						new MaterialSimpleListAdapter.Callback() {
							@Override
							public void onMaterialListItemSelected(MaterialDialog dialog,
									int index, MaterialSimpleListItem item) {
								dialog.dismiss();
								text_ssid.setText(names[index]);
							}
						});
				for (int i = 0; i < names.length; i++) {
					adapter.add(new MaterialSimpleListItem.Builder(mContext).content(
							names[i] + ":" + type[i]).build());
				}
				new MaterialDialog.Builder(mContext).title(R.string.choose_wifi)
						.adapter(adapter, null).show();
			} else if (intent.getAction().equals("com.lannomex.ACK_GET_SET_WIFI")) {
				int result = intent.getIntExtra("result", -1);
				// 9999 closes the list progress and shows the device-password error; 9998 resends
				// the list request while that progress is still showing.
				if (result == 9999) {
					if (mGetWifiDialog != null) {
						mGetWifiDialog.dismiss();
						mGetWifiDialog = null;
					}
					T.showShort(mContext, R.string.error_device_pwd);
				} else if (result == 9998) {
					Log.e("my", "net error resend:get wifi list");
					if (mGetWifiDialog != null && mGetWifiDialog.isShowing()) {
						P2PHandler.getInstance().getWifiList(mContact.getVisitorID(),
								mContact.contactPassword);
					}
				}
			}
		}
	};

	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs 60 s after a send or at once on a failure result, and acts only if mDialog is still
	 * showing. It swaps mDialog for a prompt whose button callbacks are empty.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			reconnectRun = false;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
				MaterialDialog normalDialog = new MaterialDialog.Builder(mContext)
						.limitIconToDefaultSize().title(R.string.prompt)
						.content(R.string.qrcode_set_failed_prompt).positiveText(R.string.sure)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
							}

							@Override
							public void onNeutral(MaterialDialog dialog) {
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
							}
						}).show();
				// The prompt cannot be dismissed by touching outside it.
				normalDialog.setCanceledOnTouchOutside(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before currentWifi and regFilter so the click and broadcast handlers can address
		// the device.
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		setContentView(R.layout.activity_x_set_wifi);
		// Writes text_ssid, so it needs the views already bound by initView.
		currentWifi();
		regFilter();
	}

	public void regFilter() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
		myIntentFilter.addAction("com.lannomex.RET_GET_NET_TYPE");
		myIntentFilter.addAction("com.lannomex.ACK_RET_SET_WIFI");
		myIntentFilter.addAction("com.lannomex.RET_SET_WIFI");
		myIntentFilter.addAction("com.lannomex.ACK_GET_SET_WIFI");
		myIntentFilter.addAction("com.lannomex.RET_GET_WIFI");
		myIntentFilter.addAction("com.lannomex.refresh.apcontants");
		// Registered on mContext and undone in onDestroy while isRegFilter is set.
		mContext.registerReceiver(mReceiver, myIntentFilter);

		isRegFilter = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_button_next:
			String wifiPwd = edit_pwd.getText().toString();
			String ssid = text_ssid.getText().toString();
			// getText().toString() gives "" rather than null for an empty field; "<unknown ssid>"
			// is the placeholder Android reports when the SSID cannot be read.
			if (ssid == null || ssid.equals("")) {
				T.showShort(mContext, R.string.please_choose_wireless);
			} else if (ssid.equals("<unknown ssid>")) {
				T.showShort(mContext, R.string.please_choose_wireless);
			} else {
				if (wifiPwd != null && wifiPwd.length() > 0) {
					type = 2;
				} else {
					type = 0;
				}
				// Indeterminate progress that stays until a result handler, the timeout or the
				// user cancels it.
				mDialog = new MaterialDialog.Builder(mContext).title(R.string.set_wifi)
						.content(R.string.set_wifi_prompt)
						.progress(true, 0)
						.progressIndeterminateStyle(false).show();
				mDialog.setCanceledOnTouchOutside(false);
				// Cancelling with back only stops the timer; mDialog keeps its reference.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mHandler.removeCallbacks(mTimeoutRunnable);
					}
				});

				if (mContact != null) {
					// Keeps the values of this attempt.
					last_modify_wifi_type = type;
					last_modify_wifi_name = ssid;
					last_modify_wifi_password = wifiPwd;

					// Only sets the flag to true; nothing on this screen sets it back to false.
					if (mContact.isLocalArea()) {// 局域网直接出结果
						isLocalSetting = true;
					}
					P2PHandler.getInstance().setWifi(mContact.getVisitorID(),// 发送wifi信息
							mContact.contactPassword, type, ssid, last_modify_wifi_password);
					// Timeout for the whole attempt, replacing an earlier attempt's. It is cleared on
					// cancel and in onDestroy, and a failure result runs it at once.
					mHandler.removeCallbacks(mTimeoutRunnable);
					mHandler.postDelayed(mTimeoutRunnable, 60 * 1000);
				}

			}

			break;
		case R.id.image_show_pwd:
			// Toggles between masked and plain text and swaps the eye icon to match the new state.
			if (isShowPwd) {// 隐藏密码
				isShowPwd = false;
				image_show_pwd.setImageResource(R.drawable.ic_unshow_pwd);
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {// 显示密码
				isShowPwd = true;
				image_show_pwd.setImageResource(R.drawable.ic_show_pwd);
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}

			break;
		case R.id.image_choose_wifi:
			// The reply arrives as RET_GET_WIFI with the list, or as ACK_GET_SET_WIFI with an
			// error code.
			mGetWifiDialog = JDialog.showProgressDialog(mContext);
			P2PHandler.getInstance().getWifiList(mContact.getVisitorID(), mContact.contactPassword);// 发送获取wifi列表
			break;
		// Leaves the screen without sending anything.
		case R.id.text_button_jump:
			finish();
			break;
		}
	}

	@Override
	protected void initView() {
		text_ssid = (TextView) findViewById(R.id.text_ssid);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		text_button_next = (TextView) findViewById(R.id.text_button_next);
		text_button_jump = (TextView) findViewById(R.id.text_button_jump);
		text_button_next.setOnClickListener(this);
		text_button_jump.setOnClickListener(this);
		image_show_pwd = (ImageView) findViewById(R.id.image_show_pwd);
		image_show_pwd.setOnClickListener(this);
		image_choose_wifi = (ImageView) findViewById(R.id.image_choose_wifi);
		image_choose_wifi.setOnClickListener(this);

	}

	/**
	 * Reads the connected SSID into text_ssid and derives mAuthMode from the matching scan entry.
	 */
	public void currentWifi() {
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(
				WIFI_SERVICE);

		if (mWifiManager.isWifiEnabled()) {
			WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
			String ssid = mWifiInfo.getSSID();

			mLocalIp = mWifiInfo.getIpAddress();

			WifiManager mWifiManager2 = (WifiManager) mContext.getSystemService(WIFI_SERVICE);

			if (mWifiManager2.isWifiEnabled()) {
				mWifiManager2.getConnectionInfo();
				// startScan only requests a new scan, and getScanResults returns the results
				// Android already has, which may be from an earlier scan.
				mWifiManager2.startScan();
				List<ScanResult> datas = mWifiManager2.getScanResults();
				// An empty SSID returns before text_ssid or mAuthMode are touched.
				if (ssid == null || ssid.equals("")) {
					return;
				}
				// Strips the surrounding quotes Android adds, so "\"Home\"" becomes Home before
				// matching SSID fields.
				if (ssid.charAt(0) == '"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
				// These two values leave text_ssid as it was.
				if (!ssid.equals("<unknown ssid>") && !ssid.equals("0x")) {
					text_ssid.setText(ssid);
				}
				// 根据扫描结果判断当前wifi的加密方式
				for (int i = 0; i < datas.size(); i++) {
					ScanResult scanResult = datas.get(i);
					if (datas.get(i).SSID.equals(ssid)) {
						hasWpaPsk = scanResult.capabilities.contains("WPA-PSK");
						hasWpa2Psk = scanResult.capabilities.contains("WPA2-PSK");
						hasWpaEap = scanResult.capabilities.contains("WPA-EAP");
						hasWpa2Eap = scanResult.capabilities.contains("WPA2-EAP");

						if (scanResult.capabilities.contains("WEP"))
							mAuthMode = AuthModeOpen;

						// PSK outranks EAP, and the paired flags outrank either alone. For
						// example, capabilities "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" give 9, while a
						// WPA2-PSK-only network gives 7, because "WPA2-PSK" does not contain
						// "WPA-PSK". These checks override the WEP line. A later matching entry
						// overwrites mAuthMode, and a match with no PSK or EAP breaks out of the
						// loop.
						if (hasWpaPsk && hasWpa2Psk) {
							mAuthMode = AuthModeWPA1PSKWPA2PSK;
						} else if (hasWpa2Psk) {
							mAuthMode = AuthModeWPA2PSK;
						} else if (hasWpaPsk) {
							mAuthMode = AuthModeWPAPSK;
						} else if (hasWpaEap && hasWpa2Eap) {
							mAuthMode = AuthModeWPA1WPA2;
						} else if (hasWpa2Eap) {
							mAuthMode = AuthModeWPA2;
						} else if (hasWpaEap) {
							mAuthMode = AuthModeWPA;
						} else {
							break;
						}
					}
				}
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).SSID.equals(ssid)) {
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if regFilter ran. Removing the timeout stops it from building a dialog
		// after the screen is gone.
		if (isRegFilter) {
			mContext.unregisterReceiver(mReceiver);
			isRegFilter = false;
		}
		reconnectRun = false;
		mHandler.removeCallbacks(mTimeoutRunnable);
	}
}
