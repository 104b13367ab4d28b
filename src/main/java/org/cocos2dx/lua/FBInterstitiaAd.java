/*
 * Manages one Facebook interstitial shared by all callers through static fields.
 * LoadFbInterstitialAd creates and loads an ad only when none exists, and AdShow shows a loaded ad
 * or falls back to loading. mInterstitialAdListener keeps the bIsFBLoad flag current and forwards
 * each event to a static native method, queued onto the Cocos2dxGLSurfaceView GL thread. After a
 * dismissal the ad is destroyed and nulled, which lets the next load call build a new one.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class FBInterstitiaAd
{
	public static final String TAG = "FBInterstitiaAd";
	private static final String FB_Interstitial_ID = "YOUR_FB_PLACEMENT_ID";

	public static FBInterstitiaAd mFBInterstitiaAd= null;
	
	/**
	 * Non-null from LoadFbInterstitialAd until onInterstitialDismissed. While it is set,
	 * LoadFbInterstitialAd only logs and returns.
	 */
	private static InterstitialAd mInterstitialAd = null;
	private static Activity mCurrActivity = null;

	/**
	 * True after onAdLoaded, false after onError or a dismissal.
	 */
	public static boolean bIsFBLoad = false;

	//获取唯一实例
	public static synchronized FBInterstitiaAd getInstance()
	{
		if(mFBInterstitiaAd == null)
		{
			mFBInterstitiaAd = new FBInterstitiaAd();
			bIsFBLoad = false;
		}
		return mFBInterstitiaAd;
	}
	
	
	public InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
	    @Override
	    public void onError(Ad ad, final AdError error) {
	        // Events from any Ad other than the current one are ignored here and in onAdLoaded, so
	        // they cannot change the flag.
	        if(ad == mInterstitialAd){
	        	Log.i(TAG,"onError");
	        	SetIsFBLoad(false);
	        	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        			@Override
	        			public void run() {					
	        				// The error code is captured as a final parameter so the queued task
	        				// can pass it to native code.
	        				onCallCPPFBAdFailedToLoad(error.getErrorCode());
	        			}
	        		});


        }
     
	    }

	    @Override
	    public void onAdLoaded(Ad ad) {
	    	 if(ad == mInterstitialAd){		    	 
	    		 Log.i(TAG,"onCallCPPFBAdLoaded");
	    		 SetIsFBLoad(true);
        	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
 			@Override
    			public void run() {							
    				onCallCPPFBAdLoaded();
    				}
    			});
        	 } 
	    }

	    @Override
	    public void onInterstitialDisplayed(Ad ad) {
	    	// Unlike onError and onAdLoaded, this handler and the dismiss and click handlers do
	    	// not compare ad with mInterstitialAd.
	    	Log.i(TAG,"onInterstitialDisplayed");
	    	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
 			@Override
    			public void run() {							
    				onCallCPPFBAdOpened();
    				}
    			});
	    }

	    @Override
	    public void onInterstitialDismissed(Ad ad) {
	    	Log.i(TAG,"onInterstitialDismissed");
	    	 // The ad is destroyed before the reference is cleared. The next LoadFbInterstitialAd
	    	 // then creates a fresh one.
	    	 mInterstitialAd.destroy();
	    	 SetIsFBLoad(false);
	    	 mInterstitialAd = null;
	    	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	 			@Override
    			public void run() {					
    				onCallCPPFBAdClosed();
    				}
    			});


	    }

	    @Override
	    public void onAdClicked(Ad ad) {
	    	Log.i(TAG,"onAdClicked");
		   Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        @Override
	        public void run() {		    			
	        		// A click is reported at once as leaving the application; it is not held back
	        		// until the dismissal.
	        		onCallCPPFBAdLeftApplication();		    			
	        }
	        });
	    }
	    
	};	
	
	public void LoadFbInterstitialAd(Activity activity)
	{
		mCurrActivity = activity;
        Log.i(TAG,"FBInterstitiaAd Interst  --begin");
        // Creating the ad and calling loadAd happen together, and only while no ad object exists.
        if (mInterstitialAd == null) {
    		
            mInterstitialAd = new InterstitialAd(mCurrActivity, FB_Interstitial_ID);
        	// Set listeners for the Interstitial Ad
            mInterstitialAd.setAdListener(mInterstitialAdListener);
            // Load an ad
            mInterstitialAd.loadAd();
            Log.i(TAG,"mInterstitialAd.loadAd");
        }
        	
	}
	
	public void AdShow(Activity activity)
	{
        // A loaded ad is shown; otherwise the call hands off to LoadFbInterstitialAd, which loads
        // only if no ad object exists yet.
        if(mInterstitialAd != null && mInterstitialAd.isAdLoaded()){
        	Log.i(TAG,"mInterstitialAd.show");
            mInterstitialAd.show();
        }else{
        	LoadFbInterstitialAd(activity);
        }
	}
	
	public boolean GetIsFBLoad()
	{
		return bIsFBLoad;
	}
	
	private void SetIsFBLoad(boolean bFlag)
	{
		bIsFBLoad = bFlag;
	}
	

	public static native void onCallCPPFBAdLoaded(); //成功加载了FB广告，会进入这个回调
	
	public static native void onCallCPPFBAdFailedToLoad(int errorCode);//未能加载到物品化广告，会进入这个回调 
	
	public static native void onCallCPPFBAdClosed();//广告展示结束，会进入这个回调
	
	public static native void onCallCPPFBAdOpened();//广告打开时回调

	public static native void onCallCPPFBAdLeftApplication();//广告位被点击，用户点击到广告内容里，要切换到外部应用，会进入这个回调
	

}
