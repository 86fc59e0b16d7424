/*
 * Shows a connecting animation: a centered icon surrounded by concentric rings that light up one
 * more at a time. A worker thread started in the constructor advances index every 200 ms, wraps
 * it, and posts invalidate to the main thread. onDraw colors every ring whose position is at or
 * below index. onDetachedFromWindow clears isRun, which ends the worker loop after its current
 * sleep.
 */
package com.lannomex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lannomex.R;
import com.lannomex.utils.Utils;

public class WifiView extends RelativeLayout {
    /**
     * Icon size and stroke width are in dp and converted with Utils.dp2px.
     */
    static final int iconSize = 60;
    static final int strokeWidth = 2;
    static final int lineCount = 8;
    Bitmap iconBitmap;
    Paint mPaint;

    /**
     * Read by onDraw and written by the worker thread; -1 means no ring is lit.
     */
    int index = -1;
    /**
     * Volatile so the worker loop sees the flag cleared on the UI thread.
     */
    volatile boolean isRun;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mThread = new Thread() {
        @Override
        public void run() {
            while (isRun) {
                index++;
                // The index cycles from 0 to 7 and then back to -1; since onDraw draws seven
                // rings, the values 6 and 7 both light all of them.
                if (index >= lineCount) {
                    index = -1;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
                try {
                    // An interrupt is only printed, and the loop continues while isRun holds.
                    sleep(200);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }
    };

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroups skip onDraw by default, and this call enables it.
        setWillNotDraw(false);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi_connecting);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(Utils.dp2px(getContext(), strokeWidth));

        isRun = true;
        mThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isRun = false;
    }

    boolean isInitScale;
    @Override
    public void onDraw(Canvas canvas) {
        int iconSizePx = Utils.dp2px(getContext(), iconSize);
        // The whole bitmap is scaled into a centered square of iconSizePx.
        canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
                new Rect((getWidth() - iconSizePx)/2, (getHeight()-iconSizePx)/2, (getWidth() - iconSizePx)/2 + iconSizePx, (getHeight()-iconSizePx)/2 + iconSizePx), null);
        int size = getWidth() < getHeight() ? getWidth() : getHeight();
        // Ring spacing, e.g. a 500 px view with a 180 px icon gives (500-180)/8 = 40; ring i then
        // has radius ((i+1)*40+180)/2, so 110 for i=0 and 230 for i=6, inside the 250 px
        // half-size.
        int line = (size - iconSizePx) / lineCount;
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < lineCount - 1; i++) {
            if (i <= index) {
                mPaint.setColor(0xFF1FD3FF);
            } else {
                mPaint.setColor(0xFFCCCCCC);
            }
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, ((i + 1) * line + iconSizePx) / 2, mPaint);
        }
    }
}
