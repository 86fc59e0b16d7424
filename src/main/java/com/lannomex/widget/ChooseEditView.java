/*
 * Lays out a single-line text field beside a fixed arrow label and drives a drop-down list through
 * a listener. Tapping the label calls onDropClick; the owner then passes the choices to
 * showPortPopwindow. Tapping a choice closes the popup and reports the choice with its index and
 * the list size. Only one popup is kept at a time.
 */
package com.lannomex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text field with a drop button beside it. The button asks the listener for the choices
 * (onDropClick); the owner shows them with showPortPopwindow, and a picked one goes back to the
 * listener (onItemClick).
 */
public class ChooseEditView extends LinearLayout {
    EditText editView;
    TextView dropView;
    PopupWindow popupWindow;
    OnChooseEditDropClickListener mListener;

    public ChooseEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editView = new EditText(context);
        editView.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the width the arrow label leaves free.
        addView(editView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dropView = new TextView(context);
        dropView.setText("\u25BC");
        dropView.setGravity(Gravity.CENTER);
        dropView.setTextSize(18);
        addView(dropView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Padding is in raw pixels, not dp, so the arrow's tap area shrinks on denser screens.
        dropView.setPadding(24, 0, 24, 0);
        dropView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDropClick();
                }
            }
        });
    }

    public EditText getEditView() {
        return editView;
    }

    public void setOnChooseEditDropClickListener(OnChooseEditDropClickListener listener) {
        mListener = listener;
    }

    /**
     * Lists the choices in a drop-down below the field (the caller passes isUp false).
     */
    public void showPortPopwindow(final String[] datas, boolean isUp) {
        // Closes a popup that is still showing, so repeated calls do not stack windows.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before the listener runs, so the listener may open a new
                // one.
                popupWindow.dismiss();
                if (mListener != null) {
                    mListener.onItemClick(datas[position], position, datas.length);
                }
            }
        });
        // Takes this view's current width, so the view must already be laid out. Passing true
        // makes the popup focusable, so it takes key input and the back key closes it.
        popupWindow = new PopupWindow(listView, getWidth(), LayoutParams.WRAP_CONTENT, true);
        // A background is set so that, together with outside-touchable, a tap outside dismisses
        // the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        // Anchored just below this whole view, with the left edges aligned.
        popupWindow.showAsDropDown(this);
    }

    public interface OnChooseEditDropClickListener {
        void onDropClick();

        /**
         * total is the number of choices that were shown, for example 3 when position 2 is the
         * last one.
         */
        void onItemClick(String data, int position, int total);
    }
}
