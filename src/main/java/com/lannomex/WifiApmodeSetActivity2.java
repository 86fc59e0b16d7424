/*
 * Takes the device through its access-point Wi-Fi setup once the user has joined the device's own
 * hotspot. A one-second polling thread watches for the hotspot SSID and then shows a progress
 * dialog, starts a two-minute timeout and triggers a local device search. When the broadcast
 * receiver sees the device found locally, it stops polling and sends the Wi-Fi payload over UDP.
 * myhandler receives the UDP result and starts a status poller. A later local-search hit or an
 * online friend status then opens the success screen. The volatile flags isGettingSSID,
 * isOnlineThreadRun, timeoutThreadRun and isFinish coordinate these threads with the main thread.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.p2pcoreback.UDPHander;
import com.lannomex.utils.Utils;

public class WifiApmodeSetActivity2 extends BaseActivity{

	TextView textPrompt;
	Contact mContact;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The polling thread and the receiver share this flag. The first local-device hit clears it,
	 * so the payload is sent only once.
	 */
	volatile boolean isGettingSSID;
	TextView text_button_next;
	boolean isRegFilter = false;
	volatile boolean isFinish = false;
	/**
	 * myhandler sets this after the device acknowledges the payload. The status poller runs while
	 * it is true, and each success branch clears it before acting, so success is handled only
	 * once.
	 */
	volatile boolean isOnlineThreadRun = false;
	boolean isSetApWifi = false;
	MaterialDialog mDialog;
	
	String wifiSSID,wifiPwd;
	int wifiType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContact = (Contact) getIntent().getSerializableExtra("contact");
		wifiSSID = getIntent().getStringExtra("wifiSSID");
		wifiPwd = getIntent().getStringExtra("wifiPwd");
		wifiType = getIntent().getIntExtra("wifiType", 2);
		setContentView(R.layout.activity_wifi_apmode_set2);
		regFilter();
	}

	public void regFilter(){
		IntentFilter filter = new IntentFilter();
		// Device actions are registered only when a contact was passed in, so onReceive can
		// dereference mContact for them.
		if(mContact != null){
			filter.addAction("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE");
			filter.addAction("com.lannomex.GET_FRIENDS_STATE");
		}else{
			filter.addAction("com.lannomex.refresh.apcontants");
		}
		
		mContext.registerReceiver(mReceiver, filter);
		isRegFilter = true;
	}
	
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lannomex.ACTION_RECEIVE_SEARCHED_LOCAL_DEVICE")) {
				String contactId = intent.getStringExtra("contactId");
				if (contactId.equals(mContact.contactId)) {
					if(isGettingSSID){
						isGettingSSID = false;
						// The payload is built from the contact id and the SSID, password and type
						// passed by the previous screen.
						final byte[] data = Utils.getApSendWifi(mContact.contactId, wifiSSID, wifiPwd, wifiType);
						
						Log.e("TT", "searched local device,send wifi command");
						
						// The same port is used for listening and sending. The send happens only
						// after the listener reports success, and any exception from it is
						// swallowed.
						UDPHander.getInstance(context).startListener(25143,new UDPHander.OnListenerPortListener() {
							
							@Override
							public void onSuccess() {
								try{
								UDPHander.getInstance(mContext).setHandler(myhandler);
								UDPHander.getInstance(mContext).send(data,
										25143,
										Utils.getAPDeviceIp(mContext),mContact.contactId);
								}catch (Exception e) {
									
								}
							}
						});
					}else{
						Log.e("TT","xxxx ***" + isOnlineThreadRun);
						// A hit after the payload was sent counts as success only once myhandler
						// has started the status poller.
						if(isOnlineThreadRun){
							isOnlineThreadRun = false;
							if(mDialog != null){
								mDialog.dismiss();
							}
							UDPHander.getInstance(mContext).StopListen();
							UDPHander.getInstance(mContext).kill();
							FList.getInstance().insert(mContact);
							Intent i = new Intent(mContext,SetWifiSuccessActivity.class);
							i.putExtra("contact", mContact);
							mContext.startActivity(i);
							finish();
						}
					}
				}
			}else if(intent.getAction().equals("com.lannomex.GET_FRIENDS_STATE")){
				String[] contacts = intent.getStringArrayExtra("contacts");
				int[] status = intent.getIntArrayExtra("status");
				int [] types = intent.getIntArrayExtra("types");
				if(contacts == null || status == null || types == null){
					return;
				}else{
					int i = 0;
					for(String contact : contacts){
						// status and types are read in step with contacts through i, and a status
						// of 1 for this contact counts as online.
						if(contact.equals(mContact.contactId) && status[i] == 1){
							if(mDialog != null){
								mDialog.dismiss();
							}
							int type = types[i];
							if(isOnlineThreadRun){
								isOnlineThreadRun = false;
								UDPHander.getInstance(mContext).StopListen();
								UDPHander.getInstance(mContext).kill();
								// Unlike the local-device branch, this branch clears the device IP
								// flags and searches again before inserting the contact.
								FList.getInstance().clearDeviceIpFlag();
								FList.getInstance().searchLocalDevice();
								FList.getInstance().insert(mContact);
								Intent setSuccess = new Intent(mContext,SetWifiSuccessActivity.class);
								setSuccess.putExtra("contact", mContact);
								mContext.startActivity(setSuccess);
								finish();
							}
							// The method returns at the first online match even if the poller had
							// already stopped.
							return;
						}
						i++;
					}
				}
			}
		}
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_button_next:
				mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				break;
		}
	}

	@Override
	protected void initView() {
		textPrompt = (TextView) findViewById(R.id.textPrompt);
		if(mContact != null){
			textPrompt.setText(mContext.getResources().getString(R.string.ap_mode_set_prompt1) + 
					mContact.contactId + mContext.getResources().getString(R.string.ap_mode_set_prompt2));
		}
		text_button_next = (TextView) findViewById(R.id.text_button_next);
		text_button_next.setOnClickListener(this);
	}

	/**
	 * Collects the digits that start at index 4 and stop at the first non-digit or at the end. For
	 * "ABCD123x" the scan stops at index 7 and returns "123". For "ABCD12" it reaches the end and
	 * returns "12".
	 */
	public String getAPDeviceNumberID(String deviceID){
		int index = 4;
		for(int i = 0;i <= deviceID.length() - index;i++){
			if(index + i < deviceID.length() && deviceID.charAt(index + i) >= '0' && deviceID.charAt(index + i) <= '9'){
				
			}else{
				index = index + i;
				break;
			}
		}
		return deviceID.substring(4, index);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isGettingSSID = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		isGettingSSID = true;
		
		new Thread(){
			public void run() {
				while(isGettingSSID){
					String wifiSSID = Utils.getCurrentWifiSSID(mContext);
					if(mContact != null){
						// The phone counts as joined only when the SSID is "MEYE_" plus the
						// contact id. Every matching poll repeats the search, but a dialog and
						// timeout start only when no dialog is showing.
						if(wifiSSID != null && wifiSSID.equals("MEYE_" + mContact.contactId)){
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if(mDialog == null || !mDialog.isShowing()){
										mDialog = new MaterialDialog.Builder(mContext).title(R.string.loading).
												content(R.string.wait).progress(true, 0).progressIndeterminateStyle(false).show();
										mDialog.setCanceledOnTouchOutside(false);
										mDialog.setCancelable(false);
										startTimeoutThread();
									}
									Log.e("TT", "searched ap wifi,searchLocalDevice");
									FList.getInstance().searchLocalDevice();
								}
							});
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	volatile boolean timeoutThreadRun = false;
	public void startTimeoutThread(){
		Log.e("TT", "startTimeoutThread");
		timeoutThreadRun = true;
		new Thread(){
			public void run() {
				// The count is 120 ticks of one second, about two minutes, and each remaining
				// count replaces the dialog text.
				int time = 120;
				while(!isFinish && timeoutThreadRun){
					time--;
					// At zero the loop stops UDP and clears its own flag to end, then swaps the
					// progress dialog for a retry prompt.
					if(time <= 0){
						UDPHander.getInstance(mContext).StopListen();
						UDPHander.getInstance(mContext).kill();
						timeoutThreadRun = false;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								mDialog.dismiss();
								mDialog = new MaterialDialog.Builder(mContext)
								.title(R.string.prompt)
									.content(R.string.ap_set_wifi_failed_prompt)
										.positiveText(R.string.retry)
											.negativeText(R.string.cancel)
												.callback(new MaterialDialog.ButtonCallback() {
									
													@Override
													public void onPositive(MaterialDialog dialog) {
														// Retry restarts setup from the credentials screen,
														// passing the contact back if there is one.
														Intent i = new Intent(mContext,WifiApmodeSetActivity.class);
														if(mContact != null){
															i.putExtra("contact", mContact);
														}
														mContext.startActivity(i);
														finish();
													}
													
													@Override
													public void onNegative(MaterialDialog dialog) {
														finish();
													}
												}).build();
								mDialog.show();
							}
						});
					}else{
						// The count is posted only while the dialog is showing, because the dialog
						// must be touched on the main thread.
						if(mDialog != null && mDialog.isShowing()){
							final int showTime = time;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									mDialog.setContent(showTime + "");
								}
							});
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting isFinish ends the timeout loop and clearing isOnlineThreadRun ends the status
		// poller. The receiver is unregistered only if regFilter ran.
		UDPHander.getInstance(mContext).StopListen();
		UDPHander.getInstance(mContext).kill();
		isFinish = true;
		isOnlineThreadRun = false;
		if(isRegFilter){
			mContext.unregisterReceiver(mReceiver);
			isRegFilter = false;
		}
	}
	
	
	public Handler myhandler = new Handler() {  
        
        @Override  
        public void handleMessage(Message msg) {  
        	Bundle b = msg.getData();
			int result = b.getInt("result");
			String deviceId = b.getString("deviceId");
			
			// A result of 0 for this contact is treated as an accepted payload, and the
			// isOnlineThreadRun check keeps repeated acknowledgements from starting a second
			// poller.
			if(deviceId.equals(mContact.contactId) && result == 0){
				if (!isOnlineThreadRun) {
					isOnlineThreadRun = true;
					
					Log.e("TT", "send success,start get status");
				
					new Thread(){
						public void run() {
							try {
								// The poller waits 5 seconds before closing the UDP listener, then
								// asks for friend status and searches locally every 5 seconds
								// until a receiver branch clears the flag.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							UDPHander.getInstance(mContext).StopListen();
							UDPHander.getInstance(mContext).kill();
							while(isOnlineThreadRun){
								P2PHandler.getInstance().getFriendStatus(new String[]{mContact.contactId});
								FList.getInstance().searchLocalDevice();
								
								Log.e("TT", "get status....");
								
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				}
			}
        }
	};  
	
}
