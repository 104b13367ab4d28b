/*
 * Wraps the Vungle publisher SDK for the game. VungleInit initialises the shared VunglePub with
 * the app id and registers this instance for events. VungleShow plays a cached ad when one is
 * playable, and IsVungleLoad reports that same availability. Start, end and view events are
 * forwarded to static native methods on the Cocos2dxGLSurfaceView GL thread, while unavailability
 * is only logged and playable changes are ignored. Because the listener is registered only in
 * VungleInit, no event reaches native code until it has run.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.immersion.content.Log;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class VungleVideo implements EventListener
{
	public static final String TAG = "VungleVideo";
	private static final String VungleVideo_ID = "YOUR_VUNGLE_APP_ID";

	public static  VungleVideo mVungleVideo= null;
	
	
	private static Activity mCurrActivity = null;

	//获取唯一实例
	public static synchronized VungleVideo getInstance()
	{
		if(mVungleVideo == null)
		{
			mVungleVideo = new VungleVideo();
		}
		return mVungleVideo;
	}
	
	public void VungleInit(Activity mActivity)
	{
		mCurrActivity = mActivity;
		final VunglePub vunglePub = VunglePub.getInstance();

		// initialize the Publisher SDK
		vunglePub.init(mCurrActivity, VungleVideo_ID);


		vunglePub.setEventListeners(this);
		
	}
	
	
	
	public void VungleShow()
	{
		// check to see if there is a cached ad available to display
		final VunglePub vunglePub = VunglePub.getInstance();
		if (vunglePub.isAdPlayable()) {
			// These overrides apply to this play only. When no ad is playable the call returns
			// without playing.
			AdConfig overrideConfig = new AdConfig();
			// Matches the ad orientation to the video
			overrideConfig.setOrientation(Orientation.matchVideo);
			overrideConfig.setSoundEnabled(false);
			overrideConfig.setBackButtonImmediatelyEnabled(false);
			overrideConfig.setPlacement("StoreFront");
			// Starts an ad, using the base and override configs
			VunglePub.getInstance().playAd(overrideConfig);
		}

	}
	
	public boolean IsVungleLoad()
	{
		boolean bFlag = false;
		if(VunglePub.getInstance().isAdPlayable())
		{
			bFlag = true;
		}
		return bFlag;
	}

	@Override
	public void onAdEnd(final boolean wasSuccessfulView) {
		
		// The end event is forwarded whatever wasSuccessfulView says. Completion is reported
		// separately through onVideoView.
		Log.i(TAG,"onAdEnd");
   	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
       @Override
       public void run() {
			vungleSDKwillCloseProductSheet();
    }
   }); 
	}

	@Override
	public void onAdStart() {
		Log.i(TAG,"onAdStart");
		
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        @Override
        public void run() {
	
			onvungleSDKwillShowAd();
		
     
     }
    });
		
	}

	@Override
	public void onAdUnavailable(String reason) {
		// The reason is only logged; native code gets no notice.
		Log.i(TAG,"onAdUnavailable" + reason);
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		
	}
	

	
	
	@Override
	public void onVideoView(final boolean isCompletedView, final int watchedMillis,final int videoDurationMillis) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
       @Override
       public void run() {
	
			if(isCompletedView)
			{
				// The boolean becomes 1 or 0 for the native int parameter. For example, a fully
				// watched 30000 ms video sends (1, 30000, 30000).
				onvungleSDKwillCloseAdWithViewInfo(1,watchedMillis,videoDurationMillis);
			}
			else
			{
				onvungleSDKwillCloseAdWithViewInfo(0,watchedMillis,videoDurationMillis);
			}

     
    }
   }); 
	}
	
	
	
	public static native void vungleSDKwillCloseProductSheet();
		public static native void onvungleSDKwillCloseAdWithViewInfo(int completedView,int watchedMillis,int videoDurationMillis);
	public static native void onvungleSDKwillShowAd();
}
