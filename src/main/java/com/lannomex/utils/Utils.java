package com.lannomex.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Small helpers: sizes, files, the phone's Wi-Fi and the AP-mode Wi-Fi packet.
 */
public class Utils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without quotes; null when it is on none.
     */
    public static String getCurrentWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (!wifiManager.isWifiEnabled() || info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * A device password counts as easy when it is shorter than 6 characters or only digits.
     */
    public static boolean isEasyPassword(String pwd) {
        return pwd == null || pwd.length() < 6 || pwd.matches("[0-9]+");
    }

    /**
     * The gateway of the phone's Wi-Fi (in AP mode: the device), dotted.
     */
    public static String getAPDeviceIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getDhcpInfo().gateway;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The AP-mode command that gives a device the Wi-Fi to join.
     */
    public static byte[] getApSendWifi(String deviceId, String ssid, String pwd, int type) {
        return ("LANNOMEX_SETWIFI\n" + deviceId + "\n" + ssid + "\n" + pwd + "\n" + type).getBytes(Charset.forName("UTF-8"));
    }
}
