/*
 * Runs a live camera monitoring screen for one contact. onCreate reads the contact from the
 * launching intent, registers a receiver for the device's reply broadcasts, and places a P2P call
 * whose video mode comes from the stored per-contact monitor mode. The receiver drives the rest of
 * the session: it reveals controls once the call is ready, re-dials after some rejects, and
 * mirrors device state (defence, image reversal, zoom, infrared lamp) into toggle fields and
 * button icons. Click handlers read those same fields to send the opposite setting and update the
 * icon at once. onDestroy ends the call, stops recording and unregisters the receiver.
 */
package com.lannomex;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.core.BaseMonitorActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.device.settings.DeviceSettingActivity;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.utils.T;
import com.lannomex.widget.FlickeringView;

import java.io.File;

/**
 * Acts as both click and long-click listener for its own views, so onClick and onLongClick each
 * dispatch on view id. Preset buttons respond to both, and a tap and a long press send different
 * operation bytes.
 */
public class XMonitorActivity extends BaseMonitorActivity implements View.OnLongClickListener, View.OnClickListener{

	Context mContext;
	Contact mContact;
	/**
	 * Fetched in onCreate. The mute toggle checks it for null before changing the music stream
	 * volume.
	 */
	AudioManager mAudioManager = null;
	/**
	 * Music-stream volume read once in onCreate and used as the level restored on unmute. It is
	 * not re-read afterwards, so later system volume changes are not picked up.
	 */
	int mCurrentVolume;
	int mMaxVolume;
	/**
	 * Set by regFilter and cleared in onDestroy, so the receiver is unregistered at most once and
	 * never when registration did not happen.
	 */
	boolean isRegFilter = false;
	/**
	 * isImageOn, isDefenceOn and isLampOn hold the last state reported by the device or set by a
	 * click. Each click branch flips its flag and sends the new value, so a flag and its icon have
	 * to stay in step.
	 */
	boolean isImageOn = true;
	boolean isDefenceOn = false;
	boolean isCloseVoice = false;
	boolean isRecording = false;
	/**
	 * Becomes true only when the device answers a focus-zoom query. Until then the zoom buttons
	 * send text commands instead of absolute positions.
	 */
	boolean isSupportNewZoom = false;
	/**
	 * Last known zoom position in 0..10, or -1 while no in-range value has been reported. The
	 * first zoom-in from -1 lands on 0.
	 */
	int currentZoomPosition = -1;
	
	/**
	 * Bound to the main looper, so the delayed reject handling shows its toast and finishes the
	 * activity on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	
	TextView text_number;
	TextView hungup;
	
	ProgressBar progressBar;
	
	RelativeLayout mode1;
	RelativeLayout mode2;
	RelativeLayout mode3;
	ImageButton changeShape;
	ImageButton autoSlide;
	
	TextView text_mode;
	LinearLayout layout_view_mode;
	RelativeLayout layout_text_mode;
	
	RelativeLayout layout_record;
	FlickeringView flickeringView;
	
	ImageButton close_voice;
	ImageButton screenshot;
	ImageButton change_image;
	ImageButton change_defence_state;
	ImageButton button_setting;
	
	LinearLayout layout_defence;
	LinearLayout layout_setting;
	LinearLayout layout_change_image;
	
	ImageButton imgup;
	ImageButton imgleft;
	ImageButton imgright;
	ImageButton imgdown;
	
	LinearLayout layout_bottom;
	ImageButton button_say;
	
	TextView text_visitor_mode;
	
	LinearLayout layout_lamp;
	ImageButton change_lamp_state;
	
	/**
	 * Remaining automatic re-dial attempts after a retryable reject. It starts at 3 and onPause
	 * sets it to 0.
	 */
	int reconnect = 3;
	boolean isLampOn = false;
	/**
	 * Handles every action listed in regFilter, branching on the action string. Several
	 * acknowledgement branches re-issue the matching query when the result is 9998.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("com.lannomex.RET_GET_REMOTE_DEFENCE")){
				int state = intent.getIntExtra("state", -1);
				// Any state other than 1, including the -1 default for a missing extra, is shown
				// as defence off.
				if(state == 1){
					isDefenceOn = true;
					change_defence_state.setImageResource(R.drawable.ic_defence_on);
				}else{
					isDefenceOn = false;
					change_defence_state.setImageResource(R.drawable.ic_defence_off);
				}
			}else if(intent.getAction().equals("com.lannomex.P2P_MONITOR_NUMBER_CHANGE")){
				int number = intent.getIntExtra("number", -1);
				// A missing number extra leaves the current viewer count text unchanged.
				if(number != -1){
					text_number.setText(mContext.getResources().getString(R.string.g_monitor_number)+number);
				}
			}else if(intent.getAction().equals("com.lannomex.SACK_RET_GET_NPC_SETTINGS")){
				int result = intent.getIntExtra("result", -1);
				String contactId = intent.getStringExtra("contactId");
				// The reply may name the device either by contact ID or by its IP flag from FList,
				// so both forms are compared as strings.
				String ipFlag =String.valueOf(FList.getInstance().getIpFlag(mContact.contactId));
				if(contactId != null && (contactId.equals(mContact.contactId) || ipFlag.equals(contactId))){
					// Three result codes are handled. 9996 slides in the visitor-mode banner, 9998
					// repeats the settings query, and 9997 reveals the setting and defence
					// controls; other codes change nothing.
					if(result == 9996){
						Log.e("my", "*******************************************************:"+contactId);
						text_visitor_mode.setVisibility(View.VISIBLE);
						// The banner is made visible first, then animated on translationY from -1
						// to 0 over 300 ms.
						ObjectAnimator.ofFloat(text_visitor_mode,"translationY", -1, 0).setDuration(300).start();
					}else if(result == 9998){
						P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(),mContact.contactPassword);
					}else if(result == 9997){
						layout_setting.setVisibility(View.VISIBLE);
						layout_defence.setVisibility(View.VISIBLE);
					}
				}
			}else if(intent.getAction().equals("com.lannomex.ACK_RET_SET_ALARM_PRESET")){
				int result = intent.getIntExtra("result", -1);
				// Only 9996 produces feedback here. Other results of a preset request are silent.
				if(result == 9996){
					T.showShort(mContext, R.string.g_insufficient_permissions);
				}
			}else if(intent.getAction().equals("com.lannomex.RET_GET_IMAGE_REVERSE")){
				int type = intent.getIntExtra("type", -1);
				// The image control is revealed on any reply. The flag and icon change only for
				// type 0 (on icon) or type 1 (off icon); other values keep the previous flag.
				layout_change_image.setVisibility(View.VISIBLE);
				if(type == 0){
					isImageOn = true;
					change_image.setImageResource(R.drawable.ic_image_on);
				}else if(type == 1){
					isImageOn = false;
					change_image.setImageResource(R.drawable.ic_image_off);
				}
			}
			else if(intent.getAction().equals("com.lannomex.ACK_RET_GET_FOCUS_ZOOM_POSITION")){
				int result = intent.getIntExtra("result", -1);
				// A result of 9998 re-sends the focus-zoom query.
				if(result == 9998){
					P2PHandler.getInstance().getFocusZoom(mContact.getVisitorID(),mContact.contactPassword);
				}
			}
			else if(intent.getAction().equals("com.lannomex.RET_GET_FOCUS_ZOOM_POSITION")){
				int value = intent.getIntExtra("value", -1);
				// Any reply marks absolute zoom as supported and hides both legacy zoom rows. A
				// value outside 0..10 leaves currentZoomPosition as it was; for example, a
				// reported 4 makes the next zoom-in send 5.
				isSupportNewZoom = true;
				layout_zoom1.setVisibility(View.GONE);
				layout_zoom2.setVisibility(View.GONE);
				if(value >= 0 && value <= 10){
					currentZoomPosition = value;
				}
			}
			else if(intent.getAction().equals("com.lannomex.RET_SET_FOCUS_ZOOM_POSITION")){
			}
            else if(intent.getAction().equals("com.lannomex.ACK_RET_GET_INFRARED_LAMP")){
            	int result = intent.getIntExtra("result", -1);
            	// A result of 9998 re-sends the infrared lamp query.
            	if(result == 9998){
                    P2PHandler.getInstance().getInfraredLamp(mContact.getVisitorID(),mContact.contactPassword);
                }
            }
            else if(intent.getAction().equals("com.lannomex.RET_GET_INFRARED_LAMP")){
            	// Defaults to 0, so a reply without the extra shows the lamp as off; only 1 turns
            	// it on. The reply reveals the lamp button itself rather than layout_lamp.
            	int result = intent.getIntExtra("result", 0);
            	change_lamp_state.setVisibility(View.VISIBLE);
            	if(result == 1){
            		isLampOn = true;
                    change_lamp_state.setImageResource(R.drawable.ic_defence_on);
                }else{
                    isLampOn = false;
                    change_lamp_state.setImageResource(R.drawable.ic_defence_off);
                }
            }else if(intent.getAction().equals("com.lannomex.P2P_REJECT")){
				 final String rejectReason = intent.getStringExtra("reason");
				 final int code = intent.getIntExtra("code", -1);
				 long nowTime = System.currentTimeMillis();
				 // Rejects arriving less than 1000 ms after the last processed one are dropped, so
				 // a burst does not spend several retries or queue several finishes. For example,
				 // rejects at 0 ms, 600 ms and 1200 ms process the first and third.
				 if(nowTime - lastRejectTime < 1000){
					 return;
				 }
				 lastRejectTime = nowTime;
				 // Codes 1, 10 and 13 are re-dialled while reconnect is positive. With reconnect
				 // at 3, the fourth such reject shows the reason and finishes after 1 s. Any other
				 // code finishes after 1.5 s.
				 if(code == 1 || code == 10 || code == 13){
					 
					if(reconnect > 0){
						reconnect--;
						
						// map the stored monitor mode to the video mode of the call
						int mode = SPManager.getInstance().getMonitorMode(App.application, mContact.contactId);
						// This is the same mapping as in onCreate: stored 6 becomes 0, 7 becomes
						// 1, and 5 or anything else becomes 2. The two copies have to stay in
						// step.
						if (mode == 6) {
							mode = 0;
						} else if (mode == 5) {
							mode = 2;
						} else if (mode == 7) {
							mode = 1;
						} else {
						   mode = 2;
					     }
						
						// The anonymous thread can capture only an effectively final value, so the
						// mapped mode is copied here.
						final int finalMode = mode;
						// The retry call runs on a new thread rather than the thread the receiver
						// runs on.
						new Thread(){
							 public void run() {
								   					  P2PHandler.getInstance().call(AccountPersist.threeNum,mContact.contactPassword, true,1, 
					mContact.contactId,mContact.getVisitorID(), "",finalMode, mContact.contactId,0,0,0,0);
							 };
						 }.start();
						 
						 Log.e("my", "reconnect "+mContact.contactId);
					 }else{
						 mHandler.postDelayed(new Runnable() {
								public void run() {
									T.showShort(mContext, rejectReason);
									finish();
								}
							}, 1000);
					 }
				 }else{
					 mHandler.postDelayed(new Runnable() {
							public void run() {
								T.showShort(mContext, rejectReason);
								finish();
							}
						}, 1500);
				 }
			}else if(intent.getAction().equals("com.lannomex.P2P_READY")){
				
				// Once the call is ready, the view starts rendering and the viewer count replaces
				// the spinner. The settings, zoom and lamp queries are sent, and their replies
				// come back through this same receiver to reveal the matching controls.
				pView.sendStartBrod();
				text_number.setVisibility(View.VISIBLE);
			    progressBar.setVisibility(View.GONE);
			    P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(),mContact.contactPassword);
			    
    			P2PHandler.getInstance().getFocusZoom(mContact.getVisitorID(),mContact.contactPassword);
    			
    			P2PHandler.getInstance().getInfraredLamp(mContact.getVisitorID(),mContact.contactPassword);
			    
			    // The talk button appears only when the first stored permission is granted.
			    if(SPManager.getInstance().getPermission1(mContext)){
			        button_say.setVisibility(View.VISIBLE);
				}
			    layout_bottom.setVisibility(View.VISIBLE);
		    	// The bottom bar has just become visible; the view then leaves half-screen mode
		    	// and reapplies full-screen sizing.
		    	setHalfScreen(false);
		    	
		    	pView.fullScreen();
			}
			else if(intent.getAction().equals("com.lannomex.P2P_ACCEPT")){
				// Audio playback opens when the call is accepted, before the ready broadcast. A
				// type array with at least two entries sets P2PView's static type and scale, which
				// every P2PView instance shares.
				P2PHandler.getInstance().openAudioAndStartPlaying(1);
				int[] type = intent.getIntArrayExtra("type");
				if(type != null && type.length >= 2){
					P2PView.type = type[0];
					P2PView.scale = type[1];
				}
			}
		}
	};
	/**
	 * Time in ms of the last processed reject. It starts at 0, so the first reject is never
	 * dropped.
	 */
	long lastRejectTime = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_x_monitor);
		super.onCreate(savedInstanceState);
		mContext = this;
		// The music stream's current and maximum volume are captured here for the mute toggle.
		if(mAudioManager == null){
			mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		}
		mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// The launching intent has to carry a serializable contact under "contact". Every step
		// below dereferences it.
		mContact = (Contact)getIntent().getSerializableExtra("contact");
		initView();
		// The receiver is registered before the call is placed, so the accept, ready and reject
		// broadcasts for this call can be handled.
		regFilter();
		
		int mode = SPManager.getInstance().getMonitorMode(App.application, mContact.contactId);
		// The label uses the stored code (5, 6 or 7) while the call uses the mapped mode. For
		// example, stored 7 shows HD and dials with mode 1.
		updateModeText(mode);
		if (mode == 6) {
			mode = 0;
		} else if (mode == 5) {
			mode = 2;
		} else if (mode == 7) {
			mode = 1;
		} else {
		   mode = 2;
	     }
		
		// The reject handler's retry uses the same argument list, so a change here belongs there
		// too.
		P2PHandler.getInstance().call(AccountPersist.threeNum,mContact.contactPassword, true,1, 
		mContact.contactId,mContact.getVisitorID(), "",mode, mContact.contactId,0,0,0,0);
		
		Log.e("my", "mPInterface call:"+mContact.contactId);
	}

	/**
	 * A tap toggles between two overlay states. With the bottom bar shown, it hides the bar, the
	 * talk button and all drop-down panels, and shows the four direction arrows if the second
	 * permission is granted. Otherwise it hides the arrows and brings back the bar, plus the talk
	 * button if the first permission is granted.
	 */
	protected void onP2PViewSingleTap() {
		if(layout_bottom.getVisibility() == View.VISIBLE){
			button_say.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.GONE);
			
			layout_zoom.setVisibility(View.GONE);
			layout_on_off.setVisibility(View.GONE);
			layout_view_mode.setVisibility(View.GONE);
			layout_preset.setVisibility(View.GONE);
			
			if(SPManager.getInstance().getPermission2(mContext)){
				imgup.setVisibility(View.VISIBLE);
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				imgdown.setVisibility(View.VISIBLE);
			}
		}else{
			if(SPManager.getInstance().getPermission1(mContext)){
			    button_say.setVisibility(View.VISIBLE);
			}
			imgup.setVisibility(View.GONE);
			imgleft.setVisibility(View.GONE);
			imgright.setVisibility(View.GONE);
			imgdown.setVisibility(View.GONE);
			layout_bottom.setVisibility(View.VISIBLE);
		}
	}

	protected void onP2PViewFilling() {
		
	}

	protected void turnCamera() {
		
	}
	
	/**
	 * Codes other than 5, 6 and 7 leave the label untouched, so the layout's default text stays.
	 */
	private void updateModeText(int mode) {
		switch (mode) {
		case 5:
			text_mode.setText("SD");
			break;
		case 6:
			text_mode.setText("LD");
			break;
		case 7:
			text_mode.setText("HD");
			break;
		default:
			break;

		}
	}
	
	/**
	 * Lists every action the receiver is to get. An action added to the receiver has to be added
	 * here as well, or it is never delivered.
	 */
	public void regFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
		filter.addAction("com.lannomex.RET_GET_REMOTE_DEFENCE");
		filter.addAction("com.lannomex.ACK_RET_SET_ALARM_PRESET");
		filter.addAction("com.lannomex.RET_GET_IMAGE_REVERSE");
		filter.addAction("com.lannomex.P2P_MONITOR_NUMBER_CHANGE");
		filter.addAction("com.lannomex.ACK_RET_GET_FOCUS_ZOOM_POSITION");
		filter.addAction("com.lannomex.RET_GET_FOCUS_ZOOM_POSITION");
		filter.addAction("com.lannomex.RET_SET_FOCUS_ZOOM_POSITION");
		filter.addAction("com.lannomex.ACK_RET_GET_INFRARED_LAMP");
		filter.addAction("com.lannomex.RET_GET_INFRARED_LAMP");
		filter.addAction("com.lannomex.ACK_RET_SET_INFRARED_LAMP");
		filter.addAction("com.lannomex.RET_SET_INFRARED_LAMP");
		filter.addAction("com.lannomex.P2P_ACCEPT");
		filter.addAction("com.lannomex.P2P_REJECT");
		filter.addAction("com.lannomex.P2P_READY");
		// On API 33 and later a dynamically registered receiver must declare whether it is
		// exported. Registering it as not exported keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		isRegFilter = true;
	}
	
	LinearLayout layout_zoom;
	LinearLayout layout_preset;
	LinearLayout layout_on_off;
	TextView text_preset;
	TextView text_zoom;
	TextView text_on_off;
	LinearLayout layout_zoom1;
	LinearLayout layout_zoom2;
	
	RelativeLayout preset1;
	RelativeLayout preset2;
	RelativeLayout preset3;
	RelativeLayout preset4;
	RelativeLayout preset5;

	RelativeLayout tv_focus_add;
	RelativeLayout tv_focus_reduce;
	RelativeLayout tv_big;
	RelativeLayout tv_small;
	RelativeLayout tv_on1;
	RelativeLayout tv_off1;
	RelativeLayout tv_on2;
	RelativeLayout tv_off2;
	RelativeLayout tv_on3;
	RelativeLayout tv_off3;
	RelativeLayout tv_reset;
	RelativeLayout permission_zoom;
	RelativeLayout permission_preset;
	RelativeLayout permission_on_off;
	
	/**
	 * Binds every view and wires this activity as the click listener. Arrows, drop-down panels,
	 * the talk button and the bottom bar start hidden until the call is ready or the user taps.
	 */
	protected void initView() {
		layout_zoom1 = (LinearLayout) findViewById(R.id.layout_zoom1);
		layout_zoom2 = (LinearLayout) findViewById(R.id.layout_zoom2);
		layout_text_mode = (RelativeLayout) findViewById(R.id.layout_text_mode);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		pView = (P2PView) findViewById(R.id.pView);
		pView.setOritation(2);
		pView.fullScreen();
		initP2PView(7, 1);
		
		WindowManager manager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay();
		imgup = (ImageButton) findViewById(R.id.imgup);
		imgleft = (ImageButton) findViewById(R.id.imgleft);
		imgright = (ImageButton) findViewById(R.id.imgright);
		imgdown = (ImageButton) findViewById(R.id.imgdown);
		
		text_number = (TextView) findViewById(R.id.text_number);
		// Shows one viewer until a number-change broadcast arrives.
		text_number.setText(getResources().getString(R.string.g_monitor_number)+"1");
		
		hungup = (TextView) findViewById(R.id.hungup);
		hungup.setOnClickListener(this);
		
		mode1 = (RelativeLayout) findViewById(R.id.mode_1);
		mode2 = (RelativeLayout) findViewById(R.id.mode_2);
		mode3 = (RelativeLayout) findViewById(R.id.mode_3);
		
		changeShape = (ImageButton) findViewById(R.id.changeShape);
		autoSlide = (ImageButton) findViewById(R.id.autoSlide);
		
		autoSlide.setOnClickListener(this);
		changeShape.setOnClickListener(this);
		
		text_mode = (TextView) findViewById(R.id.text_mode);
		layout_view_mode = (LinearLayout) findViewById(R.id.layout_view_mode);
		text_mode.setOnClickListener(this);
		mode1.setOnClickListener(this);
		mode2.setOnClickListener(this);
		mode3.setOnClickListener(this);
		layout_view_mode.setVisibility(View.GONE);
		layout_text_mode.setVisibility(View.VISIBLE);
		
		layout_record = (RelativeLayout) findViewById(R.id.layout_record);
		flickeringView = (FlickeringView) findViewById(R.id.flickeringView);
		
		// Toggles local recording. The flickering indicator runs only while recording, and a
		// failed start leaves isRecording false and shows the failure toast.
		layout_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isRecording){
					stopRecord();
					flickeringView.stopAnimating();
					T.showShort(mContext, R.string.local_record_stop);
				}else{
					// Recordings go under APCam/record on external storage; startRecord creates
					// the folder if it is missing.
					boolean started = startRecord(Environment.getExternalStorageDirectory()
							+ "/APCam" + "/record");
					if (started) {
						isRecording = true;
						flickeringView.startAnimating();
						T.showShort(mContext, R.string.local_record_start);
					} else {
						isRecording = false;
						T.showShort(mContext, R.string.local_record_failed);
					}
				}
			}
		});
		
		permission_zoom = (RelativeLayout) findViewById(R.id.permission_zoom);
		permission_on_off = (RelativeLayout) findViewById(R.id.permission_on_off);
		permission_preset = (RelativeLayout) findViewById(R.id.permission_preset);
		
		imgup.setOnClickListener(this);
		imgleft.setOnClickListener(this);
		imgright.setOnClickListener(this);
		imgdown.setOnClickListener(this);
		
		imgup.setVisibility(View.GONE);
		imgleft.setVisibility(View.GONE);
		imgright.setVisibility(View.GONE);
		imgdown.setVisibility(View.GONE);

		// Stored permissions 4, 3 and 6 decide whether the preset, zoom and on/off entries are
		// shown at all. The panels they open start hidden regardless.
		if(SPManager.getInstance().getPermission4(mContext)){
			permission_preset.setVisibility(View.VISIBLE);
		}else{
			permission_preset.setVisibility(View.GONE);
		}
		if(SPManager.getInstance().getPermission3(mContext)){
			permission_zoom.setVisibility(View.VISIBLE);
		}else{
			permission_zoom.setVisibility(View.GONE);
		}
		if(SPManager.getInstance().getPermission6(mContext)){
			permission_on_off.setVisibility(View.VISIBLE);
		}else{
			permission_on_off.setVisibility(View.GONE);
		}
		
		text_zoom = (TextView) findViewById(R.id.text_zoom);
		text_on_off = (TextView) findViewById(R.id.text_on_off);
		text_preset = (TextView) findViewById(R.id.text_preset);
		layout_zoom = (LinearLayout) findViewById(R.id.layout_zoom);
		layout_on_off = (LinearLayout) findViewById(R.id.layout_on_off);
		layout_preset = (LinearLayout) findViewById(R.id.layout_preset);
		layout_preset.setVisibility(View.GONE);
		layout_zoom.setVisibility(View.GONE);
		layout_on_off.setVisibility(View.GONE);
		
		text_preset.setOnClickListener(this);
		text_zoom.setOnClickListener(this);
		text_on_off.setOnClickListener(this);
		
		preset1 = (RelativeLayout) findViewById(R.id.preset1);
		preset2 = (RelativeLayout) findViewById(R.id.preset2);
		preset3 = (RelativeLayout) findViewById(R.id.preset3);
		preset4 = (RelativeLayout) findViewById(R.id.preset4);
		preset5 = (RelativeLayout) findViewById(R.id.preset5);
		
		preset1.setOnClickListener(this);
		preset2.setOnClickListener(this);
		preset3.setOnClickListener(this);
		preset4.setOnClickListener(this);
		preset5.setOnClickListener(this);
		
		preset1.setOnLongClickListener(this);
		preset2.setOnLongClickListener(this);
		preset3.setOnLongClickListener(this);
		preset4.setOnLongClickListener(this);
		preset5.setOnLongClickListener(this);
		
		tv_reset = (RelativeLayout) findViewById(R.id.tv_reset);
		tv_focus_add = (RelativeLayout) findViewById(R.id.tv_focus_add);
		tv_focus_reduce = (RelativeLayout) findViewById(R.id.tv_focus_reduce);
		tv_big = (RelativeLayout) findViewById(R.id.tv_big);
		tv_small = (RelativeLayout) findViewById(R.id.tv_small);
		tv_on1 = (RelativeLayout) findViewById(R.id.tv_on1);
		tv_off1 = (RelativeLayout) findViewById(R.id.tv_off1);
		tv_on2 = (RelativeLayout) findViewById(R.id.tv_on2);
		tv_off2 = (RelativeLayout) findViewById(R.id.tv_off2);
		tv_on3 = (RelativeLayout) findViewById(R.id.tv_on3);
		tv_off3 = (RelativeLayout) findViewById(R.id.tv_off3);
		
		tv_reset.setOnClickListener(this);
		tv_focus_add.setOnClickListener(this);
		tv_focus_reduce.setOnClickListener(this);
		tv_on1.setOnClickListener(this);
		tv_on2.setOnClickListener(this);
		tv_on3.setOnClickListener(this);
		tv_off1.setOnClickListener(this);
		tv_off2.setOnClickListener(this);
		tv_off3.setOnClickListener(this);
		tv_big.setOnClickListener(this);
		tv_small.setOnClickListener(this);
		
		text_visitor_mode = (TextView) findViewById(R.id.text_visitor_mode);
		
		close_voice = (ImageButton) findViewById(R.id.close_voice);
		screenshot = (ImageButton) findViewById(R.id.screenshot);
		change_image = (ImageButton) findViewById(R.id.change_image);
		change_defence_state = (ImageButton) findViewById(R.id.change_defence_state);
		button_setting = (ImageButton) findViewById(R.id.button_setting);
		
		close_voice.setOnClickListener(this);
		screenshot.setOnClickListener(this);
		change_image.setOnClickListener(this);
		change_defence_state.setOnClickListener(this);
		button_setting.setOnClickListener(this);
		
		layout_defence = (LinearLayout) findViewById(R.id.layout_defence);
		layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
		layout_change_image = (LinearLayout)findViewById(R.id.layout_change_image);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		button_say = (ImageButton) findViewById(R.id.button_say);
		
		layout_lamp = (LinearLayout) findViewById(R.id.layout_lamp);
		change_lamp_state = (ImageButton) findViewById(R.id.change_lamp_state);
		change_lamp_state.setOnClickListener(this);
		
		layout_bottom.setOnClickListener(this);
		button_say.setVisibility(View.GONE);
		layout_bottom.setVisibility(View.GONE);
		// Push-to-talk: pressing unmutes the outgoing audio and releasing mutes it again. A cancel
		// also mutes, so a gesture taken over by a parent view still ends muted, but it returns
		// false.
		button_say.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					button_say.setPressed(true);
					setMute(false);
					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					button_say.setPressed(false);
					setMute(true);
					handled = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					button_say.setPressed(false);
					setMute(true);
					break;
				default:
					break;
				}
				return handled;
			}
		});
	}

	/**
	 * Dispatches by view id. Arrow buttons send native direction codes, the command rows send
	 * newline-terminated text commands, and toggles flip their flag before sending the new state.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgup:
			// Direction codes are up 2, left 1, right 0 and down 3.
			MediaPlayer.getInstance().native_p2p_control(2);
			break;
		case R.id.imgleft:
			MediaPlayer.getInstance().native_p2p_control(1);
			break;
		case R.id.imgright:
			MediaPlayer.getInstance().native_p2p_control(0);
			break;
		case R.id.imgdown:
			MediaPlayer.getInstance()
					.native_p2p_control(3);
			break;
			case R.id.tv_reset:
				// Custom commands are plain strings ending in a newline, sent with the contact's
				// visitor ID and password.
				String cmd_reset = "IPC2reset\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_reset);
				break;
			case R.id.tv_focus_add:
				String cmd_focus_add = "IPC2focusadd\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_focus_add);
				break;
			case R.id.tv_focus_reduce:
				String cmd_focus_reduce = "IPC2focusred\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_focus_reduce);
				break;
			case R.id.tv_big:
				// With absolute zoom, the position steps up by one and is clamped to 10 before
				// sending; at 10 it stays 10 and is sent again. Without absolute zoom, a relative
				// zoom-in command is sent instead.
				if(isSupportNewZoom){
					currentZoomPosition++;
					if(currentZoomPosition > 10){
						currentZoomPosition = 10;
					}
					P2PHandler.getInstance().setFocusZoom(mContact.getVisitorID(),mContact.contactPassword,currentZoomPosition);
				}else{
					String cmd_big = "IPC2zoomda\n";
					P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_big);
				}
				break;
			case R.id.tv_small:
				// This mirrors zoom-in, clamped at 0. From the initial -1, a zoom-out sends 0.
				if(isSupportNewZoom){
					currentZoomPosition--;
					if(currentZoomPosition < 0){
						currentZoomPosition = 0;
					}
					P2PHandler.getInstance().setFocusZoom(mContact.getVisitorID(),mContact.contactPassword,currentZoomPosition);
				}else{
					String cmd_small = "IPC2zoomxi\n";
					P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_small);
				}
				break;
			case R.id.tv_on1:
				String cmd_on1 = "IPC2set1\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_on1);
				break;
			case R.id.tv_off1:
				String cmd_off1 = "IPC2cancel1\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_off1);
				break;
			case R.id.tv_on2:
				String cmd_on2 = "IPC2set2\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_on2);
				break;
			case R.id.tv_off2:
				String cmd_off2 = "IPC2cancel2\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_off2);
				break;
			case R.id.tv_on3:
				String cmd_on3 = "IPC2set3\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_on3);
				break;
			case R.id.tv_off3:
				String cmd_off3 = "IPC2cancel3\n";
				P2PHandler.getInstance().sendCustomCmd(mContact.getVisitorID(),mContact.contactPassword,cmd_off3);
				break;
			case R.id.close_voice:
				// Unmuting restores the volume captured in onCreate, raised to 1 when it was 0 so
				// the stream is audible again. Muting sets the music stream to 0 and hides the
				// talk button.
				if(isCloseVoice){
					if(SPManager.getInstance().getPermission1(mContext)){
						button_say.setVisibility(View.VISIBLE);
					}
					isCloseVoice = false;
					close_voice.setImageResource(R.drawable.ptz_microphone_on);
					if( mCurrentVolume == 0 ) {
						mCurrentVolume = 1;
					}
					if(mAudioManager != null){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
					}
				}else{
					button_say.setVisibility(View.GONE);
					isCloseVoice = true;
					close_voice.setImageResource(R.drawable.ptz_microphone_off1);
					if(mAudioManager != null){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
				}
				break;
			case R.id.screenshot:
				// The outcome of the capture arrives later in onCaptureScreenResult.
				captureScreen(-1);
				break;
			case R.id.change_image:
				// Tapping while on sends reverse value 1 and shows the off icon; tapping while off
				// sends 0 and shows the on icon.
				if(isImageOn){
					isImageOn = !isImageOn;
					change_image.setImageResource(R.drawable.ic_image_off);
					P2PHandler.getInstance().setImageReverse(mContact.getVisitorID(),mContact.contactPassword,1);
				}else{
					isImageOn = !isImageOn;
					change_image.setImageResource(R.drawable.ic_image_on);
					P2PHandler.getInstance().setImageReverse(mContact.getVisitorID(),mContact.contactPassword,0);
				}
				break;
			case R.id.change_defence_state:
				// This button also drives the lamp. Switching defence off sends control value 1
				// and lamp 0; switching it on sends control value 0 and lamp 1. Both icons are
				// updated without waiting for a device reply.
				if(isDefenceOn){
					isDefenceOn = !isDefenceOn;
					P2PHandler.getInstance().sendCtlCmd(2, 1);
					change_defence_state.setImageResource(R.drawable.ic_defence_off);
					P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(),mContact.contactPassword,0);
					isLampOn = false;
					change_lamp_state.setImageResource(R.drawable.ic_defence_off);
				}else{
					isDefenceOn = !isDefenceOn;
					P2PHandler.getInstance().sendCtlCmd(2, 0);
					change_defence_state.setImageResource(R.drawable.ic_defence_on);
					P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(),mContact.contactPassword,1);
					isLampOn = true;
					change_lamp_state.setImageResource(R.drawable.ic_defence_on);
				}
				break;
			case R.id.button_setting:
				// Hands the contact to the settings screen and finishes this one, so onDestroy
				// ends the call.
				Intent deviceSettings = new Intent(mContext, DeviceSettingActivity.class);
				deviceSettings.putExtra("contact", mContact);
				mContext.startActivity(deviceSettings);
				finish();
				break;
			case R.id.text_preset:
				// The preset, zoom, on/off and mode panels are exclusive: opening one hides the
				// other three, and tapping its header again closes it.
				if(layout_preset.getVisibility() == View.VISIBLE){
					layout_preset.setVisibility(View.GONE);
				}else{
				    layout_on_off.setVisibility(View.GONE);
				    layout_view_mode.setVisibility(View.GONE);
				    layout_zoom.setVisibility(View.GONE);
					layout_preset.setVisibility(View.VISIBLE);
				}
				break;
            case R.id.preset1:
            	// A tap sends operation 0 with the 0-based preset index, so preset1 is 0 and
            	// preset6 is 5.
            	setAlarmPreset(0,0);
				break;
            case R.id.preset2:
            	setAlarmPreset(0,1);
				break;
            case R.id.preset3:
            	setAlarmPreset(0,2);
				break;
            case R.id.preset4:
            	setAlarmPreset(0,3);
				break;
            case R.id.preset5:
            	setAlarmPreset(0,4);
				break;
            case R.id.preset6:
            	setAlarmPreset(0,5);
				break;
			case R.id.hungup:
				finish();
				break;
			case R.id.mode_1:
				// Each mode button switches the live stream, updates the label and stores the
				// code, so the next session dials with it. mode_1 stores 6 (LD), mode_2 stores 5
				// (SD) and mode_3 stores 7 (HD).
				P2PHandler.getInstance().setVideoMode(6);
				updateModeText(6);
				SPManager.getInstance().putMonitorMode(App.application, mContact.contactId, 6);
				break;
			case R.id.mode_2:
				P2PHandler.getInstance().setVideoMode(5);
				updateModeText(5);
				SPManager.getInstance().putMonitorMode(App.application, mContact.contactId, 5);
				break;
			case R.id.mode_3:
				P2PHandler.getInstance().setVideoMode(7);
				updateModeText(7);
				SPManager.getInstance().putMonitorMode(App.application, mContact.contactId, 7);
				break;
			case R.id.text_zoom:
				if(layout_zoom.getVisibility() == View.VISIBLE){
					layout_zoom.setVisibility(View.GONE);
				}else{
				layout_on_off.setVisibility(View.GONE);
			    layout_view_mode.setVisibility(View.GONE);
				layout_preset.setVisibility(View.GONE);	
				layout_zoom.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.text_on_off:
				if(layout_on_off.getVisibility() == View.VISIBLE){
					layout_on_off.setVisibility(View.GONE);
				}else{
				layout_zoom.setVisibility(View.GONE);
			    layout_view_mode.setVisibility(View.GONE);
				layout_preset.setVisibility(View.GONE);	
				layout_on_off.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.text_mode:
				if(layout_view_mode.getVisibility() == View.VISIBLE){
					layout_view_mode.setVisibility(View.GONE);
				}else{
				layout_view_mode.setVisibility(View.VISIBLE);
			    layout_on_off.setVisibility(View.GONE);
				layout_zoom.setVisibility(View.GONE);
				layout_preset.setVisibility(View.GONE);
				}
				break;
            case R.id.change_lamp_state:
            	// Flips the lamp flag, sends 0 or 1 to match, and swaps the icon without waiting
            	// for a device reply.
            	if(isLampOn){
            		isLampOn = !isLampOn;
            		P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(),mContact.contactPassword,0);
            		change_lamp_state.setImageResource(R.drawable.ic_defence_off);
            	}else{
            		isLampOn = !isLampOn;
            		P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(),mContact.contactPassword,1);
            		change_lamp_state.setImageResource(R.drawable.ic_defence_on);
            	}
            	break;
			default:
				break;
		}
	}
	
	/**
	 * Packs a four-byte payload: the character W, a zero byte, the operation and the 0-based
	 * preset number, each narrowed to a byte. For example, a long press on preset3 sends W, 0, 1,
	 * 2. It addresses the device by contact ID rather than visitor ID.
	 */
	private void setAlarmPreset( int bOperation, int bPresetNum){
		byte szInfo[] = new byte[4];
		szInfo[0] = 'W';
		szInfo[1] = 0;
		szInfo[2] = (byte) bOperation;
		szInfo[3] = (byte) bPresetNum;
		
		P2PHandler.getInstance().sMesgSetAlarmPresetMotorPos(mContact.contactId,
				mContact.contactPassword, szInfo);
	}
	
	int currentPosition = 0;
	Handler zoomStepHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			final long last_time = 0;
			final int step = msg.what;
			long current_time = System.currentTimeMillis();
			if(current_time - last_time > 4000){
				currentPosition += step;
				if(currentPosition > 10){
					currentPosition = 10;
				}
				if(currentPosition < 0){
					currentPosition = 0;
				}
				P2PHandler.getInstance().setFocusZoom(mContact.getVisitorID(),mContact.contactPassword,currentPosition);
			}
			return false;
		}
	});

	/**
	 * A long press sends operation 1 for the preset and toasts its 1-based number. Returning true
	 * keeps the tap handler from also firing; other views return false.
	 */
	public boolean onLongClick(View v) {
		boolean handled = false;
		switch (v.getId()) {
		case R.id.preset1:
			setAlarmPreset(1,0);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":1");
			handled = true;
			break;
		case R.id.preset2:
			setAlarmPreset(1,1);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":2");
			handled = true;
			break;
		case R.id.preset3:
			setAlarmPreset(1,2);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":3");
			handled = true;
			break;
		case R.id.preset4:
			setAlarmPreset(1,3);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":4");
			handled = true;
			break;
		case R.id.preset5:
			setAlarmPreset(1,4);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":5");
			handled = true;
			break;
		case R.id.preset6:
			setAlarmPreset(1,5);
			T.showShort(
					mContext,
					getResources().getString(
							R.string.g_set_preset_success) + ":6");
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	/**
	 * With reconnect at 0, a retryable reject that arrives after the screen loses focus finishes
	 * the activity instead of dialling again.
	 */
	public void onPause() {
		super.onPause();
		reconnect = 0;
	}
	
	/**
	 * Ends the P2P session, stops any recording in progress, and unregisters the receiver only if
	 * regFilter ran.
	 */
	public void onDestroy() {
		super.onDestroy();
	    P2PHandler.getInstance().finish();
	    stopRecord();
		if(isRegFilter){
			isRegFilter = false;
			unregisterReceiver(mReceiver);
		}
	}

	public int getActivityInfo_2() {
		return 0;
	}

	public void vSendRendNotify(int MsgType, int MsgAction) {
		
	}

	protected void onGoBack() {
	}

	protected void onGoFront() {
	}

	/**
	 * prePoint is not read; only the success flag picks the toast.
	 */
	protected void onCaptureScreenResult(boolean isSuccess, int prePoint) {
		if(isSuccess){
			T.showShort(mContext, R.string.g_capture_success);
		}else{
			T.showShort(mContext, R.string.g_capture_failed);
		}
	}
	
	protected void onExit() {
		
	}

	protected void onVideoPTS(long VideoPTS) {

	}
	
  /**
   * When a recording is already running, it returns true without starting another. Otherwise it
   * creates the folder if missing and names the file contactId_millis.mp4; contact 123 at 1000 ms
   * gives 123_1000.mp4. The flag it returns is the start result callers rely on.
   */
  public boolean startRecord(String cacheFilePath) {
		if (!isRecording) {
			File file = new File(cacheFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			String pathName = file.getPath()
					+ File.separator
					+ mContact.contactId
					+ "_"
					+ System.currentTimeMillis() + ".mp4";
			if (P2PHandler.getInstance().starRecoding(pathName)) {
				isRecording = true;
			} else {
				isRecording = false;
			}
		}
		return isRecording;
	}

  /**
   * Does nothing when no recording is running. The flag is cleared before stopping, so a repeated
   * call does nothing. A return of 0 from stopRecoding shows one toast and any other value shows
   * another.
   */
  public void stopRecord() {
		if (isRecording) {
			isRecording = false;
			if (P2PHandler.getInstance().stopRecoding() == 0) {
				Toast.makeText(mContext, " 录像不正常",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, " 停止录像",
						Toast.LENGTH_SHORT).show();
			}
			
		}
	}
}
