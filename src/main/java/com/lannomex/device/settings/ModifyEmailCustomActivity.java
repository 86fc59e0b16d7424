/*
 * Lists email address formats: built-in formats from Email first, then custom formats stored
 * through SPManager, and lets the user add and delete the custom ones. updateData rebuilds datas
 * from both sources and refreshes the adapter. Each add or delete writes a whole new array to
 * SPManager and then calls updateData. Rows whose position falls inside the built-in count are
 * drawn grey and ignore taps; later rows open a delete confirmation.
 */
package com.lannomex.device.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.R;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.SPManager;
import com.lannomex.entity.Email;

import java.util.List;

public class ModifyEmailCustomActivity extends BaseActivity {
	Button btn_add;
	RecyclerView recyclerView;
	ItemAdapter mAdapter;
	LinearLayoutManager mLinearLayoutManager;
	List<String> datas;
	/**
	 * Set to this in onCreate before any use; the adapter and all dialogs use it.
	 */
	Context mContext;
	MaterialDialog mInputDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_modify_email_custom);
		updateData();
	}
	/**
	 * Built-in formats come first and custom ones after, so with 3 built-in and custom ["a","b"]
	 * the list has 5 rows and positions 3 and 4 are custom; a null array from SPManager means
	 * there are no custom formats.
	 */
	public void updateData(){
		datas=Email.getInstence().getUIEmailList();
		String[] custom = SPManager.getInstance().getEmailFormats(mContext);
		if(custom!=null){
			for(String s:custom){
				datas.add(s);
			}
		}
		// Needs mAdapter, which initView creates.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			mInputDialog = new MaterialDialog.Builder(mContext)
					.title(mContext.getResources().getString(R.string.input_email_format))
					.content("")
					.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
					.positiveText(R.string.sure)
					.negativeText(R.string.cancel)
					.alwaysCallInputCallback()
					.input(R.string.input_email_format, 0, false, new MaterialDialog.InputCallback() {
						@Override
						public void onInput(MaterialDialog dialog, CharSequence input) {
							if (input.toString().length() <= 0) {
								dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
							}else{
								dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
							}
						}
					})
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							String newLabel = mInputDialog.getInputEditText().getText().toString();
							String[] data = SPManager.getInstance().getEmailFormats(mContext);
							if(data!=null){
								// Copies the stored array into one a slot longer and puts the new
								// text last; for example, 2 stored formats become a 3-element
								// array with the new one at index 2.
								String[] newData = new String[data.length + 1];
								for (int i = 0; i < data.length; i++) {
									newData[i]=data[i];
								}
								newData[data.length] = newLabel;
								SPManager.getInstance().putEmailFormats(mContext, newData);
							}else{
								// With nothing stored yet, the new format becomes a one-element
								// array.
								String[] newData = new String[1];
								newData[0]=newLabel;
								SPManager.getInstance().putEmailFormats(mContext, newData);
							}
							updateData();
						}
						@Override
						public void onNeutral(MaterialDialog dialog) {
						}
						@Override
						public void onNegative(MaterialDialog dialog) {
						}
					}).show();
			break;

		default:
			break;
		}
	}
	@Override
	protected void initView() {
		btn_add=(Button) findViewById(R.id.btn_add);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
		mAdapter=new ItemAdapter();
		recyclerView.setAdapter(mAdapter);
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		btn_add.setOnClickListener(this);
	}

	class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder>{
		LayoutInflater inflater;
		public ItemAdapter(){
			inflater= LayoutInflater.from(mContext);
		}
		@Override
		public int getItemCount() {
			return datas.size();
		}
		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			holder.text_name.setText(datas.get(position));
			// Built-in formats are greyed out; only custom ones can be deleted
			if(position<Email.getInstence().getUIEmailList().size())
				holder.text_name.setTextColor(Color.LTGRAY);
			else
				holder.text_name.setTextColor(Color.BLACK);
			holder.text_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position<Email.getInstence().getUIEmailList().size()) return;
					new MaterialDialog.Builder(mContext)
							.limitIconToDefaultSize()
							.title(R.string.prompt)
							.content(mContext.getResources().getString(R.string.sure_to_delete) + "?")
							.positiveText(R.string.sure)
							.negativeText(R.string.cancel)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									String[] data = SPManager.getInstance().getEmailFormats(mContext);
									// Removing the only custom format stores null, which
									// updateData reads as "no custom formats".
									if(data.length==1){
										SPManager.getInstance().putEmailFormats(mContext, null);
										updateData();
									}else{
										// Builds an array one shorter, copying each stored entry
										// whose text differs from the tapped row's text, so the
										// entry is matched by text, not by index.
										String[] newData = new String[data.length-1];
										int i=0;
										for(String d:data){
											if(!datas.get(position).equals(d)){
												newData[i]=d;
												i++;
											}
										}
										SPManager.getInstance().putEmailFormats(mContext, newData);
										updateData();
									}
								}
								@Override
								public void onNeutral(MaterialDialog dialog) {
								}
								@Override
								public void onNegative(MaterialDialog dialog) {
								}
							})
							.show();
				}
			});
		}
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without a parent, so the item layout is not given parent layout params.
			View v= inflater.inflate(R.layout.recycler_item_playback, null);
			return new ViewHolder(v);
		}
		class ViewHolder extends RecyclerView.ViewHolder{
			TextView text_name;
			public ViewHolder(View itemView) {
				super(itemView);
				text_name=(TextView) itemView.findViewById(R.id.text_name);
			}
		}
	}
}
