/*
 * Shows the stored alarm mask device IDs as a vertical list under an "add" button, and lets the
 * user add or remove IDs through dialogs. The persisted list in SPManager is the source of truth:
 * each add or delete reloads it, changes it, writes it back, then hands it to setDatas, which
 * rebuilds the rows. Measuring and layout then give every row a height of ITEM_HEIGHT dp, with the
 * button as row zero.
 */
package com.lannomex.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.R;
import com.lannomex.db.SPManager;
import com.lannomex.utils.T;
import com.lannomex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlarmMaskView extends ViewGroup {
    /**
     * Row height in dp; each use converts it with Utils.dp2px, and both measuring and layout
     * depend on it.
     */
    private static final int ITEM_HEIGHT     = 50;     //dp
    /**
     * One row view per entry in datas, in the same order, so index i in one list matches index i
     * in the other.
     */
    List<TextView> itemViews                 = new ArrayList<TextView>();
    List<String> datas                       = new ArrayList<String>();
    TextView buttonAdd;
    ImageView separatorView;
    Context mContext;
    MaterialDialog mDialog;
    public AlarmMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        buttonAdd = new TextView(context);
        buttonAdd.setBackgroundColor(Color.TRANSPARENT);
        buttonAdd.setGravity(Gravity.CENTER);
        buttonAdd.setText(context.getResources().getString(R.string.add_mask_id));
        buttonAdd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonAdd.setTextColor(Color.BLACK);
        buttonAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in mDialog so onPositive can read the input field through it.
                mDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.add_mask_id)
                        .inputType(8290)
                        .positiveText(R.string.sure)
                        .negativeText(R.string.cancel)
                        .alwaysCallInputCallback()
                        .input(R.string.input_device_id, 0, false,new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // With alwaysCallInputCallback this runs on every edit, so the
                                // positive button stays disabled while the field is empty.
                                if (input.toString().length() <= 0){
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                }else{
                                    dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                                }
                            }
                        }).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String deviceID = mDialog.getInputEditText().getText().toString();
                        if (deviceID.equals("")){
                            T.showShort(mContext,R.string.input_device_id);
                        }else{
                            // Rereads the persisted list rather than using the field, so the
                            // duplicate check and the append act on what is actually stored.
                            List<String> datas = SPManager.getInstance().getAlarmMaskIDs(mContext);
                            // A duplicate ID is rejected with a toast and nothing is written.
                            if (datas.contains(deviceID)){
                                T.showShort(mContext,R.string.mask_id_exists);
                            }else{
                                datas.add(deviceID);
                                SPManager.getInstance().putAlarmMaskIDs(mContext,datas);
                                setDatas(datas);
                            }
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).show();
            }
        });
        addView(buttonAdd);

        //分割线
        separatorView = new ImageView(context);
        separatorView.setBackgroundColor(Color.LTGRAY);

        // This local shadows the field; the field is assigned inside setDatas.
        List<String> datas = SPManager.getInstance().getAlarmMaskIDs(mContext);
        setDatas(datas);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The button fills the first row at the top.
        buttonAdd.layout(0,0,buttonAdd.getMeasuredWidth(),buttonAdd.getMeasuredHeight());
        if(datas.size()>0) {
            // The separator sits directly under the button and is laid out only when it was
            // measured, which needs a non-empty list.
            separatorView.layout(0,buttonAdd.getMeasuredHeight(),separatorView.getMeasuredWidth(),buttonAdd.getMeasuredHeight()+separatorView.getMeasuredHeight());
        }
        for (int i=0;i<itemViews.size();i++){
            TextView itemView = itemViews.get(i);
            // Row i starts one row height below the top plus i more rows; with 50 dp rows, item 2
            // spans 150 dp to 200 dp.
            itemView.layout(0,Utils.dp2px(mContext, ITEM_HEIGHT)+Utils.dp2px(mContext, ITEM_HEIGHT)*i,itemView.getMeasuredWidth(),Utils.dp2px(mContext, ITEM_HEIGHT)+Utils.dp2px(mContext, ITEM_HEIGHT)*i+itemView.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The group's height comes from one row for the button plus one per ID; with three IDs
        // that is 50 + 150 = 200 dp.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Utils.dp2px(mContext, ITEM_HEIGHT+ITEM_HEIGHT*datas.size()), MeasureSpec.EXACTLY));

        buttonAdd.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Utils.dp2px(mContext, ITEM_HEIGHT), MeasureSpec.EXACTLY));
        if(datas.size()>0) {
            // The separator spans the full width at 1 px tall.
            separatorView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
        }
        for (int i=0;i<itemViews.size();i++){
            TextView itemView = itemViews.get(i);
            itemView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Utils.dp2px(mContext, ITEM_HEIGHT), MeasureSpec.EXACTLY));
        }
    }

    public void setDatas(List<String> datas){
        // Keeps the caller's list itself, so onMeasure and onLayout read its current size.
        this.datas = datas;
        for (TextView itemView : itemViews){
            // Old rows are removed from the group before the list is cleared, so no stale row
            // views stay attached.
            removeView(itemView);
        }
        itemViews.clear();

        // Removing first and re-adding only when the list is non-empty keeps at most one separator
        // in the group.
        removeView(separatorView);
        if(datas.size()>0) {
            addView(separatorView);
        }

        for (int i=0;i<datas.size();i++){
            TextView itemView = new TextView(mContext);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(datas.get(i));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemView.setTextColor(Color.GRAY);
            // Copied into a final local so the click listener keeps this row's position.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(mContext)
                            .limitIconToDefaultSize()
                            .title(R.string.delete_mask_id)
                            .content(mContext.getResources().getString(R.string.sure_to_remove)+" "+datas.get(index)+"?")
                            .positiveText(R.string.sure)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // The delete reloads the stored list and removes the value
                                    // found at this row's index, so it assumes the stored list
                                    // still has the same order as when the rows were built.
                                    List<String> datas = SPManager.getInstance().getAlarmMaskIDs(mContext);
                                    datas.remove(datas.get(index));
                                    SPManager.getInstance().putAlarmMaskIDs(mContext, datas);
                                    setDatas(datas);
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {

                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }
                            }).show();
                }
            });
            itemViews.add(itemView);
            addView(itemView);
        }
        // The group's height depends on the number of rows, so a new layout pass is needed after
        // each rebuild.
        requestLayout();
    }
}
