/*
 * A horizontal tab strip whose tabs are TextViews kept both in the tabs list and as child views,
 * in the same order. onMeasure gives every tab an equal share of the width and the full height
 * minus the indicator line, and onLayout places the tabs side by side and attaches click handlers.
 * onDraw recolors the tab texts and draws the indicator bar at lineOffset. selectedIndex and
 * lineOffset are shared by onLayout, onDraw, setSelected and setSelectedAnim, and are reset by
 * clearTab.
 */
package com.lannomex.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannomex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabView extends ViewGroup {
    static final int unselectedColor = Color.WHITE;
    static final int seclectedColor = 0xFF686767;
    static final int lineColor = 0xFFAEAEAE;
    /**
     * Indicator thickness in dp, converted with Utils.dp2px; tabs are measured this much shorter
     * than the view so the bar sits below them.
     */
    static final int lineHeight = 4;

    List<TextView> tabs = new ArrayList<>();
    int selectedIndex = 0;
    /**
     * Left edge of the indicator in pixels; it is set directly by setSelected and onLayout, and
     * stepped by the animator in setSelectedAnim.
     */
    int lineOffset = 0;
    boolean isDrawLine = true;
    /**
     * Main-thread handler that setSelectedAnim uses to post invalidate calls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    TabViewListener mTabViewListener;
    Context mContext;
    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (tabs.size() > 0) {
            final int tabSize = tabs.size();
            if (changed) {
                // Recomputed only when the size changed, so the bar follows a resize; e.g. width
                // 600, 3 tabs, selectedIndex 2 gives 400.
                lineOffset = (getWidth()*selectedIndex) / tabSize;
            }
            int index = 0;
            for (TextView tab: tabs) {
                // All tabs share one measured width, so they abut; with 200 px tabs, index 2 spans
                // 400 to 600.
                int childLeft = tab.getMeasuredWidth() * index;
                tab.layout(childLeft, 0, childLeft + tab.getMeasuredWidth(), tab.getMeasuredHeight());
                // The loop counter is copied into a final local so the anonymous listener can
                // capture it.
                final int tmpIndex = index;
                // A new listener replaces the old one on every layout pass.
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedAnim(tmpIndex);
                        if(mTabViewListener != null){
                            mTabViewListener.onTabSelected(tmpIndex);
                        }
                    }
                });

                index ++;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tabs.size() > 0) {
            final int tabSize = tabs.size();
            // Integer division drops the remainder, e.g. 601 px over 3 tabs gives 200 px each,
            // leaving 1 px unused at the right.
            final int width = getMeasuredWidth()/tabSize;
            for (TextView tab: tabs) {
                tab.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight() - Utils.dp2px(mContext, lineHeight), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabs.size() > 0) {
            int index = 0;
            for (TextView tab: tabs) {
                if (index == selectedIndex) {
                    tab.setTextColor(seclectedColor);
                } else {
                    tab.setTextColor(unselectedColor);
                }
                // A lone tab is left-aligned with 20 dp of left padding; several tabs are centered
                // in their cells.
                if (tabs.size() == 1) {
                    tab.setGravity(Gravity.CENTER_VERTICAL);
                    tab.setPadding(Utils.dp2px(mContext, 20), 0, 0, 0);
                } else {
                    tab.setGravity(Gravity.CENTER);
                }
                index++;
            }
            Paint linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(lineColor);

            // The bar is drawn only when there are at least two tabs and setLineEnable has not
            // turned it off.
            if (tabs.size() > 1 && isDrawLine) {
                // The bar is one tab wide, starts at lineOffset and covers the bottom lineHeight
                // dp.
                RectF line = new RectF(lineOffset, getHeight() - Utils.dp2px(mContext, lineHeight), lineOffset + getWidth()/tabs.size(), getHeight());
                canvas.drawRect(line, linePaint);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getTabSize() {
        return tabs.size();
    }

    public void setLineEnable(boolean enable) {
        isDrawLine = enable;
        invalidate();
    }

    /**
     * The tab is appended at the end, so its index equals the tab count before the call.
     */
    public void addTab(String tabString) {
        TextView tab = new TextView(mContext);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setText(tabString);

        tabs.add(tab);
        addView(tab);

        requestLayout();
    }

    public void addTab(int resId) {
        String tabString = getContext().getResources().getString(resId);

        TextView tab = new TextView(mContext);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setGravity(Gravity.CENTER);
        tab.setText(tabString);

        tabs.add(tab);
        addView(tab);

        requestLayout();
        invalidate();
    }

    /**
     * Offset and index go back to 0, so the next tabs added start with the first one selected.
     */
    public void clearTab() {
        removeAllViews();
        tabs.clear();
        lineOffset = 0;
        selectedIndex = 0;
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Jumps without animation; before the first layout getWidth() is 0, so the offset is 0
        // until onLayout recomputes it.
        lineOffset = (getWidth()*index) / tabs.size();
        invalidate();
    }
    /**
     * selectedIndex changes at once, so text colors switch on the next draw while the bar slides
     * from its current lineOffset to the new cell over 200 ms.
     */
    public void setSelectedAnim(int index){
        selectedIndex = index;
        int start_x = lineOffset;
        int stop_x = (getWidth()*index) / tabs.size();

        ValueAnimator animator = ValueAnimator.ofInt(start_x,stop_x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineOffset = (int) (animation.getAnimatedValue());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });

            }
        });
        animator.start();
    }

    public void setTabViewListener(TabViewListener listener){
        mTabViewListener = listener;
    }
    /**
     * Receives the index of a clicked tab after its slide animation has started.
     */
    public interface TabViewListener{
        public void onTabSelected(int index);
    }
}
