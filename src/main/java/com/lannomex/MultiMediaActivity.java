/*
 * Menu screen with three entries: pick a device for playback, open local images, or open alarm
 * records. A badge shows the unread alarm count from FList, refreshed in onResume and whenever the
 * refresh broadcast arrives. The receiver is registered in onCreate, and isRegFilter lets
 * onDestroy unregister it only after that registration.
 */
package com.lannomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.lannomex.base.BaseActivity;
import com.lannomex.db.AccountPersist;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.playback.PlaybackListActivity;
import com.lannomex.widget.ImageUtils;
import com.lannomex.widget.NoteView;

import java.io.File;
import java.util.List;

public class MultiMediaActivity extends BaseActivity{
	
	LinearLayout layout1, layout2, layout3;
	
	NoteView noteView;
	
	/**
	 * Set by regFilter; onDestroy unregisters only when it is true.
	 */
	boolean isRegFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_media);
		regFilter();
	}
	
	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannomex.refresh.contants");
		mContext.registerReceiver(mReceiver, filter);
		isRegFilter = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			// Captured once so a selected row index maps to the same contact as the item added at
			// that index below.
			final List<Contact> lists = FList.getInstance().list();
			MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
				@Override
				public void onMaterialListItemSelected(MaterialDialog dialog,
						int index, MaterialSimpleListItem item) {
					Intent intent = new Intent();
					intent.setClass(mContext, PlaybackListActivity.class);
					intent.putExtra("contact", lists.get(index));
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
			for(int index = 0; index < lists.size(); index++) {
				Contact contact = lists.get(index);
				Bitmap bitmap = null;
				try {
					// Each contact's head image is loaded at 100 by 100 from a per-account folder
					// named by threeNum; if loading throws, the bundled header_icon is used
					// instead.
					File f = new File("/sdcard/screenshot/tempHead/" + AccountPersist.threeNum + "/" + contact.contactId + ".jpg");
					bitmap = ImageUtils.getBitmap(f, 100, 100);
				} catch (Exception e) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header_icon);
				}
				// Rounds the icon's corners with a radius of 5 before it becomes the row's
				// drawable.
				bitmap = ImageUtils.roundCorners(bitmap, 5.0F);
				Drawable draw = new BitmapDrawable(bitmap);
				MaterialSimpleListItem item = new MaterialSimpleListItem.Builder(this)
						.content(contact.contactName)
		                .icon(draw)
		                .build();
				adapter.add(item);
			}
			
			// The list adapter handles taps, so no separate click callback is passed with it.
			new MaterialDialog.Builder(this)
	        .title(R.string.choose_device)
	        .adapter(adapter, null)
	        .show();
			
			break;
		case R.id.layout2:
			// 本地图片
			startActivity(LocalImageActivity.class);
			break;
		case R.id.layout3:
			// 告警列表
			startActivity(AlarmRecordActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		layout3 = (LinearLayout)findViewById(R.id.layout3);
		noteView = (NoteView)findViewById(R.id.noteView);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Guarded because noteView is assigned only in initView.
		if (noteView != null) {
			noteView.setCount(FList.getInstance().getUnreadAlarmCount());
		}
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recomputes the badge from FList rather than reading a count from the intent.
			if(intent.getAction().equals("com.lannomex.refresh.contants")){
				noteView.setCount(FList.getInstance().getUnreadAlarmCount());
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
