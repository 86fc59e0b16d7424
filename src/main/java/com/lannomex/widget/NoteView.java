/*
 * Styles itself as a white-on-red oval badge and starts hidden. setCount shows the number, or 99+
 * above 99, and hides the badge again for zero or a negative count.
 */
package com.lannomex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A red badge with a count (unread alarms); hidden while the count is 0.
 */
public class NoteView extends TextView {

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(0xFFE53935);
        setBackgroundDrawable(badge);
        setTextColor(Color.WHITE);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
        } else {
            // For example, 150 shows as 99+ and 7 shows as 7.
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(VISIBLE);
        }
    }
}
