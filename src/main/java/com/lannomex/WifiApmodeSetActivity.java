/*
 * Collects the Wi-Fi network and password to hand to the next setup screen. While the screen is in
 * the foreground, a task on the looper executor reads the phone's current SSID once a second and
 * posts it to the SSID label on the main thread. Tapping Next checks that an SSID is known, then
 * starts WifiApmodeSetActivity2 with the SSID, password, security type and any device or contact
 * received, and closes this screen. The eye icon switches the password field between masked and
 * plain text.
 */
package com.lannomex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannomex.base.BaseActivity;
import com.lannomex.db.APDevice;
import com.lannomex.db.Contact;
import com.lannomex.utils.LooperExecutor;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;

public class WifiApmodeSetActivity extends BaseActivity{

	TextView text_ssid;
	EditText edit_pwd;
	LooperExecutor looperExecutor = new LooperExecutor();
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * onResume sets this and onPause clears it to end the polling loop; it is volatile because the
	 * executor thread reads it.
	 */
	volatile boolean isGettingSSID = false;
	TextView text_button_next;
	/**
	 * The polling loop writes this and onClick reads it on the main thread; it holds the last poll
	 * result, so it may be null.
	 */
	volatile String wifiSSID = "";
	ImageView image_show_pwd;
	boolean isShowPwd = false;
	Contact mContact;
	APDevice mDevice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		mDevice = (APDevice) getIntent().getSerializableExtra("device");
		setContentView(R.layout.activity_wifi_apmode_set);
		mContext = this;
		// The executor is started once here and stopped in onDestroy, and each onResume queues a
		// new polling task on it.
		looperExecutor.requestStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_button_next:
			String wifiPwd = edit_pwd.getText().toString();
			if(wifiSSID == null || wifiSSID.equals("")){
				T.showShort(mContext, R.string.please_choose_wireless);
			}else
				if(wifiSSID.equals("<unknown ssid>")){
					T.showShort(mContext, R.string.please_choose_wireless);
				}else{
					Intent i = new Intent(mContext,WifiApmodeSetActivity2.class);
					i.putExtra("wifiSSID", wifiSSID);
					i.putExtra("wifiPwd", wifiPwd);
					// An empty password gives type 0 and any other gives 2, so "" gives 0 and
					// "abc" gives 2.
					i.putExtra("wifiType", wifiPwd.equals("")?0:2);
					if(mDevice != null){
						i.putExtra("device", mDevice);
					}
					if(mContact != null){
						i.putExtra("contact", mContact);
					}
					mContext.startActivity(i);
					finish();
				}
			break;
			
		case R.id.image_show_pwd:
			if(isShowPwd){
				isShowPwd = false;
				image_show_pwd.setImageResource(R.drawable.ic_unshow_pwd);
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				isShowPwd = true;
				image_show_pwd.setImageResource(R.drawable.ic_show_pwd);
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		}
	}

	@Override
	protected void initView() {
		text_ssid = (TextView) findViewById(R.id.text_ssid);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		text_button_next = (TextView) findViewById(R.id.text_button_next);
		text_button_next.setOnClickListener(this);
		image_show_pwd = (ImageView) findViewById(R.id.image_show_pwd);
		image_show_pwd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isGettingSSID = true;
		looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				while (isGettingSSID) {
					wifiSSID = Utils.getCurrentWifiSSID(mContext);
					// A null result leaves the label showing its previous text, but wifiSSID is
					// still overwritten with null.
					if(wifiSSID != null){
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								text_ssid.setText(wifiSSID);
							}
						});
					}
					
					try {
						// After onPause clears the flag, the loop exits within about one sleep
						// interval.
						Thread.sleep(1000);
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
		isGettingSSID = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		looperExecutor.requestStop();
	}
	
}
