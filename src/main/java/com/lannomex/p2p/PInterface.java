/*
 * Runs one live-view session for a single contact. It starts the call through P2PHandler, binds
 * the native MediaPlayer to a P2PView, records to MP4, takes screenshots, sets mute and panorama
 * mode, and turns flings into pan-tilt commands. The contact must be set before call or
 * startRecord, since both read its fields. A view must be set or reset before readyToStart binds
 * it to the player. Capture results come in on a native callback and reach the OnP2PViewListener
 * as message 800 through a Handler; single taps reach the same listener. isRecording prevents a
 * double start or stop, and isOpenYuntai decides whether flings send commands.
 */
package com.lannomex.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.p2p.core.GestureDetector;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.p2p.core.pano.PanoManager;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.utils.Utils;

import java.io.File;
import java.io.IOException;

public class PInterface implements IPInterface {

    private Context mContext;
    /**
     * Minimum fling distances in dp, converted with Utils.dp2px before comparing: 50 dp across and
     * 25 dp up or down.
     */
    private final int MINX = 50;
    private final int MINY = 25;
    private Contact contact;
    private P2PView p2pView;

    /**
     * Command ids passed to native_p2p_control.
     */
    private static final int USR_CMD_OPTION_PTZ_TURN_LEFT = 0;
    private static final int USR_CMD_OPTION_PTZ_TURN_RIGHT = 1;
    private static final int USR_CMD_OPTION_PTZ_TURN_UP = 2;
    private static final int USR_CMD_OPTION_PTZ_TURN_DOWN = 3;

    boolean isRecording = false;
    boolean isOpenYuntai = true; // 是否可以操作云台

    int mSubType; // 子类型
    /**
     * A Handler built without a Looper binds to the thread that constructs this object, so
     * listener calls run there and not on the capture thread. Returning false also lets the
     * Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 800://截图结果
                    // A result of 1 counts as success; any other value is reported as failure.
                    if (message.arg1 == 1) {
                        if (mOnP2PViewListener != null) {
                            mOnP2PViewListener.onCaptureResult(true);
                        }
                    } else {
                        if (mOnP2PViewListener != null) {
                            mOnP2PViewListener.onCaptureResult(false);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    private class CaptureListener implements MediaPlayer.ICapture {
        Handler mSubHandler;

        public CaptureListener(Handler handler) {
            mSubHandler = handler;
        }

        @Override
        public void vCaptureResult(int result) {
            // The result is posted as a message instead of calling the listener directly, which
            // moves delivery onto the handler's thread.
            Message msg = new Message();
            msg.what = 800;
            msg.arg1 = result;
            mSubHandler.sendMessage(msg);
        }
    }

    public PInterface(Context context) {
        this.mContext = context;
        // Capture results from the shared MediaPlayer singleton go to this instance's handler.
        MediaPlayer.getInstance().setCaptureListener(new CaptureListener(mHandler));
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public P2PView getP2PView() {
        return p2pView;
    }

    public void setP2PView(P2PView p2pView) {
        this.p2pView = p2pView;
        // A view set here gets the same callback and gesture wiring as one made by resetP2PView,
        // with multitouch ignored.
        this.p2pView.setCallBack();
        this.p2pView.setGestureDetector(new GestureDetector(this.mContext, new GestureListener(),
                null, true /* ignoreMultitouch */));
    }


    @Override
    public P2PView resetP2PView() {

        // The old view is taken out of its parent first so it does not stay in the layout; the
        // caller must add the returned view.
        if (p2pView != null) {
            ViewGroup parent = (ViewGroup) p2pView.getParent();
            if (parent != null) {
                parent.removeView(p2pView);
            }
        }
        p2pView = new P2PView(this.mContext);
        p2pView.setCallBack();
        p2pView.setGestureDetector(new GestureDetector(this.mContext, new GestureListener(),
                null, true /* ignoreMultitouch */));
        return p2pView;
    }

    @Override
    public void setMute(boolean isMute) {
        try {
            MediaPlayer.getInstance()._SetMute(isMute);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean startRecord(String folderName) {

        // If recording is already running, this returns true without starting a new file.
        if (!isRecording) {
            File file = new File(folderName);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The file is named contactId_millis.mp4; for example, contact "123" at time 1000
            // gives folder/123_1000.mp4. A null contact throws here.
            MediaPlayer.getInstance().setAVFilePath(
                    file.getPath() + "/" + contact.contactId + "_"
                            + System.currentTimeMillis() + ".mp4");
            // startRecoder returns 1 on success. Only then is AV data reception turned on and the
            // flag set.
            if (MediaPlayer.getInstance().startRecoder() == 1) {
                P2PHandler.getInstance().setRecvAVDataEnable(true);
                isRecording = true;
            } else {
                isRecording = false;
            }
        }
        return isRecording;
    }

    @Override
    public void stopRecord() {
        if (isRecording) {
            // The flag is cleared first, and AV data reception is turned off only after the
            // recorder stops.
            isRecording = false;
            MediaPlayer.getInstance().stopRecoder();
            P2PHandler.getInstance().setRecvAVDataEnable(false);
        }
    }

    /**
     * Frame rate handed to the player's start.
     */
    private static int mVideoFrameRate = 15; // 视频帧率

    @Override
    public void readyToStart() {


        final MediaPlayer mPlayer = MediaPlayer.getInstance();//视频数据解码器
        // The work runs on a new thread. p2pView is read when that thread runs, so a reset or
        // reject before then changes which view gets bound.
        new Thread(new Runnable() {
            public void run() {
                MediaPlayer.nativeInit(mPlayer);
                try {
                    mPlayer.setDisplay(p2pView);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                mPlayer.start(mVideoFrameRate);
                // Live view always starts muted; a caller must call setMute(false) to hear audio.
                setMute(true);//监控时静音
            }
        }).start();
    }

    @Override
    public void initP2PViewSizeOnReady(int width, int height, boolean isPanorama) {

    }

    @Override
    public void call(int viewMode, int subType) {
        // The caller id comes from AccountPersist.threeNum and the callee from the contact's id,
        // password and visitor id, so the contact must be set first.
        P2PHandler.getInstance()
                .call(AccountPersist.threeNum,
                        contact.contactPassword, true, 1,
                        contact.contactId, contact.getVisitorID(), "",
                        viewMode, contact.contactId,
                        subType, 0, 0, 0);

        Log.e("my", "mode:" + viewMode);
    }

    @Override
    public void reject() {
        // Recording stops before the connection is torn down. This is reached from both onPause
        // and screen-off, so it allows a null view. Nulling the view means a later readyToStart
        // needs a new one.
        stopRecord();
        P2PHandler.getInstance().reject();
        if (p2pView != null) {
            ViewGroup parent = (ViewGroup) p2pView.getParent();
            if (parent != null) {
                parent.removeView(p2pView);
            }
            p2pView = null;
        }
    }

    @Override
    public void captureScreen() {
        try {
            MediaPlayer.getInstance()._CaptureScreen();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnP2PViewListener != null) {
                mOnP2PViewListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            try {
                boolean ishorizontal = false;
                // The axis with the larger absolute movement wins, and ties count as vertical. For
                // example, dx -200 px and dy 30 px at density 2 is horizontal; -200 is beyond the
                // 100 px threshold, so the command is TURN_LEFT.
                if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    ishorizontal = true;
                }

                int id = -1;
                float distance = 0F;


                if (ishorizontal) {
                    distance = e2.getX() - e1.getX();
                    if (Math.abs(distance) > Utils.dp2px(mContext, MINX)) {
                        // Positive x, meaning a fling toward the right, gives TURN_RIGHT.
                        if (distance > 0.0F) {

                            id = USR_CMD_OPTION_PTZ_TURN_RIGHT;
                        } else {
                            id = USR_CMD_OPTION_PTZ_TURN_LEFT;
                        }
                    }
                } else {
                    distance = e2.getY() - e1.getY();
                    if (Math.abs(distance) > Utils.dp2px(mContext, MINY)) {
                        // Screen y grows downward, so a downward fling sends TURN_UP and an upward
                        // fling sends TURN_DOWN.
                        if (distance > 0.0F) {
                            id = USR_CMD_OPTION_PTZ_TURN_UP;
                        } else {
                            id = USR_CMD_OPTION_PTZ_TURN_DOWN;
                        }
                    }
                }

                // Flings under the threshold leave id at -1 and send nothing; closeYunTai blocks
                // sending altogether.
                if (id != -1 && isOpenYuntai) {

                    MediaPlayer.getInstance().native_p2p_control(id);
                }

                if (!isPanorama(mSubType)) {

                }

            } catch (Exception e) {

            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Returning false leaves scroll events unconsumed.
            return false;
        }
    }

    OnP2PViewListener mOnP2PViewListener;

    public void setOnP2PViewListener(OnP2PViewListener onP2PViewListener) {
        this.mOnP2PViewListener = onP2PViewListener;
    }

    public void openYunTai() {
        this.isOpenYuntai = true;
    }

    public void closeYunTai() {
        this.isOpenYuntai = false;
    }

    @Override
    public void setSubType(int subType) {
        // Stored for onFling. Subtypes 33 to 36 turn on panorama mode in the player, and any other
        // subtype turns it off.
        mSubType = subType;
        if (isPanorama(subType)) {
            try {
                MediaPlayer.getInstance()._setPanorama(true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                MediaPlayer.getInstance()._setPanorama(false);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPanorama(int subType) {
        if (subType == 34 ||
                subType == 36 ||
                subType == 33 ||
                subType == 35) {
            return true;
        }
        return false;
    }

    @Override
    public void setAutoSlide(boolean isAuto) {
        if (isAuto) {
            PanoManager.getInstance().changeAuto(true);
        } else {
            PanoManager.getInstance().changeAuto(false);
        }
    }

    @Override
    public void setShapeType(int subType, int mode) {
        // Sets the fixed show mode "PM_NAVSPHERE" whatever subType and mode are.
        PanoManager.getInstance().setShowMode("PM_NAVSPHERE");
    }

    public interface OnP2PViewListener {
        public void onSingleTap();

        public void onCaptureResult(boolean isSuccess);
    }
}
