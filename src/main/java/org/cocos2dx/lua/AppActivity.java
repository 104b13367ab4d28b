/*
 * Wires the Android lifecycle to the SDK bridge. onCreate registers this activity before the video
 * ad SDKs start, onResume and onPause go only to AdColony, and activity results and destruction
 * are forwarded to the bridge.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenranex.sdk.ZenranexSDK;

/**
 * The game's activity: hands itself to the SDK bridge, starts the ad SDKs that need a start and
 * forwards the lifecycle calls they ask for.
 */
public class AppActivity extends Activity {
	private static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
	private static final String ADCOLONY_ZONE_IDS = "YOUR_ADCOLONY_ZONE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZenranexSDK.setCurrentActivity(this);
		VungleVideo.getInstance().VungleInit(this);
		AdcolonyVideo.getInstance().AdcolonyInit(this, ADCOLONY_ZONE_IDS, ADCOLONY_APP_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdcolonyVideo.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdcolonyVideo.getInstance().onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to the bridge after the framework's own
		// handling.
		ZenranexSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The bridge is told before super.onDestroy, while the activity is not yet destroyed.
		ZenranexSDK.onDestroy();
		super.onDestroy();
	}
}
