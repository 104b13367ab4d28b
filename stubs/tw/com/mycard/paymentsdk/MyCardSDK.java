package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the MyCard payment SDK (billing service, not served): opens MyCard's pay page for
 * result with request code 9999, for the auth code given first. The page's JSON answer comes back
 * in the extra Config.PaySDK_Result. Nothing is ever paid on its own.
 */
public class MyCardSDK {
	public static final int REQUEST_CODE = 9999;
	public static final String ACTION_PAY = "tw.com.mycard.paymentsdk.PAY";
	public static final String EXTRA_AUTH_CODE = "authCode";
	public static final String EXTRA_SANDBOX_MODE = "sandBoxMode";

	private final Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean isTest, String... args) {
		Intent intent = new Intent(ACTION_PAY).putExtra(EXTRA_SANDBOX_MODE, isTest).putExtra(EXTRA_AUTH_CODE, args[0]);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}
