/*
 * Stand-in for the camera P2P SDK (no native SDK and no P2P network are available). It talks to
 * the simulated cameras of SimCamera (stubs/devices.properties) and answers through the IP2P and
 * ISetting objects given to p2pInit, from its worker thread:
 * - call: an online camera with the right password accepts (vAccept, vConnectReady, the viewer
 *   count and the frame size of the video mode); a wrong password is rejected with reason 0, an
 *   offline or unknown camera with 6.
 * - settings: 9997 and the answer for the right password, 9999 for a wrong one, 9998 (after a
 *   second, as a network timeout) for an offline or unknown camera; what is set is remembered
 *   per camera.
 * - getFriendStatus: the online state and sub type of each id.
 * - alarms: a camera arming or disarming in a call (sendCtlCmd) raises IP2P.vAllarming with its id.
 * Devices are addressed by id or by IP flag; answers carry the id as it was given.
 */
package com.p2p.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class P2PHandler {

    /** The running call. */
    static class Session {
        final SimCamera camera;
        final String contactId;
        volatile int width;
        volatile int height;

        Session(SimCamera camera, String contactId, int mode) {
            this.camera = camera;
            this.contactId = contactId;
            setMode(mode);
        }

        /** Call modes 0 LD, 2 SD, 1 HD. */
        void setMode(int mode) {
            width = mode == 0 ? 320 : mode == 1 ? 1280 : 640;
            height = width * 9 / 16;
        }
    }

    private static final P2PHandler INSTANCE = new P2PHandler();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "P2P worker");
        t.setDaemon(true);
        return t;
    });
    private volatile P2PInterface.IP2P p2p;
    private volatile P2PInterface.ISetting setting;
    volatile Session session;
    private volatile boolean recvAVData;
    Context app;

    public static P2PHandler getInstance() {
        return INSTANCE;
    }

    public void p2pInit(Context context, P2PInterface.IP2P p2pListener, P2PInterface.ISetting settingListener) {
        p2p = p2pListener;
        setting = settingListener;
        // A new start has no call running, nor its stream.
        worker.execute(this::endCall);
        // The cameras keep their state while the app runs (screens and sign-ins call p2pInit again);
        // a new app (a new Application) finds them as the devices file describes them.
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            SimCamera.load();
        }
    }

    /** Signs the account in to the P2P network; the simulated one takes every account. */
    public boolean p2pConnect(String threeNumber, int rCode1, int rCode2) {
        return true;
    }

    public void p2pDisconnect() {
        finish();
    }

    public void call(String threeNumber, String password, boolean isOutCall, int callType, String callId,
                     String ipFlag, String pushMessage, int videoMode, String contactId) {
        call(threeNumber, password, isOutCall, callType, callId, ipFlag, pushMessage, videoMode, contactId, 0, 0, 0, 0);
    }

    public void call(final String threeNumber, final String password, final boolean isOutCall, final int callType,
                     final String callId, final String ipFlag, String pushMessage, final int videoMode,
                     final String contactId, int subType, int arg1, int arg2, int arg3) {
        worker.execute(() -> {
            endCall();
            p2p.vCalling(isOutCall, threeNumber, callType);
            SimCamera c = SimCamera.find(ipFlag);
            if (c == null) {
                c = SimCamera.find(callId);
            }
            if (c == null || !c.online) {
                p2p.vReject(callId, 6, 0, 0);
            } else if (!c.password.equals(password)) {
                p2p.vReject(callId, 0, 0, 0);
            } else {
                Session s = new Session(c, contactId, videoMode);
                int viewers;
                synchronized (c) {
                    viewers = ++c.viewers;
                }
                session = s;
                p2p.vAccept(7, 1);
                p2p.vConnectReady();
                p2p.vRetPlayNumber(viewers, new int[viewers]);
                p2p.vRetPlaySize(s.width, s.height);
            }
        });
    }

    private void endCall() {
        Session s = session;
        session = null;
        MediaPlayer.getInstance().stopRecoder();
        MediaPlayer.getInstance().stop();
        if (s != null) {
            synchronized (s.camera) {
                s.camera.viewers--;
            }
        }
    }

    /** Hangs up the running call. */
    public void reject() {
        worker.execute(this::endCall);
    }

    /** Ends the monitor session (the call and its stream). */
    public void finish() {
        worker.execute(this::endCall);
    }

    /** Opens the call's sound; the simulated cameras send none. */
    public void openAudioAndStartPlaying(int mode) {
    }

    public void openAudioAndStartPlaying(int mode, int type) {
        openAudioAndStartPlaying(mode);
    }

    /** Whether the stream's frames are also handed to IP2P.vRecvAudioVideoData. */
    public void setRecvAVDataEnable(boolean enable) {
        recvAVData = enable;
    }

    void onFrame(Bitmap frame, long pts) {
        if (recvAVData && p2p != null) {
            byte[] v = MediaPlayer.jpeg(frame);
            p2p.vRecvAudioVideoData(new byte[0], 0, 0, pts, v, v.length, pts);
        }
    }

    public boolean starRecoding(String path) {
        MediaPlayer.getInstance().setAVFilePath(path);
        return MediaPlayer.getInstance().startRecoder() == 1;
    }

    /** 1 when a recording was written, 0 otherwise. */
    public int stopRecoding() {
        return MediaPlayer.getInstance().stopRecoder();
    }

    /** Video mode of the running call: 5 SD, 6 LD, 7 HD. */
    public void setVideoMode(final int mode) {
        worker.execute(() -> {
            Session s = session;
            if (s != null) {
                s.setMode(mode == 6 ? 0 : mode == 7 ? 1 : 2);
                p2p.vRetPlaySize(s.width, s.height);
            }
        });
    }

    void turn(int direction) {
        Session s = session;
        if (s != null) {
            SimCamera c = s.camera;
            if (direction == 0 || direction == 1) {
                c.pan += direction == 0 ? 1 : -1;
            } else {
                c.tilt += direction == 2 ? 1 : -1;
            }
        }
    }

    /**
     * Control command to the camera in the call; command 2 is defence, option 0 arms, 1 disarms.
     * The camera reports each change of its defence as an alarm: type 8 armed, 9 disarmed.
     */
    public void sendCtlCmd(final int cmd, final int option) {
        worker.execute(() -> {
            Session s = session;
            int defence = option == 0 ? 1 : 0;
            if (s != null && cmd == 2 && s.camera.defence != defence) {
                s.camera.defence = defence;
                p2p.vAllarming(s.camera.id, defence == 1 ? 8 : 9, false, -1, -1, false);
            }
        });
    }

    private static final BiConsumer<String, Integer> NO_ACK = (id, result) -> { };

    // Settings: each asks the camera with the device password; ack gets 9997 / 9998 / 9999.
    private void ask(final String id, final String password, final BiConsumer<String, Integer> ack,
                     final Consumer<SimCamera> answer) {
        final SimCamera c = SimCamera.find(id);
        if (c == null || !c.online) {
            worker.schedule(() -> ack.accept(id, 9998), 1, TimeUnit.SECONDS);
        } else {
            worker.execute(() -> {
                if (!c.password.equals(password)) {
                    ack.accept(id, 9999);
                } else {
                    ack.accept(id, 9997);
                    if (answer != null) {
                        answer.accept(c);
                    }
                }
            });
        }
    }

    public void checkPassword(String id, String password) {
        ask(id, password, setting::ACK_vRetCheckPassword, null);
    }

    public void getNpcSettings(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetNpcSettings, c -> {
            setting.vRetGetRemoteDefenceResult(id, c.defence);
            setting.vRetGetImageReverseResult(id, c.imageReverse);
            setting.vRetGetNetTypeResult(id, 1);
            setting.vRetGetVideoFormatResult(id, c.videoFormat);
            setting.vRetGetRecordTypeResult(id, c.recordType);
            setting.vRetGetMotionResult(id, c.motion);
            setting.vRetGetBuzzerResult(id, c.buzzer);
            setting.vRetGetAlarmEmailResult(id, c.alarmEmail);
        });
    }

    public void getDefenceStates(final String id, String password) {
        ask(id, password, NO_ACK, c -> setting.vRetGetRemoteDefenceResult(id, c.defence));
    }

    public void getDeviceVersion(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetDeviceVersion,
                c -> setting.vRetGetDeviceVersion(id, 1, c.firmware != null ? c.firmware : "13.1.2.20", 1, 3, 20));
    }

    public void getFocusZoom(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetFocusZoom, c -> setting.vRetGetFocusZoom(id, c.zoom));
    }

    public void setFocusZoom(final String id, String password, final int value) {
        ask(id, password, NO_ACK, c -> {
            c.zoom = value;
            setting.vRetSetFocusZoom(id, value);
        });
    }

    public void getInfraredLamp(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetInfraredLamp, c -> setting.vRetGetInfraredLamp(id, c.lamp));
    }

    public void setInfraredLamp(final String id, String password, final int state) {
        ask(id, password, setting::ACK_vRetSetInfraredLamp, c -> {
            c.lamp = state;
            setting.vRetSetInfraredLamp(id, state);
        });
    }

    public void setImageReverse(final String id, String password, final int type) {
        ask(id, password, NO_ACK, c -> {
            c.imageReverse = type;
            setting.vRetGetImageReverseResult(id, type);
        });
    }

    /** A text command (zoom, focus, switches); the camera keeps the last one. */
    public void sendCustomCmd(String id, String password, final String cmd) {
        ask(id, password, NO_ACK, c -> c.customCmd = cmd);
    }

    /** info: 'W', 0, operation (1 store, 0 go to), preset index. */
    public void sMesgSetAlarmPresetMotorPos(String id, String password, final byte[] info) {
        ask(id, password, setting::ACK_vRetSetAlarmPresetMotorPos, c -> {
            int i = info[3];
            if (info[2] == 1) {
                c.presets[i] = c.pan << 16 | (c.tilt & 0xffff);
            } else {
                c.pan = c.presets[i] >> 16;
                c.tilt = (short) c.presets[i];
            }
        });
    }

    public void setWifi(final String id, String password, final int type, final String ssid, final String wifiPassword) {
        ask(id, password, setting::ACK_vRetSetWifi, c -> {
            // A WPA passphrase has 8 to 63 characters: another is refused (20), the Wi-Fi stays.
            if (type != 0 && (wifiPassword.length() < 8 || wifiPassword.length() > 63)) {
                setting.vRetSetWifi(id, 20);
                return;
            }
            c.wifiType = type;
            c.wifiSsid = ssid;
            c.wifiPassword = wifiPassword;
            setting.vRetSetWifi(id, 0);
        });
    }

    public void getWifiList(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetWifiList, c -> {
            java.util.List<String> l = c.wifiList();
            int n = l.size();
            int[] types = new int[n];
            int[] strength = new int[n];
            for (int i = 0; i < n; i++) {
                types[i] = 2;
                strength[i] = 4 - i % 4;
            }
            setting.vRetGetWifiList(id, c.wifiSsid.isEmpty() ? -1 : 0, n, types, strength, l.toArray(new String[0]));
        });
    }

    public void setDevicePassword(String id, String password, final String newPassword) {
        ask(id, password, setting::ACK_vRetSetDevicePassword, c -> c.password = newPassword);
    }

    /** The camera records continuously, one file an hour: those of the last day, newest first. */
    public void getRecordFiles(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetRecordFiles, c -> {
            String[] names = new String[24];
            long hour = System.currentTimeMillis() / 3600000 * 3600000;
            for (int i = 0; i < names.length; i++) {
                names[i] = String.format("disc1/%tF_%<tH-00-00_S.av", hour - (i + 1) * 3600000L);
            }
            setting.vRetGetRecordFiles(id, names);
        });
    }

    private java.util.concurrent.ScheduledFuture<?> playback;

    /** Plays a recording back: state 1, its position (0..3600 s) each second, state 0 at its end. */
    public void playbackStart(String id, String password, String file) {
        ask(id, password, NO_ACK, c -> {
            stopPlayback();
            final int[] position = {0};
            p2p.vRetPlayBackStatus(1);
            playback = worker.scheduleAtFixedRate(() -> {
                p2p.vRetPlayBackPos(3600, ++position[0]);
                if (position[0] == 3600) {
                    stopPlayback();
                }
            }, 1, 1, TimeUnit.SECONDS);
        });
    }

    public void playbackStop() {
        worker.execute(this::stopPlayback);
    }

    private void stopPlayback() {
        if (playback != null) {
            playback.cancel(false);
            playback = null;
            p2p.vRetPlayBackStatus(0);
        }
    }

    // Device sub-settings: each set is remembered by the camera and answered with the new value.

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public void getDeviceTime(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetDeviceTime, c -> setting.vRetGetDeviceTimeResult(id,
                new java.text.SimpleDateFormat(TIME_FORMAT).format(System.currentTimeMillis() + c.clockOffset)));
    }

    /** time: "yyyy-MM-dd HH:mm", the camera's clock from now on. */
    public void setDeviceTime(final String id, String password, final String time) {
        ask(id, password, setting::ACK_vRetSetDeviceTime, c -> {
            try {
                c.clockOffset = new java.text.SimpleDateFormat(TIME_FORMAT).parse(time).getTime()
                        - System.currentTimeMillis();
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e);
            }
            setting.vRetGetDeviceTimeResult(id, time);
        });
    }

    public void setVideoFormat(final String id, String password, final int type) {
        ask(id, password, setting::ACK_vRetSetVideoFormat, c -> {
            c.videoFormat = type;
            setting.vRetGetVideoFormatResult(id, type);
        });
    }

    public void setRecordType(final String id, String password, final int type) {
        ask(id, password, setting::ACK_vRetSetRecordType, c -> {
            c.recordType = type;
            setting.vRetGetRecordTypeResult(id, type);
        });
    }

    public void setMotion(final String id, String password, final int state) {
        ask(id, password, setting::ACK_vRetSetMotion, c -> {
            c.motion = state;
            setting.vRetGetMotionResult(id, state);
        });
    }

    public void setBuzzer(final String id, String password, final int state) {
        ask(id, password, setting::ACK_vRetSetBuzzer, c -> {
            c.buzzer = state;
            setting.vRetGetBuzzerResult(id, state);
        });
    }

    public void setAlarmEmail(final String id, String password, final String email) {
        ask(id, password, setting::ACK_vRetSetAlarmEmail, c -> {
            c.alarmEmail = email;
            setting.vRetGetAlarmEmailResult(id, email);
        });
    }

    public void getDefenceAreaState(final String id, String password) {
        ask(id, password, setting::ACK_vRetGetDefenceArea,
                c -> setting.vRetGetDefenceAreaResult(id, c.defenceAreas.clone()));
    }

    /** Pairs the next sensor that reports into the group (0-7); a group holds 8 sensors at most. */
    public void learnDefenceArea(final String id, String password, final int group) {
        ask(id, password, setting::ACK_vRetSetDefenceArea, c -> {
            c.defenceAreas[group] = Math.min(8, c.defenceAreas[group] + 1);
            setting.vRetGetDefenceAreaResult(id, c.defenceAreas.clone());
        });
    }

    /** Unpairs all sensors of the group. */
    public void clearDefenceArea(final String id, String password, final int group) {
        ask(id, password, setting::ACK_vRetSetDefenceArea, c -> {
            c.defenceAreas[group] = 0;
            setting.vRetGetDefenceAreaResult(id, c.defenceAreas.clone());
        });
    }

    private java.util.concurrent.ScheduledFuture<?> update;

    public void checkDeviceUpdate(final String id, String password) {
        ask(id, password, setting::ACK_vRetCheckDeviceUpdate, c -> {
            if (c.firmware == null) {
                setting.vRetDeviceNotSupport(id);
            } else {
                setting.vRetCheckDeviceUpdate(id, c.firmware.equals(SimCamera.latestFirmware) ? 0 : 1,
                        c.firmware, SimCamera.latestFirmware);
            }
        });
    }

    /** Downloads the newest firmware, 10% each 100 ms, then runs it. */
    public void doDeviceUpdate(final String id, String password) {
        ask(id, password, setting::ACK_vRetDoDeviceUpdate, c -> {
            if (c.firmware == null) {
                setting.vRetDeviceNotSupport(id);
                return;
            }
            stopUpdate();
            final int[] progress = {0};
            update = worker.scheduleAtFixedRate(() -> {
                progress[0] += 10;
                if (progress[0] < 100) {
                    setting.vRetDoDeviceUpdate(id, 1, progress[0]);
                } else {
                    stopUpdate();
                    c.firmware = SimCamera.latestFirmware;
                    setting.vRetDoDeviceUpdate(id, 0, 100);
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        });
    }

    public void cancelDeviceUpdate(final String id, String password) {
        ask(id, password, setting::ACK_vRetCancelDeviceUpdate, c -> {
            stopUpdate();
            setting.vRetCancelDeviceUpdate(id, 0);
        });
    }

    private void stopUpdate() {
        if (update != null) {
            update.cancel(false);
            update = null;
        }
    }

    /** Online state (1/0) and sub type of each id, through ISetting.vRetGetFriendStatus. */
    public void getFriendStatus(final String[] ids) {
        worker.execute(() -> {
            int[] status = new int[ids.length];
            int[] types = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                SimCamera c = SimCamera.find(ids[i]);
                status[i] = c != null && c.online ? 1 : 0;
                types[i] = c == null ? 0 : c.subType;
            }
            setting.vRetGetFriendStatus(ids.length, ids, status, types);
        });
    }

    /** Reversible: text XOR the MD5 of the user id, as upper-case hex. */
    public String HTTPEncrypt(String userId, String text, int len) {
        byte[] b = xor(userId, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    public String HTTPDecrypt(String userId, String text, int len) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(xor(userId, b), StandardCharsets.UTF_8);
    }

    private static byte[] xor(String userId, byte[] b) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(userId.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[b.length];
            for (int i = 0; i < b.length; i++) {
                out[i] = (byte) (b[i] ^ key[i % key.length]);
            }
            return out;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
