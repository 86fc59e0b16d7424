/*
 * Stand-in for the panorama renderer's player (no native renderer is available): a plain
 * placeholder view showing the stream frame and the current show mode, no 3D rendering.
 */
package com.GwellPano;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.InputEvent;
import android.view.View;

import com.p2p.core.pano.PanoManager;

public class PanoPlayer {
    private final PanoView view;
    private boolean paused;

    public PanoPlayer(Activity activity) {
        view = new PanoView(activity);
        PanoSDK.player = this;
    }

    public View getView() {
        return view;
    }

    void show(Bitmap frame) {
        if (!paused) {
            view.frame = frame;
            view.postInvalidate();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        if (PanoSDK.player == this) {
            PanoSDK.player = null;
        }
    }

    public void lowMemory() {
        view.frame = null;
    }

    public void configurationChanged(Configuration config) {
        view.requestLayout();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** Input is not used by the placeholder renderer. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    private static class PanoView extends View {
        volatile Bitmap frame;
        private final Paint paint = new Paint();

        PanoView(Activity a) {
            super(a);
            paint.setColor(Color.WHITE);
            paint.setTextSize(32);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap b = frame;
            canvas.drawColor(Color.BLACK);
            if (b != null) {
                canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
            // below the screen's viewer count (top left)
            canvas.drawText(PanoManager.getInstance().describe(), 16, 64 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
