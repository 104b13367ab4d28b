/*
 * Runs a MyCard purchase in stages. getMyCardPayOrder asks NetHandler for a middle order, then for
 * a MyCard pay order. It stores the returned tokens through TransDbHelper and SPUtils, then opens
 * the MyCard pay page through myCardPayResult. onActivityResult takes that page's result: a
 * success goes to NetHandler.verifyMyCardPay, and failures go to the OnMyCardPay callback as JSON
 * carrying a joyCode. myCardPayInit must run first, because it sets the mActivity that later steps
 * use. myCardPaySingleLeak resends the stored MyCard orders of the current user for verification.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.utils.JoySdkLogger;
import com.utils.SPUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

/**
 * mycard渠道支付获取订单
 * 
 */
public class MyCardPay {
	/**
	 * Callback set by getMyCardPayOrder. onActivityResult checks it for null only when data is
	 * null; its other paths call it directly.
	 */
	private OnMyCardPay mOnPay;
	private String mProductId;
	private String mOrder;
	private Context context;
	private Activity mActivity;
	/**
	 * Created in the middle-order callback and filled by the pay-order callback. It is then handed
	 * to verifyMyCardPay, so it always holds the most recent order.
	 */
	private MyCardInf myCardInf;

	private static MyCardPay sInstance;

	/**
	 * Must be called before myCardPayResult or onActivityResult, since both depend on mActivity.
	 */
	public void myCardPayInit(final Activity mActivity) {
		this.mActivity = mActivity;
		sInstance = this;
		context = mActivity.getApplicationContext();
	}

	public String getProductId() {
		return mProductId;
	}

	public String getOrder() {
		return mOrder;
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// With no result Intent, the caller gets joyCode 4, but only if a purchase has already set
		// mOnPay.
		if (data == null) {
			if (mOnPay != null){
				mOnPay.OnMyCardPay(false, jsonFromResult(4, "mycard返回为空"));
			}
			return;
		}

		switch (requestCode) {
		// MyCard支付页面的请求码
		case 9999: {
			try {
				// If the SDK result extra does not parse, control goes to the catch, which reports
				// joyCode 4 with the parser message.
				JSONObject js = new JSONObject(
						data.getStringExtra(Config.PaySDK_Result));
				switch (resultCode) {
				case Activity.RESULT_OK: {
					JoySdkLogger.d("js:" + js.toString());

					String returnCode = js.optString("returnCode");
					String payResult = js.optString("payResult");

					JoySdkLogger.d("returnCode:" + returnCode
							+ "      payResult:" + payResult);
					// Verification needs both values together. For example, returnCode "1" with
					// payResult "0" is reported as a failure that carries the SDK JSON plus
					// joyCode 4.
					if ("1".equals(returnCode) && "3".equals(payResult)) {

						NetHandler.getInstance().verifyMyCardPay(mActivity,
								myCardInf, mOnPay);
					} else {
						mOnPay.OnMyCardPay(false, jsonFromResult(4, js.toString()));
					}
					break;
				}
				// Any non-OK result code, such as Activity.RESULT_CANCELED, is a failure with
				// joyCode 4.
				default:
					mOnPay.OnMyCardPay(false, jsonFromResult(4, js.toString()));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mOnPay.OnMyCardPay(false, jsonFromResult(4, e.getLocalizedMessage()));
			}
			break;
		}
		// Results for other request codes are ignored and produce no callback.
		default: {

			break;
		}
		}

	}

	/**
	 * Starts the pay page on the Activity from myCardPayInit, not the one passed to
	 * getMyCardPayOrder. The args go straight to the SDK; getMyCardPayOrder passes just
	 * mycardauth.
	 */
	public void myCardPayResult(final boolean isTest, final String... args) {
		MyCardSDK mMyCardSDK = new MyCardSDK(mActivity);
		mMyCardSDK.StartPayActivityForResult(isTest, args);
	}

	public void getMyCardPayOrder(final Boolean isTest, final Activity activity,
			final String productid, final String price,
			final String currencyCode, final String cp,
			final String productname, final String facserviceid,
			final OnMyCardPay mOnPay, final String... args) {
		this.mOnPay = mOnPay;
		this.mProductId = productid;

		/**mycard中间键请求*/
		NetHandler.getInstance().requestMiddleOrder(productid, price, cp, new NetHandler.OnRequestMiddleOrder() {

			@Override
			public void onRequestMiddleOrder(boolean isSuccess, String response) {
				String order = null;
				if(isSuccess){
					try {
						JSONObject jsonObject = new JSONObject(response);
						order = jsonObject.getString("order");
						JoySdkLogger.d("mycard中间键请求order结果："+order);
						mOrder = order;
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A middle-order reply without "order" reports joyCode 3 and stops before
						// any pay-order request.
						mOnPay.OnMyCardPay(false, jsonFromResult(3, e.getLocalizedMessage()));
						return;
					}

					myCardInf = new MyCardInf();
					myCardInf.ext = order;
					myCardInf.productid = productid;
					// The account id is captured now so that myCardPaySingleLeak can later match
					// stored rows to the signed-in user.
					myCardInf.accountid = NetHandler.getInstance().getUserId();
					
					NetHandler.getInstance().requestMyCardPayOrder(activity, productid, price, currencyCode, order, productname, facserviceid, 
							new NetHandler.OnRequestMyCardPayOrder() {
								@Override
								public void OnRequestMyCardPayOrder(String result) {
									JoySdkLogger.d("MyCard请求订单结果："+result);
									try {
										JSONObject object = new JSONObject(result);
										String code = object.getString("code");
										// Only code "1" continues; every other code reports
										// joyCode 3 with the raw server reply.
										if("1".equals(code)){
											String message = object.getString("message");
											String order = object.getString("order");
											String mycardauth = object.getString("mycardauth");
											String mycardtradeseq = object.getString("mycardtradeseq");
											
											myCardInf.message = message;
											myCardInf.mycardauth = mycardauth;
											myCardInf.order = order;
											myCardInf.mycardtradeseq = mycardtradeseq;

											// props缓存至库
											TransDbHelper.getInstance(activity).insert(myCardInf);
											// 重要令牌信息存储
											SPUtils.saveUserString(activity, "order", order);
											// The row goes to mycard_table, keyed by order, before
											// the pay page opens. This is the row that
											// myCardPaySingleLeak reads back later.
											SPUtils.saveUserString(activity, "mycardauth", mycardauth);
											SPUtils.saveUserString(activity, "mycardtradeseq", mycardtradeseq);
											// 存储产品id
											SPUtils.saveUserString(activity, "productid", productid);
											// 启动MyCard支付页面
											myCardPayResult(isTest, mycardauth);
										}else {
											mOnPay.OnMyCardPay(false, jsonFromResult(3, result));
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mOnPay.OnMyCardPay(false, jsonFromResult(3, result));
									}
								}
							} , args);
				}else {
					// A failed middle request passes isSuccess (false) and the raw response
					// through unchanged, without adding a joyCode.
					mOnPay.OnMyCardPay(isSuccess, response);
				}
			}
		});

	}

	public interface OnMyCardPay {
		void OnMyCardPay(boolean result, String msg);
		void OnMyCardPaySingleLeak(boolean result, String msg);
	}

	/**
	 * This adds joyCode to data when data is a JSON object, so "{\"a\":1}" with 4 gives
	 * {"a":1,"joyCode":4}. Any other data, null, empty, plain text or broken JSON, gives
	 * {"joyCode":4}.
	 */
	private String jsonFromResult(final int joyCode, final String data) {
		try {
			if (data != null && data.startsWith("{")) {
				final JSONObject jo = new JSONObject(data);
				return jo.put("joyCode", joyCode).toString();
			}
			return (new JSONObject()).put("joyCode", joyCode).toString();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return "{\"joyCode\":" + joyCode + "}";
	}
	
	/** mycard漏单发单*/
	public void myCardPaySingleLeak(Activity mActivity){
		/** mycard漏单发货*/
		TransDbHelper transDbHelper = TransDbHelper.getInstance(mActivity);
		// The list is empty when the table has no rows or the query fails.
		List<MyCardInf> selectMycardList = transDbHelper.selectMycardList();
					
		if(selectMycardList!=null && selectMycardList.size()>0){
			for(int i=0;i<selectMycardList.size();i++){
				/** mycard漏单发货*/
				if(NetHandler.getInstance().getUserId().equals(selectMycardList.get(i).accountid)){
					NetHandler.getInstance().verifyMyCardPaySingleLeak(mActivity, selectMycardList.get(i));
				}else {
					System.out.println("mycard漏单是否验证：userid-"+NetHandler.getInstance().getUserId()+" accountid-"+selectMycardList.get(i).accountid);
				}
			}
		}
	}

}
