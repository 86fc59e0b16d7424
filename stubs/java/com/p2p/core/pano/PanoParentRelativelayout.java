/*
 * Stand-in for the camera SDK's panorama parent layout (no native SDK is available): a
 * RelativeLayout that reports single taps to its listener.
 */
package com.p2p.core.pano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PanoParentRelativelayout extends RelativeLayout {

    public interface PanoParentRelativeListner {
        void onSingleTapUp(View holder, MotionEvent event);

        void onLinkViewStateChange(boolean isVisibale);
    }

    private PanoParentRelativeListner listener;
    private final GestureDetector detector;

    public PanoParentRelativelayout(Context context) {
        this(context, null);
    }

    public PanoParentRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTapUp(PanoParentRelativelayout.this, e);
                }
                return true;
            }
        });
    }

    public void setPanoParentRelativeListner(PanoParentRelativeListner l) {
        listener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
