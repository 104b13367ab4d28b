/*
 * Fetches and shows a full-screen image advertisement through a chain of three signed POST
 * requests run on a background thread. showAd stores the activity and credentials, picks a server
 * set, creates the dialog on the UI thread, then starts a thread that calls doInit. Each request,
 * when its response has a "code" of "1", calls the next one: doInit leads to getAdUrl, which leads
 * to getApkUrl, which switches back to the UI thread to run showCustomDialog. The fields mAdId,
 * mAdLink and mApkLink carry each step's results to the later steps and to the dialog's buttons.
 * Any failure ends the chain quietly, so no dialog appears.
 */
package com.zenranex.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.third.DeviceInfo;
import com.android.third.SysUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The advertisement class. An ad is fetched in three requests:
 * 1. URL_INIT : initialize with the ad server.
 * 2. URL_GETADURL : get the advertisement image link.
 * 3. URL_APKURL : get the downloadable apk link for that advertisement.
 * The returned links are BASE64 encoded and are decoded one by one,
 * not the complete returned json string.
 */
public class JoyAd {

	/**
	 * The singleton instance.
	 */
	private static JoyAd mJoyAd = null;

	/**
	 * The dialog to be shown.
	 */
	private Dialog mDialog;

	/**
	 * The Activity parameter which get from the outer. 
	 */
	private Activity mActivity;
	/**
	 * The app id for the ad service.
	 * string
	 */
	private String mAppId;
	/**
	 * The app key for the ad service, used to sign requests.
	 * string
	 */
	private String mAppKey;
	/**
	 * The protocol version sent with each request.
	 * string
	 */
	private final String VERSION = "1000";
	/**
	 * The method id of the init request.
	 * string
	 */
	private final String MED_INIT = "1";
	/**
	 * The method id of the ad url request.
	 * string
	 */
	private final String MED_GETADURL = "2";
	/**
	 * The method id of the apk url request.
	 * string
	 */
	private final String MED_APKURL = "3";
	
	/**
	 * The URL_INIT url.
	 * string
	 */
	private String URL_INIT = "http://asia.adserver.example/api/Client/Initialize.ashx";
	/**
	 * The URL_GETADURL url.
	 * string
	 */
	private String URL_GETADURL = "http://asia.adserver.example/api/Client/GetAdShow.ashx";
	/**
	 * The URL_APKURL url.
	 * string
	 */
    private String URL_APKURL = "http://asia.adserver.example/api/Client/GetAdDown.ashx";
    /**
     * The advertisement id which return from URL_GETADURL server.
     * string
     */
	private String mAdId = "";
	/**
	 * The advertisement link which return from URL_GETADURL server.
	 * string
	 */
	private String mAdLink = "";
	/**
	 * The advertisement duration which return from URL_GETADURL server.
	 * string
	 */
	private String mAdDur = "";
	/**
	 * The downloadable apk url which return from URL_APKURL server.
	 * string
	 */
	private String mApkLink = "http://www.baidu.com";

	/**
	 * Get the JoyAd Instance.
	 * @see JoyAd
	 * @return The JoyAd Instance.
	 */
	public static synchronized JoyAd getInstance() {
		// Lazily creates the shared instance returned by every later call; synchronized so two
		// threads calling at once cannot each create one.
		if (mJoyAd == null) {
			mJoyAd = new JoyAd();
		}
		return mJoyAd;
	}

	/**
	 * Don't use this class directly, using getInstance instead please.
	 */
	public JoyAd() {
	}
	
	/**
	 * Show the advertisement dialog.
	 * @param activity The Activity parameter which from your app.
	 * @param appId
	 * The app id for the ad service.
	 * @param appKey
	 * The app key for the ad service.
	 * @param isForeign
	 * A boolean for foreign, true as foreign, or else.
	 * @return void
	 */
	public void showAd(Activity activity, String appId, String appKey, boolean isForeign) {
		// A dialog is built with a particular activity, so a call with a different activity drops
		// the old dialog and the UI-thread runnable below builds a new one.
		if (mActivity != activity) {
			mDialog = null;
		}
		mActivity = activity;
		mAppId = appId;
		mAppKey = appKey;
		
		// Every call rewrites the URL fields, so the latest call's flag decides which server set
		// the whole chain uses; true gives the same URLs as the field defaults.
		if (isForeign) {
			URL_INIT = "http://asia.adserver.example/api/Client/Initialize.ashx";
			URL_GETADURL = "http://asia.adserver.example/api/Client/GetAdShow.ashx";
			URL_APKURL = "http://asia.adserver.example/api/Client/GetAdDown.ashx";
		} else {
			URL_INIT = "http://cn.adserver.example/api/Client/Initialize.ashx";
			URL_GETADURL = "http://cn.adserver.example/api/Client/GetAdShow.ashx";
	        URL_APKURL = "http://cn.adserver.example/api/Client/GetAdDown.ashx";
		}
		
		// With a null activity no request is made, though the id, key and URLs are still stored.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is created on the UI thread and reused when the same activity
					// calls again.
					if (mDialog == null) {
						mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
					}
					
					// The requests block, each for up to 15 seconds to connect and 15 to read, so
					// they run off the UI thread; the thread starts only after the dialog exists.
					Thread t = new Thread() {
						@Override
						public void run() {
							doInit();
						}
					};
					t.start();
				}
			});
		}

	}
	
	/**
	 * Kill the advertisement dialog.
	 * @return void
	 */
	public void dismissAd() {
		// Clearing mDialog also makes a later showCustomDialog do nothing until showAd builds a
		// new dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * Show a custom dialog after getting the advertisement url
	 * @return void
	 */
	private void showCustomDialog() {
		// Does nothing when there is no dialog or it is already on screen, so a second finished
		// chain does not show it twice.
		if (mDialog != null && !mDialog.isShowing()) {
			// The layout and views are found by name at runtime, so the host app must contain a
			// layout named layout_dialog with views img, ok and cancel.
			int nLayout = mActivity.getResources().getIdentifier("layout_dialog", "layout", mActivity.getPackageName());
			mDialog.setContentView(nLayout);
			mDialog.show();

			// init
			int nImageId = mActivity.getResources().getIdentifier("img", "id", mActivity.getPackageName());
			ImageView image = mDialog.findViewById(nImageId);

			BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
			// mAdLink is the decoded image URL that getAdUrl stored before this dialog was
			// requested.
			bitmapUtils.display(image, mAdLink);

			int nOkId = mActivity.getResources().getIdentifier("ok", "id", mActivity.getPackageName());
			Button ok = mDialog.findViewById(nOkId);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK closes the dialog and opens mApkLink, which getApkUrl replaced with the
					// server's decoded link before scheduling this dialog.
					mDialog.dismiss();
					SysUtils.openUrl(mActivity, mApkLink);
				}
			});

			int nCancelId = mActivity.getResources().getIdentifier("cancel", "id", mActivity.getPackageName());
			Button cancel = mDialog.findViewById(nCancelId);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Initialize URL_INIT server.
	 * @return void
	 */
	private void doInit() {
		try {
			// The device model is Base64 encoded and prefixed with "ANDROID "; the other device
			// values go in as DeviceInfo returns them.
			JSONObject obj = new JSONObject();
			obj.put("version", VERSION);
			obj.put("method",  MED_INIT);	
			obj.put("app", "");
			obj.put("devicemodel", "ANDROID " + SysUtils.getBase64Encode(DeviceInfo.getPhoneModel()));
			obj.put("ip", DeviceInfo.getIP());
			obj.put("mac", DeviceInfo.getWlanMac(mActivity));
			obj.put("idfa", DeviceInfo.getAndroidID(mActivity));

			// The form body carries appid, the URL-encoded JSON and a sign that is the MD5 of key,
			// id and encoded JSON joined in that order; for example key k, id a and encoded data d
			// give the MD5 of "kad".
			String postData = 
					"appid=" + mAppId 
					+ "&data=" + SysUtils.getURLEncode(obj.toString())
					+ "&sign=" + SysUtils.getMD5(mAppKey + mAppId + SysUtils.getURLEncode(obj.toString()));
			Log.d("JoyAd", "init: " + URL_INIT + postData);
			
			URL url = new URL(URL_INIT);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(postData.getBytes());
			outputStream.close();
			// Only HTTP 200 is read; any other status is logged and the chain ends here.
			int response = httpURLConnection.getResponseCode();// 请求是否成功
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// Reads the body in 1024-byte chunks until read returns -1 at end of stream,
				// collecting it all before parsing.
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();// 网页的二进制数据
				outStream.close();
				inputStream.close();

				String responseStr = new String(data);
				Log.d("JoyAd", "init rsp: " + responseStr);
				JSONObject responseObj = new JSONObject(responseStr);
				// Only a "code" of "1" moves on to getAdUrl; any other code ends the chain without
				// a log, and a missing "code" key throws and is caught below.
				if ((responseObj.getString("code").equals("1"))) {
					getAdUrl();
				} 
				
				return;
			} else {
				Log.d("JoyAd", "init resp: net error" );
			}

		} catch (Exception e) {
			// Network, JSON and missing-key failures are only printed, so the caller of showAd is
			// never told the ad failed.
			e.printStackTrace();
		}

	}

	/**
	 * Get the advertisement url from URL_GETADURL server.
	 * @return void
	 */
	private void getAdUrl() {
		try {

			JSONObject obj = new JSONObject();
			obj.put("version", VERSION);
			obj.put("method", MED_GETADURL);
			obj.put("type", "1");
			// The country comes from the activity's current locale configuration.
			obj.put("country", mActivity.getResources().getConfiguration().locale.getCountry());
			// Whole seconds since the epoch as a string; for example 5999 ms gives "5".
			obj.put("time", (System.currentTimeMillis() / 1000)+"");
			obj.put("os", "2");
			obj.put("screensize", "1");
			
			// Sends "1" for portrait and "2" for any other orientation value, including undefined.
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				obj.put("screenorient", "1");
			} else {
				obj.put("screenorient", "2");
			}
			
			
			obj.put("devicemodel", "ANDROID " + SysUtils.getBase64Encode(DeviceInfo.getPhoneModel()));
			obj.put("ip", DeviceInfo.getIP());
			obj.put("mac", DeviceInfo.getWlanMac(mActivity));
			obj.put("idfa", DeviceInfo.getAndroidID(mActivity));

			// Signed the same way as the init request, over this request's own encoded JSON.
			String postData = "appid=" + mAppId + "&data=" + SysUtils.getURLEncode(obj.toString()) + "&sign="
					+ SysUtils.getMD5(mAppKey + mAppId + SysUtils.getURLEncode(obj.toString()));
			Log.d("JoyAd", "getAdUrl: " + URL_GETADURL + postData);
			URL url = new URL(URL_GETADURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(postData.getBytes());
			outputStream.close();
			int response = httpURLConnection.getResponseCode();// 请求是否成功
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();// 网页的二进制数据
				outStream.close();
				inputStream.close();

				String responseStr = new String(data);
				Log.d("JoyAd", "getAdUrl rsp: " + responseStr);				
				JSONObject responseObj = new JSONObject(responseStr);
				// The ad id, decoded image link and duration are stored before getApkUrl runs,
				// since that request sends mAdId.
				if ((responseObj.getString("code").equals("1"))) {
					mAdId = responseObj.getString("adid");
					// Only the link value is Base64 decoded, not the whole response.
					mAdLink = SysUtils.getBase64Decode(responseObj.getString("link"));
					mAdDur = responseObj.getString("duration");
					getApkUrl();
				} 
				
				return;
			} else {
				Log.d("JoyAd", "getAdUrl rsp: net error " );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get the downloadable apk url from URL_APKURL server.
	 * @return void
	 */
	private void getApkUrl() {
		try {

			JSONObject obj = new JSONObject();
			obj.put("version", VERSION);
			obj.put("method", MED_APKURL);
			obj.put("type", "1");
			// The ad id from getAdUrl ties this request to the ad that will be shown.
			obj.put("adid", mAdId);
			obj.put("time", (System.currentTimeMillis() / 1000)+"");
			obj.put("os", "2");
			obj.put("devicemodel", "ANDROID " + SysUtils.getBase64Encode(DeviceInfo.getPhoneModel()));
			obj.put("ip", DeviceInfo.getIP());
			obj.put("mac", DeviceInfo.getWlanMac(mActivity));
			obj.put("idfa", DeviceInfo.getAndroidID(mActivity));

			String postData = "appid=" + mAppId + "&data=" + SysUtils.getURLEncode(obj.toString()) + "&sign="
					+ SysUtils.getMD5(mAppKey + mAppId + SysUtils.getURLEncode(obj.toString()));
			Log.d("JoyAd", "getApkUrl: " + URL_APKURL + postData);
			URL url = new URL(URL_APKURL);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(15000);
			httpURLConnection.setReadTimeout(15000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(postData.getBytes());
			outputStream.close();
			int response = httpURLConnection.getResponseCode();// 请求是否成功
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = httpURLConnection.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();// 网页的二进制数据
				outStream.close();
				inputStream.close();

				String responseStr = new String(data);
				Log.d("JoyAd", "getApkUrl rsp: " + responseStr);
				JSONObject responseObj = new JSONObject(responseStr);
				if ((responseObj.getString("code").equals("1"))) {
					// The decoded link replaces the default so the OK button opens it.
					mApkLink = SysUtils.getBase64Decode(responseObj.getString("link"));
					// This code still runs on the background thread, so the dialog has to be shown
					// through the activity's UI thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCustomDialog();
						}
					});
				} 
				return;
			} else {
				Log.d("JoyAd", "getApkUrl rsp: net error " );
			}

		} catch (Exception e) {
			// A failure here leaves the dialog unshown even though the earlier two requests
			// succeeded.
			e.printStackTrace();
		}

	}

}
