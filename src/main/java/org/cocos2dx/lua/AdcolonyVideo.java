/*
 * Wraps the AdColony SDK so the Cocos2d-x Lua game can configure zones, play reward videos and get
 * their events. A single shared instance configures the SDK with the caller's activity and zone
 * list, then registers itself for availability and reward callbacks. AdColonyShow plays a video
 * only when its zone reports "active". Each SDK callback is queued onto the Cocos2dxGLSurfaceView
 * GL thread before it calls a static native method, so native handlers run on the game's rendering
 * thread. onResume passes AdColony the activity stored by AdcolonyInit, which is null until
 * AdcolonyInit has run.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class AdcolonyVideo implements AdColonyAdAvailabilityListener,AdColonyV4VCListener, AdColonyAdListener 
{
	public static final String TAG = "AdcolonyVideo";
	/**
	 * Created lazily by getInstance. That method is synchronized, so concurrent first calls still
	 * produce one instance.
	 */
	private static AdcolonyVideo      mAdcolonyVideo = null;

	/**
	 * Static and written only by AdcolonyInit; onResume reads it back.
	 */
	private static Activity mCurrActivity = null;

	//获取唯一实例
	public static synchronized AdcolonyVideo getInstance()
	{
		if(mAdcolonyVideo == null)
		{
			mAdcolonyVideo = new AdcolonyVideo();
		}
		return mAdcolonyVideo;
	}
	public void AdcolonyInit(Activity activity,String Zone_ids,String App_id )
	{
		mCurrActivity = activity;
		// Zone ids arrive as one space-separated string, so "z1 z2" becomes {"z1","z2"}. Two
		// spaces in a row would add an empty entry.
		String[] arrZone_ids = Zone_ids.split(" ");
		AdColony.configure(mCurrActivity, "version:1.0,store:google", App_id, arrZone_ids);
		// Only availability and reward callbacks are registered globally. Start and finish
		// callbacks come from the listener attached to each ad in AdColonyShow.
		AdColony.addAdAvailabilityListener(this);
		AdColony.addV4VCListener(this);
	}

	public void AdColonyShow(String Zone_id)
	{
		// When the zone is not "active" the call does nothing, and the caller gets no callback.
		// IsAdcolonyLoad applies the same test.
		if(AdColony.statusForZone(Zone_id).equals("active"))
		{
			// Attaching this instance routes onAdColonyAdStarted and onAdColonyAdAttemptFinished
			// for this ad back here.
			AdColonyV4VCAd v4vc = new AdColonyV4VCAd(Zone_id).withListener( this );
			v4vc.show();	
		}
	}

	public boolean IsAdcolonyLoad(String ZONE_ID)
	{

		boolean bFlag = false;

		if(AdColony.statusForZone(ZONE_ID).equals("active"))
		{
			bFlag = true;
		}

		return bFlag;
	}


	    
	    //Notifications
	    public void onAdColonyAdAvailabilityChange( final boolean available, final String zone_id){
	    	 // Availability changes are only printed to standard output; nothing is passed to
	    	 // native code.
	    	 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
		            @Override
		            public void run() {
		            	if(available){
		            		System.out.printf("onAdColonyAdAvailabilityChange is true");		       
		            	}else{
		            		System.out.printf("onAdColonyAdAvailabilityChange is false");
		            	}	
		            }
		        });
	    }
	    
	    public void onAdColonyV4VCReward( final AdColonyV4VCReward reward ){
	    	
	    	 // A reward whose success() is false is dropped. Only a successful reward's amount is
	    	 // forwarded.
	    	 if ( reward.success() ) {  
	    		 Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	    	            @Override
	    	            public void run() {
	    	    			// This resolves to the static native int overload, not to this method,
	    	    			// because reward.amount() is passed as the argument.
	    	    			onAdColonyV4VCReward(reward.amount());
	    	            }
	    	        });
	    	    }
	    	}
	    
	    public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
	    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	// The zone id tells native code which zone's video was closed or finished.
	            	onAdColonyAdAttemptFinished(ad.getZoneID());
	            }
	        });
	    }
	    
	    public void onAdColonyAdStarted(final AdColonyAd ad) {
	    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	            @Override
	            public void run() {
	    			onAdColonyAdStartedInZone(ad.getZoneID());
	            }
	        });
	    }

		public void onResume()
	    {
	    	// Resumes AdColony with the activity saved by AdcolonyInit.
	    	AdColony.resume(mCurrActivity);
	    }
	    
	    public void onPause()
	    {
	      	AdColony.pause();
	    }
		public static native void onAdColonyV4VCReward(int amount); //奖励方法amount是该视频可以给玩家的随机奖励或某游戏内货币的数量number

		public static native void onAdColonyAdAttemptFinished(String zoneid); //(5)插屏视频播放后，在zoneid区域内，玩家选择关闭或播放完成，这个时候会调这个方法
		public static native void onAdColonyAdStartedInZone(String zoneid); //(6)当广告即将开始播的时候会调语句
	

}
