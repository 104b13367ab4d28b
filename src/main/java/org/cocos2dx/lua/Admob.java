/*
 * Drives a single AdMob interstitial for the game. LoadAd builds the ad object on first use and
 * requests an ad, and AdShow shows it once loaded or otherwise starts a load. The shared
 * adListener updates Java state at once and queues the matching static native call onto the
 * Cocos2dxGLSurfaceView GL thread. The current ad, the activity, the bIsAdmobLoad flag read
 * through GetIsAdmobLoad, and bClick are all static, so every caller shares one ad. Closing an ad
 * nulls it, so the next LoadAd builds a fresh InterstitialAd.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class Admob
{
	public static final String TAG = "Admob";
	/**
	 * Ad unit id given to every InterstitialAd that LoadAd creates.
	 */
	private static final String admob_Interstitial_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

	public static Admob mAdmob= null;
	
	private static InterstitialAd mInterstitialAd = null;

	private static Activity mCurrActivity = null;
	
	/**
	 * True from onAdLoaded until onAdClosed or onAdFailedToLoad. getInstance resets it to false
	 * only when it first creates the instance.
	 */
	public static boolean bIsAdmobLoad = false;
	/**
	 * Set by onAdLeftApplication and cleared in onAdClosed once reported, so each click reaches
	 * native code once, just before that ad's close event.
	 */
	public static boolean bClick = false;

	//获取唯一实例
	public static synchronized Admob getInstance()
	{
		if(mAdmob == null)
		{
			mAdmob = new Admob();
			bIsAdmobLoad = false;
		}
		return mAdmob;
	}

	/**
	 * The callbacks update Java state directly but defer every native call to the GL thread
	 * through queueEvent.
	 */
	AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
            	super.onAdClosed();
            	// Dropping the used ad makes LoadAd's null check build a new InterstitialAd for
            	// the next request.
            	mInterstitialAd = null;
            	SetIsAdmobLoad(false);
            	Log.i(TAG,"onAdClosed");
            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                     // If the user clicked during this ad, the left-application event is sent
                     // before the close event, inside the same queued task.
                     if(bClick){
                    	 onCallCPPAdAdmobLeftApplication();
                    	 bClick=false;
                         }
                		onCallCPPAdmobAdClosed();
                    }
                });
            	}

            @Override
            public void onAdFailedToLoad(final int errorCode) {
            	super.onAdFailedToLoad(errorCode);
            	SetIsAdmobLoad(false);
            	Log.i(TAG,"onAdFailedToLoad");
            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {						
						onCallCPPAdmobAdFailedToLoad(errorCode);
                    }
                });
            	}

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG,"onAdLeftApplication");
                // No native call is made here; onAdClosed reports the click later.
                bClick = true;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG,"onAdOpened");
            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
						
						onCallCPPAdmobAdOpened();
						
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                SetIsAdmobLoad(true);
                Log.i(TAG,"onAdLoaded");
            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                 @Override
                    public void run() {						
						onCallCPPAdmobAdLoaded();
						
                    }
                });
            }

        };
	
	public void LoadAd(Activity activity)
	{
		// The stored activity is used only as the context for a newly built InterstitialAd.
		mCurrActivity = activity;
		Log.i(TAG,"admob Interst  --begin");
        if (mInterstitialAd == null) {
    		
		    mInterstitialAd = new InterstitialAd(mCurrActivity);
		    mInterstitialAd.setAdUnitId(admob_Interstitial_ID);
		    mInterstitialAd.setAdListener(adListener);
        }
        	

        // Skips the request while one is already loading or an ad is ready, so repeated LoadAd or
        // AdShow calls do not restart a load.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
        	
		    AdRequest adRequest = new AdRequest.Builder().build();
		    Log.i(TAG,"adMobloadAd");
		    try
		    {
		    	mInterstitialAd.loadAd(adRequest);
		    }
		    catch(Exception e)
		    {
		    	// A thrown failure is only logged: bIsAdmobLoad keeps its value and no native
		    	// callback fires.
		    	Log.i("LoadAd","mInterstitialAd.loadAd(adRequest) is fail:" + e.toString());
		    }

        }
	}
	public void AdShow(Activity activity)
	{

		// Without a ready ad, AdShow starts a load instead of showing. The caller must call it
		// again after onCallCPPAdmobAdLoaded to actually display the ad.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			
            Log.i(TAG,"AdShow");
            try
            {
            	mInterstitialAd.show();
            } 
            catch (Exception e) {
            	// A failed show is only logged, with no native callback.
            	Log.i("AdShow","mInterstitialAd.show() is fail:" + e.toString());
			}

        } else {
	    	LoadAd(activity);
        }

		
	}
	
	public boolean GetIsAdmobLoad()
	{
		return bIsAdmobLoad;
	}
	
	private void SetIsAdmobLoad(boolean bFlag)
	{
		bIsAdmobLoad = bFlag;
	}

	//成功加载了ADMOB广告，会进入这个回调 
	public static native void onCallCPPAdmobAdLoaded();
	
	//未能加载到物品化广告，会进入这个回调 
	public static native void onCallCPPAdmobAdFailedToLoad(int errorCode);
	//广告展示结束，会进入这个回调
	public static native void onCallCPPAdmobAdClosed();
	//广告位被点击，用户点击到广告内容里，要切换到外部应用，会进入这个回调
	public static native void onCallCPPAdAdmobLeftApplication();
	//广告打开时回调
	public static native void onCallCPPAdmobAdOpened();

}
