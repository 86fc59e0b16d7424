/*
 * Runs a live view of a panoramic camera over the P2P link from the com.p2p.core library. It also
 * gives controls for view shape, sound, snapshots, local recording, arming and device settings.
 * The base class handles rendering and calls back here for the parent view, the video container,
 * the call request and timestamps. Call progress arrives as app broadcasts that the receiver
 * handles: reject, ready, accept, viewer count, arming state and settings replies. Every exit path
 * (hang-up, back, home, settings, destroy) goes through reject(), which unregisters the receiver,
 * stops recording and ends the P2P session.
 */
package com.lannomex;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoManager;
import com.p2p.core.pano.PanoParentRelativelayout;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.db.SPManager;
import com.lannomex.db.SubTypeHelper;
import com.lannomex.device.settings.DeviceSettingActivity;
import com.lannomex.global.App;
import com.lannomex.p2p.FList;
import com.lannomex.utils.T;
import com.lannomex.widget.FlickeringView;
import com.lannomex.widget.MoniterTimeTextview;

import java.io.File;

/**
 * Besides its own buttons, the activity implements the click listener for the shape tiles, the
 * toolbar and the hang-up text, all routed through onClick.
 */
public class PanoramaActivity extends BasePanoActivity implements View.OnClickListener {
    private static final String TAG = "PanoramaActivity";
    /**
     * Set to this in onCreate before regFilter(), which registers the receiver through it.
     */
    Context mContext;
    /**
     * Passed in the launching intent under "contact"; every P2P call, file name and settings
     * lookup reads its id and password.
     */
    Contact mContact;
    RelativeLayout rlP2pview;
    private PanoParentRelativelayout rlParent;
    TextView hungup;
    ProgressBar progressBar;
    TextView text_number;
    MoniterTimeTextview timeView;
    //底部布局
    LinearLayout layout_bottom;
    //模式选择
    LinearLayout layout_shape_type;
    RelativeLayout shape_1, shape_2;
    RelativeLayout shape_3, shape_4;
    //底部工具：镜头、静音按钮、截屏、布防、设置、录像
    ImageButton changeShape, close_voice, screenshot, change_defence_state, button_setting, button_say;
    RelativeLayout layout_record;
    LinearLayout layout_defence, layout_setting;
    FlickeringView flickeringView;


    /**
     * Set only after registration and cleared on the first reject(), so repeated exits unregister
     * the receiver just once.
     */
    boolean isRegFilter;
    //是否开启静音
    boolean isCloseVoice;
    //处于录像中的状态
    boolean isRecording;
    //处于布防的状态
    boolean isDefenceOn;

    AudioManager mAudioManager = null;
    /**
     * Stream volume read once in onCreate and written back when sound is turned on again.
     */
    int mCurrentVolume;
    int mMaxVolume;

    //主线程的handler
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last reject broadcast that was handled, used to drop repeats that arrive within
     * one second.
     */
    long lastRejectTime = 0L;
    /**
     * Redial budget for rejects with codes 1, 10 or 13: three retries, then the screen closes.
     */
    int reconnect = 3;
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //P2P拒绝接听
            if (intent.getAction().equals("com.lannomex.P2P_REJECT")) {
                final String rejectReason = intent.getStringExtra("reason");
                int code = intent.getIntExtra("code", -1);

                long nowTime = System.currentTimeMillis();
                // A second reject within 1000 ms of the last handled one is ignored, so a burst of
                // rejects uses up only one retry. For example, rejects at 0 ms and 400 ms run the
                // handler once.
                if (nowTime - lastRejectTime < 1000) {
                    return;
                }
                lastRejectTime = nowTime;

                // Only these codes are retried; any other code shows the reason and closes after
                // 1.5 s.
                if (code == 1 || code == 10 || code == 13) {
                    if (reconnect > 0) {
                        reconnect--;
                        // The redial uses the monitor mode saved for this contact, read on the
                        // receiving thread before the call thread starts.
                        final int mode = SPManager.getInstance().getMonitorMode(App.application, mContact.contactId);
                        // The call runs on a new thread so the blocking request stays off the main
                        // thread that delivers broadcasts.
                        new Thread() {
                            @Override
                            public void run() {
                                P2PHandler.getInstance().call(AccountPersist.threeNum, mContact.contactPassword, true, 1,
                                        mContact.contactId, mContact.getVisitorID(), "", mode, mContact.contactId, 0, 0, 0, 0);
                            }
                        }.start();
                        Log.e("my", "reconnect " + mContact.contactId);
                    } else {
                        // With the budget at zero, the reason is shown and the activity closes one
                        // second later on the main-thread handler.
                        mHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        T.showShort(mContext, rejectReason);
                                        finish();
                                    }
                                },
                                1000
                        );
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(mContext, rejectReason);
                            finish();
                        }
                    }, 1500);
                }


            }
            //P2P接通
            else if (intent.getAction().equals("com.lannomex.P2P_READY")) {
                // Once the link is ready, playback starts, the viewer count replaces the spinner,
                // and the device settings are requested. The view also resets to the sphere mode,
                // which matches the shape_1 tile.
                starPlay();
                text_number.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
                setShowMode("PM_NAVSPHERE");
            }
            //P2P通话
            else if (intent.getAction().equals("com.lannomex.P2P_ACCEPT")) {
                //打开音频采集
                P2PHandler.getInstance().openAudioAndStartPlaying(1, 1);

            }
            //监控人数变化
            else if (intent.getAction().equals("com.lannomex.P2P_MONITOR_NUMBER_CHANGE")) {
                int number = intent.getIntExtra("number", -1);
                // A missing "number" extra gives -1 and leaves the label unchanged.
                if (number != -1) {
                    text_number.setText(mContext.getResources().getString(R.string.g_monitor_number) + number);
                }
            }
            //获取远程布防
            else if (intent.getAction().equals("com.lannomex.RET_GET_REMOTE_DEFENCE")) {
                int state = intent.getIntExtra("state", -1);
                // Any state other than 1, including a missing extra, counts as disarmed, and the
                // flag and icon are set to match.
                if (state == 1) {
                    isDefenceOn = true;
                    change_defence_state.setImageResource(R.drawable.ic_defence_on);
                } else {
                    isDefenceOn = false;
                    change_defence_state.setImageResource(R.drawable.ic_defence_off);
                }
            }
            //SACK_RET_GET_NPC_SETTINGS
            else if (intent.getAction().equals("com.lannomex.SACK_RET_GET_NPC_SETTINGS")) {
                int result = intent.getIntExtra("result", -1);
                String contactId = intent.getStringExtra("contactId");

                // The reply may name the device by its id or by the IP flag from FList, so both
                // forms are checked before the reply is used.
                String ipFlag = String.valueOf(FList.getInstance().getIpFlag(mContact.contactId));
                if (contactId == null) {
                    return;
                }
                if (!(contactId.equals(mContact.contactId) || ipFlag.equals(contactId))) {
                    return;
                }

                // 9998 asks for the settings again, and 9997 shows the settings and arming
                // controls. 9996 and any other result leave the screen unchanged.
                if (result != 9996) {
                    if (result == 9998) {
                        P2PHandler.getInstance().getNpcSettings(mContact.getVisitorID(), mContact.contactPassword);
                    } else if (result == 9997) {
                        layout_setting.setVisibility(View.VISIBLE);
                        layout_defence.setVisibility(View.VISIBLE);
                    }
                }
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView() looks up views and before the base class asks
        // for its parent and container.
        setContentView(R.layout.activity_panorama);
        mContext = this;
        mContact = (Contact) getIntent().getSerializableExtra("contact");
        initView();
        regFilter();

        initPanoSDK();
        // 设置全景鱼眼图显示范围
        PanoManager.getInstance().cutShape(1.0f);
        if (mAudioManager == null)
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Current and maximum media volume are read once here; the mute toggle writes the stored
        // current value back.
        this.mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    protected void initView() {
        //底部布局
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        //模式选择
        layout_shape_type = (LinearLayout) findViewById(R.id.layout_shape_type);
        //监控view
        rlP2pview = (RelativeLayout) findViewById(R.id.rl_p2pview);
        hungup = (TextView) findViewById(R.id.hungup);
        hungup.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        text_number = (TextView) findViewById(R.id.text_number);
        timeView = (MoniterTimeTextview) findViewById(R.id.timeView);
        shape_1 = (RelativeLayout) findViewById(R.id.shape_1);
        shape_2 = (RelativeLayout) findViewById(R.id.shape_2);
        shape_3 = (RelativeLayout) findViewById(R.id.shape_3);
        shape_4 = (RelativeLayout) findViewById(R.id.shape_4);
        shape_1.setOnClickListener(this);
        shape_2.setOnClickListener(this);
        shape_3.setOnClickListener(this);
        shape_4.setOnClickListener(this);

        layout_bottom.setOnClickListener(this);
        //默认布局选择置不可见
        layout_bottom.setVisibility(View.GONE);
        layout_shape_type.setVisibility(View.GONE);

        layout_defence = (LinearLayout) findViewById(R.id.layout_defence);
        layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
        layout_record = (RelativeLayout) findViewById(R.id.layout_record);
        changeShape = (ImageButton) findViewById(R.id.changeShape);
        close_voice = (ImageButton) findViewById(R.id.close_voice);
        screenshot = (ImageButton) findViewById(R.id.screenshot);
        change_defence_state = (ImageButton) findViewById(R.id.change_defence_state);
        button_setting = (ImageButton) findViewById(R.id.button_setting);


        changeShape.setOnClickListener(this);
        close_voice.setOnClickListener(this);
        screenshot.setOnClickListener(this);

        change_defence_state.setOnClickListener(this);
        button_setting.setOnClickListener(this);

        flickeringView = (FlickeringView) findViewById(R.id.flickeringView);
        layout_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果处于录像中
                if (isRecording) {
                    //停止录像
                    stopRecord();
                    isRecording = false;
                    flickeringView.stopAnimating();
                    T.showShort(mContext, R.string.local_record_stop);
                } else {
                    //缓存录像路径，开始录像
                    String cacheFilePath = Environment.getExternalStorageDirectory() + "/APCam/record";
                    if (startRecord(cacheFilePath)) {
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

        button_say = (ImageButton) findViewById(R.id.button_say);
        button_say.setVisibility(View.GONE);
        // Push-to-talk: pressing unmutes the outgoing audio, and releasing or cancelling mutes it
        // again.
        button_say.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = true;
                int action = event.getAction();
                switch (action) {
                    // Down and up return true so that the button keeps getting the rest of the
                    // gesture.
                    case MotionEvent.ACTION_DOWN:
                        button_say.setPressed(true);
                        setMute(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        button_say.setPressed(false);
                        setMute(true);
                        break;
                    // Cancel falls through to default on purpose, so it mutes and then returns
                    // false and does not consume the event.
                    case MotionEvent.ACTION_CANCEL:
                        button_say.setPressed(false);
                        setMute(true);
                        // 取消时不消费事件
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    @Override
    public PanoParentRelativelayout initParent() {
        // Given to the base class as the view that receives parent clicks; it arrives back in
        // onParentClick.
        rlParent = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        return rlParent;
    }

    /**
     * 注册广播
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.lannomex.SACK_RET_GET_NPC_SETTINGS");
        filter.addAction("com.lannomex.RET_GET_REMOTE_DEFENCE");   //获取远程布防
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
        //call
        filter.addAction("com.lannomex.P2P_ACCEPT");
        filter.addAction("com.lannomex.P2P_REJECT");
        filter.addAction("com.lannomex.P2P_READY");

        // Context.RECEIVER_NOT_EXPORTED exists from API 33, so older versions use the two-argument
        // overload. With the flag, only broadcasts sent from inside this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        isRegFilter = true;
    }


    @Override
    public void onDestroy() {
        // reject() also calls finish(), and its isRegFilter and isRecording checks make this call
        // harmless after an earlier exit.
        reject();
        super.onDestroy();
    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int prePoint) {
    }

    @Override
    protected void onVideoPTS(final long videoPTS) {
        ((PanoramaActivity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Shows the timestamp of the current video frame in the time label.
                timeView.setTime(videoPTS);
            }
        });
    }

    @Override
    protected void onAvBytesPerSec(int bytesPerSec) {
    }

    @Override
    public int getActivityInfo_2() {
        return 0;
    }

    @Override
    public ViewGroup initRelativeLayout() {
        // Given to the base class as the container for the video view.
        return rlP2pview;
    }

    @Override
    public void callDevice() {
        // First call made for the base class; a redial from the receiver uses the saved monitor
        // mode instead of the fixed 2 here.
        P2PHandler.getInstance().call(AccountPersist.threeNum, mContact.contactPassword, true, 1, mContact.contactId, mContact.getVisitorID(), "", 2, mContact.contactId);
    }

    @Override
    public void onCaptureSreenShot(boolean result, String path) {
        if (result) {
            T.showShort(mContext, R.string.g_capture_success);
        } else {
            T.showShort(mContext, R.string.g_capture_failed);
        }
    }

    @Override
    public int getSubType() {
        // Subtype is looked up per contact id, so the base class can adapt rendering to the device
        // model.
        return SubTypeHelper.getInstance().getSubType(mContext, mContact.contactId);
    }

    @Override
    public void captureHeader() {
        // Saves the frame as the contact's header image, in a folder per account and device id,
        // overwriting the earlier one.
        String path = "/sdcard/screenshot/tempHead/" + AccountPersist.threeNum + "/" + mContact.contactId + ".jpg";
        captureScreenUnity(1, path);
    }

    @Override
    public void onParentClick(View group) {
        // A tap on the panorama toggles the toolbar. Hiding it also hides the shape picker and
        // talk button, and showing it shows the talk button only when permission1 is granted.
        if (layout_bottom.getVisibility() == View.VISIBLE) {
            button_say.setVisibility(View.GONE);
            layout_bottom.setVisibility(View.GONE);
            layout_shape_type.setVisibility(View.GONE);
        } else {
            if (SPManager.getInstance().getPermission1(mContext)) {
                button_say.setVisibility(View.VISIBLE);
            }
            layout_bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onGoBack() {

    }


    @Override
    protected void onGoFront() {
    }

    @Override
    protected void onExit() {
    }

    private void changeUIByOrientation() {
    }

    /**
     * Counts onViewClicked() calls; its remainder modulo 5 picks the next show mode.
     */
    int count = 0;

    public void onViewClicked() {
        // The five modes repeat in order; for example count 7 gives 7 % 5 = 2, which is PM_NAVMIX.
        // A negative count, possible after int overflow, gives a negative remainder and falls into
        // the final branch.
        int position = count % 5;
        Log.e(TAG, "count: " + count + ",position:" + position);
        if (position == 0) {
            this.setShowMode("PM_QUARTER");
        } else if (position == 1) {
            this.setShowMode("PM_2PLANE");
        } else if (position == 2) {
            this.setShowMode("PM_NAVMIX");
        } else if (position == 3) {
            this.setShowMode("PM_CYLINDER");
        } else if (position == 4) {
            this.setShowMode("PM_NAVSPHERE");
        } else {
            this.setShowMode("PM_NAVSPHERE");
        }
        count++;
    }

    @Override
    public void onBackPressed() {
        reject();
        super.onBackPressed();
    }

    @Override
    public void onHomePressed() {
        reject();
        super.onHomePressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down: reject() ends the session and true is returned, so later
        // back handling is not reached. All other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reject();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 释放资源
     */
    private void reject() {
        // The flag guard is needed because reject() can run several times, for example from
        // onKeyDown and then onDestroy. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(mReceiver);
        }
        // Recording stops before the P2P session ends, and the activity closes last.
        stopRecord();
        P2PHandler.getInstance().finish();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_voice:
                // Unmuting restores the talk button only with permission1 and brings back the
                // volume saved in onCreate. A saved 0 is raised to 1 so that the sound can be
                // heard.
                if (isCloseVoice) {
                    if (SPManager.getInstance().getPermission1(mContext)) {
                        button_say.setVisibility(View.VISIBLE);
                    }
                    isCloseVoice = false;
                    close_voice.setImageResource(R.drawable.ptz_microphone_on);
                    if (mCurrentVolume == 0) {
                        mCurrentVolume = 1;
                    }
                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                    }

                } else {
                    // Muting hides the talk button and sets the media volume to 0, and the stored
                    // volume is kept for the next unmute.
                    button_say.setVisibility(View.GONE);
                    isCloseVoice = true;
                    close_voice.setImageResource(R.drawable.ptz_microphone_off1);
                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
                break;
            case R.id.screenshot:
                // Each snapshot gets a unique name from the contact id and the current time in
                // milliseconds; for example, contact 123 at time 1000 gives 123_1000.jpg.
                String path = Environment.getExternalStorageDirectory().getPath() + "/screenshot/"
                        + mContact.contactId + "_" + System.currentTimeMillis() + ".jpg";
                captureScreenUnity(-1, path);
                break;
            case R.id.change_defence_state:
                // The arming flag flips right away, and the icon and lamp setting follow the new
                // state: lamp 0 when disarming and 1 when arming. The flag is not confirmed by the
                // device here; a later RET_GET_REMOTE_DEFENCE broadcast sets it again.
                if (isDefenceOn) {
                    isDefenceOn = !isDefenceOn;
                    P2PHandler.getInstance().sendCtlCmd(2, 1);
                    change_defence_state.setImageResource(R.drawable.ic_defence_off);
                    P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(), mContact.contactPassword, 0);
                } else {
                    isDefenceOn = !isDefenceOn;
                    P2PHandler.getInstance().sendCtlCmd(2, 0);
                    change_defence_state.setImageResource(R.drawable.ic_defence_on);
                    P2PHandler.getInstance().setInfraredLamp(mContact.getVisitorID(), mContact.contactPassword, 1);
                }
                break;
            case R.id.button_setting:
                // Opens settings for the same contact, then reject() closes this session so that
                // the settings screen does not run alongside a live stream.
                Intent deviceSettings = new Intent(mContext, DeviceSettingActivity.class);
                deviceSettings.putExtra("contact", mContact);
                mContext.startActivity(deviceSettings);
                reject();
                break;
            case R.id.hungup:
                reject();
                break;
            case R.id.changeShape:
                // The shape button only toggles the picker; a tile sets the mode, closes the
                // picker and updates the shape button icon.
                if (layout_shape_type.getVisibility() == View.VISIBLE) {
                    layout_shape_type.setVisibility(View.GONE);
                } else {
                    layout_shape_type.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.shape_4:
                this.setShowMode("PM_NAVMIX");
                layout_shape_type.setVisibility(View.GONE);
                changeShape.setImageResource(R.drawable.fish_monitor_normal);
                break;
            case R.id.shape_1:
                this.setShowMode("PM_NAVSPHERE");
                layout_shape_type.setVisibility(View.GONE);
                changeShape.setImageResource(R.drawable.fish_monitor_pan_up);
                break;
            case R.id.shape_2:
                this.setShowMode("PM_CYLINDER");
                layout_shape_type.setVisibility(View.GONE);
                changeShape.setImageResource(R.drawable.fish_monitor_column_up);
                break;
            case R.id.shape_3:
                this.setShowMode("PM_QUARTER");
                layout_shape_type.setVisibility(View.GONE);
                changeShape.setImageResource(R.drawable.fish_monitor_fourscreen_up);
                break;
        }
    }

    /**
     * Returns whether recording is active after the call. When already recording, it does nothing
     * and returns true.
     */
    public boolean startRecord(String cacheFilePath) {
        if (!isRecording) {
            File file = new File(cacheFilePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The file is named from the contact id and the start time in milliseconds; for
            // example, contact 123 at time 1000 gives 123_1000.mp4 in the given folder.
            String pathName = file.getPath() + File.separator + mContact.contactId + "_" + System.currentTimeMillis() + ".mp4";
            // The flag follows the library's result, so a failed start leaves isRecording false
            // and the caller shows the failure message.
            if (P2PHandler.getInstance().starRecoding(pathName)) {
                isRecording = true;
            } else {
                isRecording = false;
            }
        }
        return isRecording;
    }

    public void stopRecord() {
        // Only an active recording is stopped, so reject() and onDestroy can call this without
        // checking first.
        if (isRecording) {
            isRecording = false;
            P2PHandler.getInstance().stopRecoding();
        }
    }

}
