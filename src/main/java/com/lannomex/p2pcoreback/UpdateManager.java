/*
 * Streams one shared download URL, set earlier by the version check, into a file under the app's
 * private files and reports to a Handler as it goes. setDownloadUrl must be called before
 * downloadApk. cancelDown, called from another thread, stops the copy loop before its next chunk;
 * the partial file is then deleted, and message 18 is not sent.
 */
package com.lannomex.p2pcoreback;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannomex.global.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newer app the version check found: what=17 progress (arg1 %), 18 done,
 * 19 failed.
 */
public class UpdateManager {
    /**
     * Created eagerly, so getInstance needs no locking, and every caller shares the same URL and
     * cancel flag.
     */
    private static UpdateManager manager = new UpdateManager();
    private String downloadUrl;
    private boolean isCancel;

    public static UpdateManager getInstance() {
        return manager;
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    /**
     * Downloads into folder/fileName under the app's own files; runs on the calling thread.
     */
    public void downloadApk(Handler handler, String folder, String fileName) {
        // Reset on each start so that a cancel from an earlier download does not stop this one at
        // once.
        isCancel = false;
        File dir = new File(App.application.getFilesDir(), folder);
        File file = new File(dir, fileName);
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int count = 0;
            // The loop ends on cancel, or when read returns -1 at the end of the stream.
            for (int n; !isCancel && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                count += n;
                // Long arithmetic keeps count*100 from overflowing an int on large files:
                // 5,000,000 of 20,000,000 bytes gives 25. An unknown length (-1) reports 0 the
                // whole way.
                handler.sendMessage(Message.obtain(handler, 17, length > 0 ? (int) (count * 100L / length) : 0, 0));
            }
            out.close();
            in.close();
            if (isCancel) {
                file.delete();
            } else {
                handler.sendEmptyMessage(18);
            }
        } catch (Exception e) {
            Log.e("UpdateManager", "download failed: " + e);
            file.delete();
            handler.sendEmptyMessage(19);
        }
    }

    public void cancelDown() {
        isCancel = true;
    }
}
