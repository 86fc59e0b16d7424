/*
 * Shows the settings menu for one device, passed in as a serialized Contact extra, and opens a
 * settings screen for each row, handing it that contact. On create it registers a broadcast
 * receiver and asks P2PHandler for defence states. It also starts a background loop that checks
 * the phone's Wi-Fi SSID once a second and sets isApmode, which decides whether the network row
 * opens the AP-mode Wi-Fi screen or the normal network screen. Tapping the device-info text shows
 * a loading dialog and requests the device version; the reply broadcast closes it and, unless the
 * user cancelled, lists four version values in a dialog. onResume reloads the contact from FList,
 * and onDestroy stops the loop and unregisters the receiver.
 */
package com.lannomex.device.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.p2p.core.P2PHandler;
import com.lannomex.R;
import com.lannomex.WifiApmodeSingleSetActivtiy;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.utils.LooperExecutor;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;
import com.lannomex.widget.HeaderView;

public class DeviceSettingActivity extends BaseActivity {
	/**
	 * Set true when the user cancels the loading dialog and reset on each new version request, so
	 * a reply that arrives after cancelling does not open the version dialog.
	 */
	boolean isCancelDialog;
	
	TextView text_device_info,text_name;

	LinearLayout bar1,bar2,bar3,bar4,bar5,bar6,bar7,bar9;
	Contact mContact;
	/**
	 * mDialog is the loading dialog for a version request and mVersionDialog shows its result;
	 * both are set back to null when closed, so null means neither is on screen.
	 */
	MaterialDialog mDialog,mVersionDialog;
	/**
	 * Volatile because the polling thread writes isApmode and reads isGettingSSID, while the UI
	 * thread reads isApmode and clears isGettingSSID.
	 */
	volatile boolean isRegFilter,isGettingSSID = false,isApmode = false;
	LooperExecutor looperExecutor = new LooperExecutor();
	
	HeaderView headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContact=(Contact) getIntent().getSerializableExtra("contact");
		// Every row and request uses mContact, so a missing extra fails here at start rather than
		// on a later tap.
		if(mContact==null){
			throw new IllegalArgumentException("DeviceSettingActivity:Contact is null.");
		}
		setContentView(R.layout.activity_device_settings);
		// The registration is paired with the unregister in onDestroy, which isRegFilter guards.
		regFilter();
		P2PHandler.getInstance().getDefenceStates(mContact.getVisitorID(),mContact.contactPassword);
		// Must be true before the task runs, or the while loop would exit at once and isApmode
		// would stay false.
		isGettingSSID = true;
		looperExecutor.requestStart();
		looperExecutor.execute(new Runnable() {
			public void run() {
				// Poll the current Wi-Fi to detect whether the phone is connected to the device's own AP
				while(isGettingSSID){
					String apName = Utils.getCurrentWifiSSID(mContext);
					// With contactId "1234" only the SSID "MEYE_1234" counts as the device's own
					// access point; any other SSID or null clears the flag.
					if(apName!=null && apName.equals("MEYE_"+mContact.contactId)){
						isApmode = true;
					}else{
						isApmode = false;
					}
					try {
						// Polling once a second means isApmode can lag a network change by up to a
						// second when bar4 is tapped.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Reached only after onDestroy clears isGettingSSID, so the executor is stopped
				// once the loop ends.
				looperExecutor.requestStop();
			}
		});
	}
	/**
	 * Looks up the views and makes this activity the click listener for each row; it reads
	 * mContact, so it needs the contact set in onCreate first.
	 */
	protected void initView(){
		text_device_info = (TextView) findViewById(R.id.text_device_info);
		text_name=(TextView)findViewById(R.id.text_name);
		headerView=(HeaderView) findViewById(R.id.headerView);
		
		bar1=(LinearLayout) findViewById(R.id.bar1);
		bar2=(LinearLayout) findViewById(R.id.bar2);
		bar3=(LinearLayout) findViewById(R.id.bar3);
		bar4=(LinearLayout) findViewById(R.id.bar4);
		bar5=(LinearLayout) findViewById(R.id.bar5);
		bar6=(LinearLayout) findViewById(R.id.bar6);
		bar7=(LinearLayout) findViewById(R.id.bar7);
		bar9=(LinearLayout) findViewById(R.id.bar9);
		
		headerView.updateImage(mContact.contactId);
		text_name.setText(mContact.contactName);
		
		text_device_info.setOnClickListener(this);
		bar1.setOnClickListener(this);
		bar2.setOnClickListener(this);
		bar3.setOnClickListener(this);
		bar4.setOnClickListener(this);
		bar5.setOnClickListener(this);
		bar6.setOnClickListener(this);
		bar7.setOnClickListener(this);
		bar9.setOnClickListener(this);
		
	}
	
	public void regFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannomex.ACK_RET_GET_DEVICE_INFO");
		filter.addAction("com.lannomex.RET_GET_DEVICE_INFO");
		filter.addAction("com.lannomex.ACK_RET_CHECK_DEVICE_UPDATE");
		filter.addAction("com.lannomex.RET_CHECK_DEVICE_UPDATE");
		filter.addAction("com.lannomex.ACK_RET_DO_DEVICE_UPDATE");
		filter.addAction("com.lannomex.RET_DO_DEVICE_UPDATE");
		filter.addAction("com.lannomex.ACK_RET_CANCEL_DEVICE_UPDATE");
		filter.addAction("com.lannomex.RET_CANCEL_DEVICE_UPDATE");
		filter.addAction("com.lannomex.RET_DEVICE_NOT_SUPPORT");
		mContext.registerReceiver(mReceiver, filter);
		// Lets onDestroy unregister only once, and only if registration happened.
		isRegFilter=true;
	}
	/**
	 * Handles only the two get-device-info actions; the other registered update actions match
	 * neither branch and have no effect here.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lannomex.ACK_RET_GET_DEVICE_INFO")){
				int result = intent.getIntExtra("result", -1);
				// 9999 closes the loading dialog and shows the device-password error; 9998 logs
				// and sends the same request again, leaving the loading dialog open; any other
				// value is ignored.
				if(result ==9999){
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					T.showShort(mContext, R.string.error_device_pwd);
				}else if(result ==9998){
					Log.e("my","net error resend:get device info");
					P2PHandler.getInstance().getDeviceVersion(mContact.getVisitorID(), mContact.contactPassword);
				}
			}else if(intent.getAction().equals("com.lannomex.RET_GET_DEVICE_INFO")){
				// The loading dialog is closed before the checks below, so it goes away even when
				// no version dialog is shown.
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog=null;
				}

				// A repeated reply while the version dialog is already open is dropped, so dialogs
				// do not stack.
				if (mVersionDialog != null && mVersionDialog.isShowing()) return;

				int result = intent.getIntExtra("result", -1);
				String cur_version = intent.getStringExtra("cur_version");
				// Missing int extras default to 0 and show as "0"; a missing cur_version is null
				// and shows as "null" through string concatenation.
				int uBootVersion = intent.getIntExtra("iUbootVersion", 0);
				int kernelVersion = intent.getIntExtra("iKernelVersion", 0);
				int rootfsVersion = intent.getIntExtra("iRootfsVersion", 0);
				if (!isCancelDialog){
					DeviceInfoAdapter adapter = new DeviceInfoAdapter(mContext, cur_version, String.valueOf(uBootVersion), String.valueOf(kernelVersion), String.valueOf(rootfsVersion));
					mVersionDialog = new MaterialDialog.Builder(mContext)
							.title(R.string.device_info)
							.cancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Clearing the reference here pairs with the isShowing check
									// above, so the next reply can open a new dialog.
									mVersionDialog = null;
								}
							})
							.adapter(adapter, null).show();
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_device_info:
			 // A tap while a request is pending does nothing, so only one loading dialog and
			 // request are active at a time.
			 if(mDialog!=null&&mDialog.isShowing()){
				 break;
			 }
			 isCancelDialog = false;
			 mDialog=new MaterialDialog.Builder(mContext).title(R.string.loading).content(R.string.wait).progress(true,0).progressIndeterminateStyle(false).show();
			 // Outside touches cannot close it, but the back key still cancels and sets
			 // isCancelDialog.
			 mDialog.setCanceledOnTouchOutside(false);
			 mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				 @Override
				 public void onCancel(DialogInterface dialog) {
					 isCancelDialog = true;
				 }
			 });
			// The answer comes back through mReceiver as RET_GET_DEVICE_INFO, or as an ACK with an
			// error code.
			P2PHandler.getInstance().getDeviceVersion(mContact.getVisitorID(), mContact.contactPassword);
			break;
		case R.id.bar1:
			Intent timeSet=new Intent(mContext,TimeSetActivity.class);
			timeSet.putExtra("contact", mContact);
			mContext.startActivity(timeSet);
			break;
		case R.id.bar2:
			Intent vedioSet = new Intent(mContext,VideoSetActivity.class);
			vedioSet.putExtra("contact",mContact);
			mContext.startActivity(vedioSet);
			break;
		case R.id.bar3:
			Intent securitySet=new Intent(mContext,SecuritySetActivity.class);
			securitySet.putExtra("contact",mContact);
			mContext.startActivity(securitySet);
			break;
		case R.id.bar4:
			// Uses the last value the polling loop saw to pick the AP-mode Wi-Fi screen or the
			// normal network screen.
			if(isApmode){
				Intent apmodeSetWifi=new Intent(mContext,WifiApmodeSingleSetActivtiy.class);
				apmodeSetWifi.putExtra("contact",mContact);
				mContext.startActivity(apmodeSetWifi);
			}else{
				Intent netSet=new Intent(mContext,NetSetActivity.class);
				netSet.putExtra("contact",mContact);
				mContext.startActivity(netSet);
			}
			break;
		case R.id.bar5:
			Intent alarmSet=new Intent(mContext,AlarmSetActivity.class);
			alarmSet.putExtra("contact",mContact);
			mContext.startActivity(alarmSet);
			break;
		case R.id.bar6:
			Intent recordSet=new Intent(mContext,RecordSetActivity.class);
			recordSet.putExtra("contact",mContact);
			mContext.startActivity(recordSet);
			break;
		case R.id.bar7:
			Intent defenceArea=new Intent(mContext,DefenceAreaActivity.class);
			defenceArea.putExtra("contact",mContact);
			mContext.startActivity(defenceArea);
			break;
		case R.id.bar9:
			Intent check_update=new Intent(mContext,DeviceUpdateActivity.class);
			check_update.putExtra("contact",mContact);
			mContext.startActivity(check_update);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// the security setting may have changed the device password: use the saved device
		Contact saved = FList.getInstance().isContact(mContact.contactId);
		if (saved != null) {
			mContact = saved;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the SSID loop after its current one-second sleep.
		isGettingSSID = false;
		if(isRegFilter){
			isRegFilter=false;
			unregisterReceiver(mReceiver);
		}
	}
	/**
	 * Fixed four-row list for the version dialog: rows 0 to 3 show current version, uBoot, kernel
	 * and rootfs, each as "label:value".
	 */
	private class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.ViewHolder> {
		LayoutInflater inflater;
		private String curVersion, uBootVersion, kernelVersion, rootfsVersion;

		public DeviceInfoAdapter(Context context, String cur_version, String uBootVersion, String kernelVersion, String rootfsVersion) {
			this.curVersion = cur_version;
			this.uBootVersion = uBootVersion;
			this.kernelVersion = kernelVersion;
			this.rootfsVersion = rootfsVersion;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getItemCount() {
			// Must match the four cases in onBindViewHolder; any other position would leave the
			// row's text unset.
			return 4;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			switch (position) {
				case 0:
					holder.textView.setText(mContext.getResources().getString(R.string.current_version) + ":" + curVersion);
					break;
				case 1:
					holder.textView.setText(mContext.getResources().getString(R.string.uBootVersion) + ":" + uBootVersion);
					break;
				case 2:
					holder.textView.setText(mContext.getResources().getString(R.string.kernelVersion) + ":" + kernelVersion);
					break;
				case 3:
					holder.textView.setText(mContext.getResources().getString(R.string.rootfsVersion) + ":" + rootfsVersion);
					break;
				default:
					break;
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.list_item_device_info, parent, false);
			return new ViewHolder(v);
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			public TextView textView;

			public ViewHolder(View itemView) {
				super(itemView);
				textView = (TextView) itemView.findViewById(R.id.textView);
			}
		}
	}
}
