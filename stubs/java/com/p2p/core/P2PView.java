/*
 * Stand-in for the camera SDK's video view (no native SDK is available): a plain view that shows
 * the latest frame MediaPlayer renders from the simulated camera, black until the first one.
 */
package com.p2p.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class P2PView extends View {
    /** Device type and scale of the call, as vAccept reported them. */
    public static int type;
    public static int scale;

    private GestureDetector detector;
    private boolean fullScreen = true;
    private volatile Bitmap frame;

    public P2PView(Context context) {
        super(context);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes this view the one MediaPlayer draws the stream into. */
    public void setCallBack() {
        MediaPlayer.getInstance().view = this;
    }

    public void setGestureDetector(GestureDetector detector) {
        this.detector = detector;
    }

    /** Tells the screen that the view is ready to show the stream. */
    public void sendStartBrod() {
        Intent i = new Intent("com.p2p.core.P2P_WINDOW_READY_TO_START");
        i.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(i);
    }

    /** The frame is drawn to the view's bounds in either orientation. */
    public void setOritation(int orientation) {
    }

    /** Fills the space the layout gives; halfScreen keeps the frame's 16:9 instead. */
    public void fullScreen() {
        fullScreen = true;
        requestLayout();
    }

    void halfScreen() {
        fullScreen = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!fullScreen) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 9 / 16);
        }
    }

    void showFrame(Bitmap bitmap) {
        frame = bitmap;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = frame;
        if (b == null) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
