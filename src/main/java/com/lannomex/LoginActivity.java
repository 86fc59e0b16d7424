/*
 * Signs a user in either with an email or ID and password or through WeChat authorization, then
 * downloads the device list before opening MainActivity. The password path runs from onClick
 * through LoginTask, which calls NetManager.login off the UI thread and maps the returned error
 * code in onPostExecute. The WeChat path sends a SendAuth request, waits for a token broadcast in
 * mReceiver, then calls WXLoginRequest. Both successful paths fill the active Account, set
 * AccountPersist.threeNum and call a device-sync method, which opens MainActivity or rolls the
 * account back. mDialog is the progress dialog shared by every path, and whichever callback ends a
 * flow dismisses it.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.entity.Account;
import com.lannomex.global.App;
import com.lannomex.network.BaseNetRequest;
import com.lannomex.network.GetDeviceListRequest;
import com.lannomex.network.OldNet;
import com.lannomex.network.WXLoginRequest;
import com.lannomex.p2p.FList;
import com.lannomex.p2pcoreback.network.LoginResult;
import com.lannomex.p2pcoreback.network.NetManager;
import com.lannomex.utils.JDialog;
import com.lannomex.utils.T;
import com.lannomex.widget.SwitchView;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
 
	TextView text_button_login, text_button_register, text_forget_pwd;
	EditText edit_email, edit_pwd;
	SwitchView switchView;
	ImageView image_wechat;
	/**
	 * Progress dialog shared by both login paths; each callback that ends a flow dismisses it and
	 * sets it to null, so later null checks skip it.
	 */
	MaterialDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered once here and released in onDestroy, so the token broadcast is still received
		// while the activity is paused behind the WeChat app.
		regFilter();
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
		// from this app reach it; older versions use the flagless overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void initView() {
		switchView = (SwitchView)findViewById(R.id.switchView);
		text_button_login = (TextView)findViewById(R.id.text_button_login);
		text_button_register = (TextView)findViewById(R.id.text_button_register);
		text_forget_pwd = (TextView)findViewById(R.id.text_forget_pwd);
		edit_email = (EditText)findViewById(R.id.edit_email);
		edit_pwd = (EditText)findViewById(R.id.edit_pwd);
		switchView.setOnClickListener(this);
		text_button_login.setOnClickListener(this);
		text_button_register.setOnClickListener(this);
		text_forget_pwd.setOnClickListener(this);
		// Wrapping the string in <u> tags and parsing it with Html.fromHtml draws the text
		// underlined like a link.
		text_forget_pwd.setText(Html.fromHtml("<u>" + getResources().getString(R.string.forgetPwd) + "</u>"));
		edit_email.setText(SPManager.getInstance().getRecentLoginEmail(mContext));
		// The password is prefilled only when the remember flag is stored; otherwise the field is
		// cleared.
		if(SPManager.getInstance().getIsRememberPwd(mContext)) {
			switchView.toggle(true);
			edit_pwd.setText(SPManager.getInstance().getRecentLoginPwd(mContext));
		}
		else {
			switchView.toggle(false);
			edit_pwd.setText("");
		}
		image_wechat = (ImageView)findViewById(R.id.image_wechat);
		image_wechat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchView:
			// Reads the stored flag rather than the widget state, so the switch and the preference
			// always flip together.
			if(SPManager.getInstance().getIsRememberPwd(mContext)) {
				switchView.toggle(false);
				SPManager.getInstance().putIsRememberPwd(mContext, false);
			}
			else {
				switchView.toggle(true);
				SPManager.getInstance().putIsRememberPwd(mContext, true);
			}
			break;
		case R.id.text_button_login:
			
			String email = edit_email.getText().toString();
			
			String pwd = edit_pwd.getText().toString();
			
			// Clears the shared diagnostic text so the failure dialog in synchronizedDevices shows
			// only output from this attempt.
			BaseNetRequest.testresult = "";
			
			// Checks run in order: empty email, empty password, then length; for example "abc"
			// with a password fails only the length check, which also applies to contact IDs.
			if(email.equals("")) {
				T.showShort(mContext, R.string.error_empty_email);
				return;
			}
			
			if(pwd.equals("")) {
				T.showShort(mContext, R.string.error_empty_pwd);
				return;
			}
			
			if(email.length() < 6) {
				T.showShort(mContext, R.string.error_format_email);
				return;
			}
			
			// Shown before the task starts; LoginTask or the sync callbacks close it.
			mDialog = JDialog.showProgressDialog(mContext);
			new LoginTask(email, pwd).execute();
			
			break;
		case R.id.text_button_register:
			
			// Request code 0 is the one handled in onActivityResult.
			startActivityForResult(new Intent(mContext, RegisterActivity.class), 0);
			
			break;
			
		case R.id.text_forget_pwd:
			
			Uri uri = Uri.parse("http://vendor.example/pw/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			
			break;
			
		case R.id.image_wechat:
			// The progress dialog opened here stays up until mReceiver or the WXLoginRequest
			// callbacks close it.
			if(App.wxapi.isWXAppInstalled()){
				mDialog = JDialog.showProgressDialog(mContext);
				SendAuth.Req req = new SendAuth.Req();  
				req.scope = "snsapi_userinfo";  
				req.state = "WX_LOGIN";  
				App.wxapi.sendReq(req);
			}
			else {
				T.showShort(mContext, R.string.no_install_weixin);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 0:
			// Only result code 1 is handled; a non-empty contactId replaces the login field and
			// clears the password so the new account's password must be typed.
			if(resultCode==1){
				String email = data.getStringExtra("email");
				String contactId = data.getStringExtra("contactId");
				if(contactId!=null&&!contactId.equals("")){
					//use contactId instead of email
					edit_email.setText(contactId);
					edit_pwd.setText("");
				}
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Raw AsyncTask: doInBackground returns whatever NetManager.login gives, and onPostExecute
	 * casts it to JSONObject on the UI thread.
	 */
	private class LoginTask extends AsyncTask {
		String username, password;

		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return NetManager.getInstance(mContext).login(username, password);
		}

		@Override
		protected void onPostExecute(Object object) {
			LoginResult result = NetManager.createLoginResult((JSONObject) object);
			// Code 0 is success, 2 an unknown user, 3 a wrong password, OldNet.SERVER_CHANGE a
			// retry, and any other value is shown in the toast.
			switch (Integer.parseInt(result.error_code)) {
			case 0:
				
				// Parsing to long and back normalises the codes, for example "007" becomes "7"; a
				// non-numeric value throws NumberFormatException.
				String codeStr1 = String.valueOf(Long.parseLong(result.rCode1));
				String codeStr2 = String.valueOf(Long.parseLong(result.rCode2));
				
				// 在此处进行登录成功之后的数据的保持等操作
				Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
				
				// Reuses the stored account if one exists, so fields not assigned below keep their
				// earlier values.
				if(account == null) 
					account = new Account();
				
				account.three_number = result.contactId;
				account.phone = result.phone;
				account.email = result.email;
				account.sessionId = result.sessionId;
				
				if(mDialog != null)
					mDialog.setContent(R.string.loading_device_list);
				
				account.rCode1 = codeStr1;
				account.rCode2 = codeStr2;
				
				account.countryCode = result.countryCode;
				
				AccountPersist.getInstance().setActiveAccount(mContext, account);
				
				// threeNum is read back from the stored account; the sync callbacks use it as the
				// key for the synchronized-device flag.
				AccountPersist.threeNum = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;
				
				// Saves the text the user typed rather than result.email, so the field refills
				// with the same input next time.
				SPManager.getInstance().putRecentLoginEmail(mContext, username);
				
				synchronizedDevices(result.contactId, result.sessionId, username, password);
				break;
				
			case 2:
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				T.showShort(mContext, R.string.error_login_user_unexist);
				break;
				
			case 3:
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				T.showShort(mContext, R.string.error_login_pwd);
				break;
			case OldNet.SERVER_CHANGE:
				// retry the login
				new LoginTask(username, password).execute();
				break;
				
			default:
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				T.showShort(mContext, mContext.getString(R.string.error_login_fialed) +":" + result.error_code);
				break;
			}
		}
	}
	
	/**
	 * Receives the token broadcast for the WeChat path and exchanges the unionid for a session
	 * through WXLoginRequest.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lannomex.ACTION_WX_GET_ACCESS_TOKEN")){
				String access_token = intent.getStringExtra("access_token");
				String unionid = intent.getStringExtra("unionid");
				// Only empty strings abort here, and the error toast appears only if a progress
				// dialog was open.
				if("".equals(access_token) || "".equals(unionid)){
					if(mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
						T.showShort(mContext, R.string.operator_error);
					}
					return;
				}
				WXLoginRequest request = new WXLoginRequest();
				request.execute("3", "1", unionid, "", "", "", new WXLoginRequest.Callback() {
					@Override
					public void onSuccess(String rCode1, String rCode2,
							String mobile, String email, String contectId,
							String sessionId) {
						String codeStr1 = String.valueOf(Long.parseLong(rCode1));
						String codeStr2 = String.valueOf(Long.parseLong(rCode2));
						
						// 在此处进行登录成功之后的数据的保持等操作
						Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
						
						if(account == null) 
							account = new Account();
						
						account.three_number = contectId;
						account.phone = mobile;
						account.email = email;
						account.sessionId = sessionId;
						
						if(mDialog != null)
							mDialog.setContent(R.string.loading_device_list);
						
						account.rCode1 = codeStr1;
						account.rCode2 = codeStr2;
						
						AccountPersist.getInstance().setActiveAccount(mContext, account);
						
						AccountPersist.threeNum = AccountPersist.getInstance().getActiveAccountInfo(mContext).three_number;
						
						// The contact ID is stored as the recent login value;
						// synchronizedDevicesWX clears it again after a successful sync.
						SPManager.getInstance().putRecentLoginEmail(mContext, contectId);
						
						synchronizedDevicesWX(contectId, sessionId);
					}
					@Override  
					public void onError(final int error) {
						if(mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
							T.showShort(mContext, R.string.operator_error);
						}
					}
				});
			}
		}
	};
	
	/**
	 * Fetches the account's devices; on success it reloads FList, marks the account synchronized,
	 * merges the devices, stores the password according to the remember flag, then opens
	 * MainActivity and finishes this activity.
	 */
	private void synchronizedDevices(String contactId, String sessionId, final String email, final String pwd){
		GetDeviceListRequest req = new GetDeviceListRequest();
		req.execute(contactId, sessionId, new GetDeviceListRequest.Callback() {
			
			@Override
			public void onSuccess(List<Contact> devices) {
				FList.reloadData();
				SPManager.getInstance().putSynchronizedDeviceFlag(mContext, AccountPersist.threeNum, true);
				FList.getInstance().synchinoizedDevice(devices);
				// The password is stored only after the device list arrives, so a failed sync
				// never leaves a remembered password.
				if(SPManager.getInstance().getIsRememberPwd(mContext)) {
					SPManager.getInstance().putRecentLoginPwd(mContext, pwd);
				}
				else {
					SPManager.getInstance().putRecentLoginPwd(mContext, "");
				}
				
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				
				startActivity(MainActivity.class);
				((LoginActivity)mContext).finish();
			}
			@Override
			public void onError(final int error) {
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				// Replacing the active account with an empty one undoes what onPostExecute saved,
				// leaving no session after a failed sync.
				AccountPersist.getInstance().setActiveAccount(mContext, new Account());
				AccountPersist.threeNum = "";
				SPManager.getInstance().putRecentLoginPwd(mContext, "");
				T.showShort(mContext, mContext.getString(R.string.synchronized_device_error) + ":" + error);
				// Shows the text collected in BaseNetRequest.testresult, which was cleared before
				// this attempt; both buttons just close the dialog.
				JDialog.showSureDialog(mContext, "Test login failed:"+error, BaseNetRequest.testresult, "Sure", "Cancel", new JDialog.JDialogSureClickListener() {
					
					@Override
					public void onClick() {
					}
				});
			}
		});
	}
	
	/**
	 * WeChat variant of synchronizedDevices; on success it clears the stored login and password,
	 * so the password form starts empty next time.
	 */
	private void synchronizedDevicesWX(String contactId, String sessionId){
		GetDeviceListRequest req = new GetDeviceListRequest();
		req.execute(contactId, sessionId, new GetDeviceListRequest.Callback() {
			
			@Override
			public void onSuccess(List<Contact> devices) {
				FList.reloadData();
				SPManager.getInstance().putSynchronizedDeviceFlag(mContext, AccountPersist.threeNum, true);
				FList.getInstance().synchinoizedDevice(devices);
				SPManager.getInstance().putRecentLoginEmail(mContext, "");
				SPManager.getInstance().putRecentLoginPwd(mContext, "");
				
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				
				startActivity(MainActivity.class);
				((LoginActivity)mContext).finish();
			}
			@Override
			public void onError(final int error) {
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				AccountPersist.getInstance().setActiveAccount(mContext, new Account());
				AccountPersist.threeNum = "";
				SPManager.getInstance().putRecentLoginPwd(mContext, "");
				T.showShort(mContext, mContext.getString(R.string.synchronized_device_error) + ":" + error);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mReceiver);
	}
}
