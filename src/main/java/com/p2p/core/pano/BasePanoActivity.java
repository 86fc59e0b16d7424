/*
 * Hosts a panorama player inside a layout supplied by a subclass and connects it to the panorama
 * SDK and the video decoder. initPanoSDK must run first: it creates the PanoPlayer, adds its view
 * to the parent from initParent, and registers the SDK listener and the decoder callback. After
 * that the SDK drives the rest. When the SDK is ready, the device is called. When the preview is
 * ready, a show mode is chosen from getSubType and the SDK preview texture becomes the decoder's
 * output surface. On the first frame, the view is revealed and a header capture is scheduled.
 * Lifecycle, memory and input events are passed to the player once it exists.
 */
package com.p2p.core.pano;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.GwellPano.PanoPlayer;
import com.GwellPano.PanoSDK;
import com.p2p.core.BaseP2PviewActivity;
import com.p2p.core.MediaPlayer;
import com.p2p.core.utils.MyUtils;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class BasePanoActivity extends BaseP2PviewActivity {
	private static final String TAG = "BasePanoActivity";
	private PanoParentRelativelayout Parent;
	private PanoPlayer panoPlayer;
	/**
	 * Holds this value only until PreviewIsReady replaces it with getSubType().
	 */
	private int SubType = 33; //设备类型
	private View playerView;
	
	/**
	 * Reset in onSDKIsReady, so each new SDK session triggers onFirstFrame exactly once.
	 */
	private boolean isFirstFrame = false; //是否第一帧到来

	/**
	 * This callback is given to the Decoder in initPanoSDK; its body does nothing.
	 */
	private PanoImp panoImp = new PanoImp() {

		@Override
		public void onFirstFrameAvilable() {
		}
	};
	
	/**
	 * 全景Player的监听集合
	 */
	private PanoPlayerListner panoListener = new PanoPlayerListner() {

		@Override
		public void onSDKIsReady() {
			isFirstFrame = false;
			SDKisReady();
		}

		@Override
		public void onPreviewIsReady() {
			PreviewIsReady();
		}

		@Override
		public void onPictureSaved(int point, String path) {
			// Empty paths and paths containing "tempHead" are not reported to the subclass; any
			// nonzero point is reported as isCap true.
			if (!TextUtils.isEmpty(path) && !path.contains("tempHead")) {
				onCaptureSreenShot(point != 0, path);
			}
            
		}

		@Override
		public void onFrameIsReady() {
			if(!isFirstFrame){
				//收到数据
				MediaPlayer.sendPostMessage();
				// onFirstFrame changes view backgrounds, so it is posted to the UI thread rather
				// than run on the thread that reports frames.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						onFirstFrame();
					}
				});
				// Once set, later frames skip this block until onSDKIsReady clears the flag.
				isFirstFrame = true;
			}
		}
	};
	private PanoParentRelativelayout.PanoParentRelativeListner parentOnclickListner = new PanoParentRelativelayout.PanoParentRelativeListner() {

		@Override
		public void onSingleTapUp(View holder, MotionEvent event) {
			onParentClick(holder);
		}

		@Override
		public void onLinkViewStateChange(boolean isVisibale) {
			BasePanoActivity.this.LinkViewStateChange(isVisibale);
		}
	};

	public void initPanoSDK() {
		// The window pixel format is set before the player view is created and attached.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		Log.e(TAG, "------------initPanoSDK-------------");
		panoPlayer = new PanoPlayer(this); // 全景播放界面初始化

		PanoParentRelativelayout parentTemp = initParent();
		// A null parent would leave nowhere to attach the player view, so it fails at once.
		if (parentTemp == null)
			throw new NullPointerException("initParent must not return null");
		Parent = parentTemp;
		
		// The field may already hold a listener set earlier through setParentTouchListner, and
		// that one is used here.
		Parent.setPanoParentRelativeListner(parentOnclickListner);
		playerView = panoPlayer.getView();
		Parent.addView(playerView);
		
		// SurfaceView children start black, which hides the surface until onFirstFrame makes them
		// transparent.
		changeSurfaceViewParems(playerView, Color.BLACK);

		// 接受SDK准备好的消息
		PanoSDK.setPanoListener(panoListener);

		Decoder.getInstance().setPanoImp(panoImp);
	}

	public void SDKisReady() {
		callDevice();
	}

	public void PreviewIsReady() {
		// The subtype must be known before the show mode is chosen, and the mode is set before the
		// decoder gets its surface.
		SubType = getSubType();
		setDefaultPanoMode(SubType);
		
		setSurfaceTexture();
	}

	private void changeSurfaceViewParems(View view, int color) {
		// Only direct children of the player view are checked; nested SurfaceViews keep their
		// background.
		if(view != null && view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			
			for(int i = 0 ; i < count ; i++) {				
				View child = ((ViewGroup) view).getChildAt(i);
				if(child instanceof SurfaceView) {
					child.setBackgroundColor(color);
				}
			}
		}
	}
	/**
	 * 关联界面的显示与消失的应变真
	 * @param isVisabale
	 */
	public void LinkViewStateChange(boolean isVisabale) {

	}

	/**
	 * 首帧到来
	 */
	public void onFirstFrame() {
			changeSurfaceViewParems(playerView, Color.TRANSPARENT);
		// Playback activities skip the automatic header capture.
		if(!(this instanceof BasePanoPlayBackActivity))
			ScreenShotHeaderManual();
	}
	
	public void setDefaultShowMode(String showMode) {
	}
	
	/** 为预览准备surface */
	private void setSurfaceTexture() 
	{
		// Any failure while getting the texture or building the Surface is printed and swallowed,
		// which leaves the decoder without this surface.
		try {
			SurfaceTexture previewTexture = PanoSDK.getPreviewTexture();
			Surface surface = new Surface(previewTexture);
			Decoder.getInstance().setSurface(surface);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void setShowMode(String newMode)
	{
		PanoManager.getInstance().setShowMode(newMode);
	}

	public abstract void callDevice();

	public abstract <T extends PanoParentRelativelayout> T initParent();

	public abstract ViewGroup initRelativeLayout();

	public abstract void captureHeader();

	public abstract void onCaptureSreenShot(boolean isCap, String path);

	// 点类PanoParentRelativeLayout的方法
	public abstract void onParentClick(View holder);

	@Override
	protected void onGoBack() {
	}

	@Override
	protected void onGoFront() {
	}

	@Override
	protected void onExit() {
	}

	@Override
	protected int onPreFinshByLoginAnother() {
		return 0;
	}

	@Override
	protected void onCaptureScreenResult(boolean isSuccess, int SnapShotPoint) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent() calls return it instead of the launching one.
		setIntent(intent);

	}

	@Override
	public void onDestroy() {
		// The decoder is released first, then the preview is stopped and the player quit, all
		// before the superclass teardown.
		Decoder.getInstance().release();
		PanoSDK.stopPreview();
		if (panoPlayer != null) {
			panoPlayer.quit();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (panoPlayer != null) {
			panoPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (panoPlayer != null) {
			panoPlayer.resume();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (panoPlayer != null) {
			panoPlayer.lowMemory();
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the running-critical trim level is forwarded; other levels are ignored.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			if (panoPlayer != null) {
				panoPlayer.lowMemory();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (panoPlayer != null) {
			panoPlayer.configurationChanged(newConfig);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (panoPlayer != null) {
			panoPlayer.windowFocusChanged(hasFocus);
		}
	}

	/**
	 * 键盘按下
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE goes straight to the player. Other key events take normal dispatch
		// and reach onKeyDown and onKeyUp, which inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE && panoPlayer != null) {
			return panoPlayer.injectEvent(event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return injectEvent(event);
	}

	/**
	 * Returns false when no player exists, so the event counts as not consumed.
	 */
	private boolean injectEvent(InputEvent event) {
		if (panoPlayer != null) {
			return panoPlayer.injectEvent(event);
		}
		return false;
	}

	public int getBlackHigh() {
		int translateHigh = 0;
		if (Parent != null) {
			int parentWidth = Parent.getMeasuredWidth(); // 父布局的宽度
			int parentHigh = Parent.getMeasuredHeight(); // 父布局的高度
			if (parentHigh > parentWidth) {
				// For example, a 1080-wide and 1920-high parent gives (1920 - 1080 - 120) / 2 =
				// 360. A square or landscape parent, or no parent, gives 0.
				translateHigh = (parentHigh - parentWidth - 120) / 2;
			}
		}
		return translateHigh;
	}

	/**
	 * 是否静音
	 * 
	 * @param isChecked
	 *            (true 静音 false 未静音 )
	 */
	public void setMute(boolean isChecked) {
		try {
			// A failure to set mute is only printed; the caller is not told.
			MediaPlayer.getInstance()._SetMute(isChecked);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 改变屏幕方向
	 */
    public void setScreenOritation(int angle){
    	PanoManager.getInstance().changeOritation(angle);
    }
    public abstract int getSubType();
	
	public void setDefaultPanoMode(int SubType){
		// 180-degree subtypes always use wide angle. Otherwise playback uses the sphere mode and
		// live view uses the mix mode.
		if(MyUtils.is180Pano(SubType)){
			PanoManager.getInstance().setShowMode("PM_WIDEANGLE");
		}else{
		if(this instanceof BasePanoPlayBackActivity){
			PanoManager.getInstance().setShowMode("PM_NAVSPHERE");
		}else{
			PanoManager.getInstance().setShowMode("PM_NAVMIX");
		}

		}
	}
	
	/**
	 * 手动切换auto模式，用于切换陀螺仪和触摸
	 * 
	 */
	public void changeUnityAuto(boolean isAutoMode){
		  PanoManager.getInstance().changeAuto(isAutoMode);
	}

	// Set 父布局的监听
	public <E extends PanoParentRelativelayout.PanoParentRelativeListner> void setParentTouchListner(E listner) {
		// The listener is kept even when Parent is null, so initPanoSDK can attach it later.
		parentOnclickListner = listner;
		if (Parent != null)
			Parent.setPanoParentRelativeListner(parentOnclickListner);
	}
	
	/**
	 * 手动调用截图
	 */
	public void ScreenShotHeaderManual() {
		// The Handler binds to the calling thread's looper, the UI thread when called from
		// onFirstFrame. The capture runs 2000 ms later and only if the player still exists.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (panoPlayer != null) {
					captureHeader();
				}
			}
		}, 2000);
	}
	
	/**
	 * 设置全景剪切参数
	 */
	private void setPanoCutParems() {
		float cutParems = getPanoCutParems();
		
		Log.e(TAG,"cutParems:" + cutParems);
		
		// Values outside 0 to 1 fall back to 1.0. For example, 1.5 becomes 1.0, while 0.6 is
		// passed unchanged.
		if(cutParems > 1 || cutParems < 0)
			cutParems = 1.0f;
		
		PanoManager.getInstance().cutShape(cutParems);
	}

	public float getPanoCutParems(){
		// By default the shape is not cut; subclasses can override this to return another
		// fraction.
		return 1.0f;
	}
}
