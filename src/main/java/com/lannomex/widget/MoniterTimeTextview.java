package com.lannomex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows how long the stream has been playing, from the PTS (milliseconds) of its latest frame,
 * as hours:minutes:seconds.
 */
public class MoniterTimeTextview extends TextView {

    public MoniterTimeTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long pts) {
        long seconds = pts / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }
}
