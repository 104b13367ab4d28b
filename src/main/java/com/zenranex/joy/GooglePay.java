/*
 * Wraps an in-app billing helper to start billing, list product details, run one purchase end to
 * end, and recover purchases that were never consumed. The purchase path runs through pay, then
 * payInGoogle, then the Activity result forwarded by onActivityResult, then
 * mPurchaseFinishedListener, and ends in mConsumeFinishedListener. Along the way mCurTrans
 * collects the product details, both server order numbers and the purchase data. init must run
 * first, because every other call uses mHelper and mDbHelper. Results reach callers as JSON
 * strings built by jsonFromResult, each carrying a joyCode.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.pay.IabHelper;
import com.google.pay.IabResult;
import com.google.pay.Inventory;
import com.google.pay.Purchase;
import com.google.pay.SkuDetails;
import com.utils.JoySdkLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
	public static final String CHANNEL_NAME = "haiwai";
	
	/**
	 * data is a jsonFromResult string. joyCode 1 means verified success, 2 a middle-order failure
	 * or an exception in pay, 3 a server order or verification failure, 4 a SKU, launch, purchase
	 * or consume failure, and 5 no Play Services.
	 */
	public interface OnPay {
		/**
		 * 完成支付
		 * @param isSuccess
		 * @param data
		 */
		public void onPay(boolean isSuccess, String data);
	}
	
	/**
	 * On failure data is the IabResult message. On success it is the inventory's or the query
	 * result's text.
	 */
	public interface OnQueryInventory{
		public void onQueryInventory(boolean success, String data);
	}
	
	public interface OnInit {
		/**
		 * 完成初始化
		 * @param result
		 */
		public void onInit(int result, String data);
	}
	
	/**
	 * On success data is {"skus":[...]} with one object per product. On an IabResult failure it is
	 * {"skus" : ""}.
	 */
	public interface OnQuerySkusDetails{
		/**
		 * 完成查找商品列表详细信息
		 * @param success
		 */
		public void onQuerySkusDetails(boolean success, String data);
	}
	
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	/**
	 * Value passed to OnInit when building or starting the helper throws, so it stands apart from
	 * IabResult response codes.
	 */
	private static final int PLAY_SERVICES_ERROR = 100;
	private IabHelper mHelper = null;
  private Activity mActivity;
  private OnPay mOnPay;
  private OnQueryInventory mOnQueryInventory;
  /**
   * Replaced by each pay call and filled in by later callbacks, so a second pay before the first
   * finishes overwrites the transaction the listeners still read.
   */
  private TransInf mCurTrans = null;//存放当前待支付的请求
  /**
   * Local store of pending transactions, used to restore ext and accountid when a purchase is
   * found unconsumed.
   */
  private TransDbHelper mDbHelper = null;
  /**
   * Filled by queryInventoryAsync and read later by mReceivedInventoryListener, which checks only
   * these SKUs.
   */
  private ArrayList<String> mCurQuerySkus = new ArrayList<String>();
  /**
   * Returns true only when Play Services reports SUCCESS. For a user-recoverable error it shows
   * the resolution dialog and still returns false.
   */
  private boolean checkPlayServices(Activity activity, OnInit listener) {
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
      if (resultCode != ConnectionResult.SUCCESS) {
          if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
              GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                      PLAY_SERVICES_RESOLUTION_REQUEST).show();
          } else {
				JoySdkLogger.e("This device is not supported");
              return false;
          }
          return false;
      }
      return true;
  }

	/**
	 * 初始化帮助类
	 * 
	 * @param listener 初始化完成后的回调函数
	 */
	public void init(Activity activity, final OnInit listener) 
	{
	    try {
 	      // Kept so the listeners can pass an Activity to the server verification calls long after
 	      // this method returns.
 	      mActivity = activity;  
	      mHelper = new IabHelper(activity, "");
	      mHelper.enableDebugLogging(false);
	      mDbHelper = TransDbHelper.getInstance(activity);
	      // Setup is asynchronous, so the caller learns the outcome only through listener.onInit.
	      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	               public void onIabSetupFinished(IabResult result) {
						// The IabResult response code is passed through as the init result. The
						// exception path below reports PLAY_SERVICES_ERROR (100) instead.
						listener.onInit(result.getResponse(), result.toString());
	               }
	         });
    	} catch(Exception e) {
			JoySdkLogger.d("谷歌支付系统初始化失败，请检查如下情况：");
			JoySdkLogger.d("1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
			JoySdkLogger.d("2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
			JoySdkLogger.d("3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
			JoySdkLogger.d("4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
			JoySdkLogger.d("5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
			JoySdkLogger.d("6. 请检查APK签名是否与提交给谷歌的APK相同");
			JoySdkLogger.d("7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
    		e.printStackTrace();
      		listener.onInit(PLAY_SERVICES_ERROR, e.getLocalizedMessage());
    	}
	}
	
	/**
	 * 查询用户已经具有的商品信息
	 * @param skuList 需要查询的商品ID列表	
	 * @param listener 查询完毕的回调函数
	 */
	public void queryInventoryAsync(List<String> skuList, OnQueryInventory listener) {
		JoySdkLogger.d("查询用户具有的商品信息");
	    try {
			// The listener and the SKU copy must be set before the async query starts, since
			// mReceivedInventoryListener reads both fields. Clearing the list drops SKUs left from
			// an earlier query.
			mOnQueryInventory = listener;			
			mCurQuerySkus.clear();
			for(String sku :skuList)
			{
				mCurQuerySkus.add(sku);
			}
			// Runs the query through mReceivedInventoryListener, which may consume purchases and
			// call the server before reporting.
			mHelper.queryInventoryAsync(mReceivedInventoryListener);
	    }catch(Exception e){
			JoySdkLogger.d("查询用户具有的商品信息失败，异常信息：" +  e.getMessage() );
			JoySdkLogger.d("请检查如下情况：");
			JoySdkLogger.d("1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
			JoySdkLogger.d("2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
			JoySdkLogger.d("3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
			JoySdkLogger.d("4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
			JoySdkLogger.d("5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
			JoySdkLogger.d("6. 请检查APK签名是否与提交给谷歌的APK相同");
			JoySdkLogger.d("7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
			JoySdkLogger.d("8. 请检查是否在谷歌后台正确配置了商品");
		   	listener.onQueryInventory(false, e.getLocalizedMessage());
	    }
	}
	
	/**
	 * 查询商品列表信息
	 * 
	 * @param skus 传入的商品id列表.
	 * @param listener 查找完毕的回调
	 */
	public void querySkus(Activity activity, ArrayList<String> skus,final OnQuerySkusDetails listener)
	{	    
		try{
			// Looks up one-time products ("inapp") for the given SKUs. Failures come back through
			// the listener as a failed IabResult.
			mHelper.querySkuDetailsAsync(skus, "inapp", new IabHelper.QuerySkuDetailsFinishedListener() {						
				@Override
				public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
					if (result.isFailure()){
						if(listener!=null)
							listener.onQuerySkusDetails(false,"{\"skus\" : \"\"}");
						return;
					}else{
						try{
							JSONObject obj = new JSONObject();
							JSONArray objArr = new JSONArray();
							obj.put("skus", objArr);															
							for(SkuDetails skudetail : skuDetails)
							{
								// Converts micro-units to currency units, for example 1990000
								// micros becomes 1.99. Dividing by 10^6 always terminates, so
								// BigDecimal.divide without a scale cannot throw here.
								BigDecimal priceAmount = new BigDecimal(skudetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));
								System.out.println("JoySdk, 获得谷歌后台配置的商品:" + skudetail.toString());
								// TransInf serves only as a holder. Description is read into it
								// but not written to the JSON.
								TransInf inf = new TransInf();
								inf.description = skudetail.getDescription();	
								inf.price = skudetail.getPrice();
								inf.sku = skudetail.getSku();
								inf.title = skudetail.getTitle();
								inf.type = skudetail.getType();
								inf.priceAmountMicros = priceAmount.toString();
								inf.priceCurrencyCode = skudetail.getPriceCurrencyCode();
								JSONObject infObj = new JSONObject();
								infObj.put("sku", inf.sku);
								infObj.put("price", inf.price);
								infObj.put("title", inf.title);
								infObj.put("type", inf.type);
								infObj.put("priceAmountMicros", inf.priceAmountMicros);
								infObj.put("priceCurrencyCode", inf.priceCurrencyCode);
								objArr.put(infObj);
							}
							
							if(listener!=null)
								listener.onQuerySkusDetails(true,obj.toString());
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}															
					}
				}
			});
 	    }catch(Exception e){
			e.printStackTrace();
			Log.d("JoySdk", "获取谷歌后台配置的商品列表失败");
			Log.d("JoySdk", "请检查如下情况：");
			Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
			Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
			Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
			Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
			Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
			Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同");
			Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
			Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品");
    	}
	}
	
	/**
	 * 调用谷歌进行支付
	 * @param sku 应用上配置的商品id
	 * @param cp  应用上传入的透传参数，返回时原样返回
	 * @param listener 支付完毕后的回调
	 */
	public void pay(
			final Activity activity,
			final String sku,	
			final String cp,
	        final OnPay listener) {		
		JoySdkLogger.d("pay: "+sku);

		try{
			mOnPay = listener;
			// Checks availability before any billing call. Without Play Services the caller gets
			// joyCode 5 and nothing else runs.
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)!=ConnectionResult.SUCCESS)
			{
				mOnPay.onPay(false,jsonFromResult(5,"No Google framework"));				
			}
			else{
				ArrayList<String> skus = new ArrayList<String>();
				skus.add(sku);
				// Fetches details for the single SKU so the price and currency can be sent with
				// both server order requests.
				mHelper.querySkuDetailsAsync(skus, "inapp", new IabHelper.QuerySkuDetailsFinishedListener(){
					@Override
					public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
						if (result.isFailure()){
							JoySdkLogger.d(" 查询商品详细信息失败，原因: " + result.getMessage());
							mOnPay.onPay(false, jsonFromResult(4, result.toString()));
							mOnPay = null;
						}
						else{
							// An empty list means the SKU is not configured. This is reported as
							// joyCode 4, the same as a query failure.
							if (skuDetails.size()==0){
								JoySdkLogger.d(" 查询商品详细信息失败，谷歌后台没有配置商品");
								mOnPay.onPay(false, jsonFromResult(4, result.toString()));
								mOnPay = null;
							}							
							else
							{
								// Starts a fresh transaction, discarding any earlier one held in
								// mCurTrans.
								mCurTrans = new TransInf();
								Iterator<SkuDetails> it = skuDetails.iterator();
								// 只取第一个商品的详细信息
								if(it.hasNext())
								{
									SkuDetails skudetail = it.next();
									BigDecimal priceAmount = new BigDecimal(skudetail.getPriceAmountMicros()).divide(new BigDecimal(1000000));
									JoySdkLogger.d(" 查询到商品详细信息:" + skudetail.toString());									
									mCurTrans.description = skudetail.getDescription();		
									mCurTrans.price = skudetail.getPrice();
									mCurTrans.sku = skudetail.getSku();
									mCurTrans.title = skudetail.getTitle();
									mCurTrans.type = skudetail.getType();
									mCurTrans.priceAmountMicros = priceAmount.toString();
									mCurTrans.priceCurrencyCode = skudetail.getPriceCurrencyCode();	
									JoySdkLogger.d("querySkuDetailsAsync(Activity activity, final String sku):" + priceAmount.toString());
								}
								// 请求中间订单，返回的是中间订单号
								NetHandler.getInstance().requestMiddleOrder(
										sku,
										mCurTrans.priceAmountMicros,
										cp,
										new NetHandler.OnRequestMiddleOrder() {
											@Override
											public void onRequestMiddleOrder(boolean success, String response) {
												if (success) {
													try {
														JSONObject obj = new JSONObject(response);													
														// The middle order number is kept in ext and
														// returned to the caller as "order" after
														// verification succeeds.
														mCurTrans.ext = obj.getString("order");
													} catch (JSONException e) {
														e.printStackTrace();
														mOnPay.onPay(false, jsonFromResult(3, response));
														mOnPay = null;
														return;
													}
													NetHandler.getInstance().requestGooglePayOrder(activity,
															mCurTrans.sku,
															mCurTrans.priceAmountMicros,
															mCurTrans.priceCurrencyCode,
															mCurTrans.ext, new NetHandler.OnRequestGooglePayOrder() {
														@Override
														public void onRequestGooglePayOrder(boolean success, String result) {
															if (success) {
																try {
																	JSONObject object = new JSONObject(result);
																	String order = object.getString("order");																
																	// 服务端生成了一笔新的订单，这里需要把服务端的订单号存在本地，以便支付完成时校验																
																	mCurTrans.order = order;
																	mCurTrans.accountid = NetHandler.getInstance().getUserId();
																	payInGoogle(activity);																
																}catch(Exception e)
																{
																	mOnPay.onPay(false, jsonFromResult(3, result));
																	mOnPay = null;				
																}											
															} else {
																JoySdkLogger.d("pay: request google order fail");															
																mOnPay.onPay(false, jsonFromResult(3, result));
																mOnPay = null;				
															}
														}
													});
												} else {
													Log.d("JoySdk", "pay: request middle order fail");
													mOnPay.onPay(false, jsonFromResult(2, response));
													mOnPay = null;
												}
											}
										});						
							}
						}
					}
				});
			}
		} catch (Exception e) {
 			e.printStackTrace();
			Log.d("JoySdk", "获取谷歌后台配置的商品信息失败");
			Log.d("JoySdk", "请检查如下情况：");
			Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
			Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
			Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
			Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
			Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
			Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同");
			Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
			Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品");
			// A synchronous exception anywhere in the setup above reports joyCode 2.
			mOnPay.onPay(false, jsonFromResult(2, e.getLocalizedMessage()));
			mOnPay = null;
		}
	}
	
	/**
	 * Writes mCurTrans to the local store before launching the flow. A purchase that is later
	 * found unconsumed can then be matched and its ext and accountid restored. Request code 10001
	 * must match the one onActivityResult forwards.
	 */
	public void payInGoogle(Activity activity)
	{
			// 发起谷歌支付
		try {
				System.out.println("-----获取订单成功时：" + mDbHelper.select());
				mDbHelper.insert(mCurTrans);
				mHelper.launchPurchaseFlow(activity, mCurTrans.sku, 10001, mPurchaseFinishedListener, mCurTrans.order);

			} catch (Exception e) {
				e.printStackTrace();
				mOnPay.onPay(false, jsonFromResult(4, e.getLocalizedMessage()));
				mOnPay = null;
				Log.d("JoySdk", "启动谷歌支付失败");
				Log.d("JoySdk", "请检查如下情况：");
				Log.d("JoySdk", "1. 请检查手机上是否有谷歌框架（可以查看是否有谷歌商店）");
				Log.d("JoySdk", "2. 请检查手机上是否有谷歌账号（可以进入谷歌商店看是否有账号）");
				Log.d("JoySdk", "3. 请检查谷歌账号是否能够支付（可以进入谷歌商店看是否有能花钱购买的app）");
				Log.d("JoySdk", "4. 请检查谷歌账号是否是测试账号（去谷歌后台查看）");
				Log.d("JoySdk", "5. 请检查谷歌账号是接收了测试邀请（去谷歌后台获取测试邀请链接打开）");
				Log.d("JoySdk", "6. 请检查APK签名是否与提交给谷歌的APK相同");
				Log.d("JoySdk", "7. 请检查APK VersionCode是否与提交给谷歌的APK相同");
				Log.d("JoySdk", "8. 请检查是否在谷歌后台正确配置了商品");
			}
	}

	/**
	 * For each queried SKU it builds a transaction from the product details. When a purchase
	 * exists, it adds the Google order data and replaces any stored record, keeping the stored ext
	 * and accountid. It then consumes all found purchases and asks the server to verify the leaked
	 * payments.
	 */
	private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      	System.out.println("inventory:"+result.getResponse());
          if (result.isFailure()){
      			System.out.println("JoySdk, 查询在谷歌购买的商品失败, 原因:"+result.getMessage());
          	mOnQueryInventory.onQueryInventory(false, result.getMessage());
          }
          else {
          	System.out.println("JoySdk, 查询在谷歌购买的商品成功");
          	List<Purchase> purchases = new ArrayList<Purchase>();
          	//遍历当前inventory对象,获取当前已经购买未经验证的商品,提交后台待验证 
          	for(String sku: mCurQuerySkus)
          	{
          		TransInf trans = new TransInf();
          		if(inventory.hasDetails(sku)){
	        			SkuDetails detail = inventory.getSkuDetails(sku);
	        			Log.d("JoySdk",detail.toString());
	        	    trans.description = detail.getDescription();	
	          	  trans.price = detail.getPrice();
	          		trans.sku = detail.getSku();
	          		trans.title = detail.getTitle();
	          		trans.type = detail.getType();
	          		trans.priceAmountMicros = new BigDecimal(detail.getPriceAmountMicros()).divide(new BigDecimal(1000000)).toString();
	          		trans.priceCurrencyCode = detail.getPriceCurrencyCode();	          	    
	              System.out.println("JoySdk, 在谷歌查询到的已经购买的商品信息："+detail.toString());   		
              }
          		if(inventory.hasPurchase(sku)){
              	Purchase purchase = inventory.getPurchase(sku);
              	System.out.println("JoySdk, 在谷歌已经购买的商品，需要去平台验证的信息："+purchase.getOriginalJson());
              	trans.googleOrder = purchase.getOrderId();
              	trans.googleSignature = purchase.getSignature();
              	// The developer payload is the server order number set in payInGoogle, which links
              	// this purchase to its stored record.
              	trans.order = purchase.getDeveloperPayload();
              	trans.googlePurchaseData = purchase.getOriginalJson();
              	purchases.add(purchase);
              	TransInf storedTrans = mDbHelper.select(trans);
              	System.out.println("漏单功能---查询存储数据：" + storedTrans);
	  			// An empty sku in the returned record means no stored match. The new record is
	  			// then inserted without ext or accountid.
	  			if(!storedTrans.sku.isEmpty()){
	  				mDbHelper.remove(storedTrans); //清除旧订单
	  				trans.ext = storedTrans.ext;
	  				trans.accountid = storedTrans.accountid;
	  				
	  			}
              	System.out.println("-----谷歌查询存在漏单（没有消费）：" + trans);
              	mDbHelper.insert(trans);
              }	                  	
          	}
          	
          	// With nothing to consume, it still triggers leak verification and reports success
          	// with the inventory text.
          	if(purchases.size() == 0){
						NetHandler.getInstance().verifyLeakGooglePay(mActivity);
          		mOnQueryInventory.onQueryInventory(true, inventory.toString());
          		return;
          	}
			
					// Consumes all found purchases in one call. The per-purchase results are not
					// inspected, and success is reported with the outer query result.
					mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
						
						@Override
						public void onConsumeMultiFinished(List<Purchase> purchases,
								List<IabResult> results) {
							System.out.println("漏单消费");	
						  	NetHandler.getInstance().verifyLeakGooglePay(mActivity);
							 mOnQueryInventory.onQueryInventory(true, result.toString());
							
						}
					});
		
          } 
      }
  };


// Callback for when a purchase is finished
  private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
      // Called by the helper after handleActivityResult. It stores Google's purchase data on
      // mCurTrans and moves on to consumption.
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
          JoySdkLogger.d("JoySdk", "Purchase finished: " + result + ", purchase: " + purchase);
          if (result.isFailure()) {
          	
        	  JoySdkLogger.d("JoySdk, 谷歌支付失败, 原因:"+result.getMessage());

        	  mOnPay.onPay(false, jsonFromResult(4, result.toString()));
        	  mOnPay = null;
            return;
          }
          // A purchase for a different SKU gets no callback, so mOnPay stays set.
          if (purchase.getSku().equals(mCurTrans.sku)) {
        	  JoySdkLogger.d("JoySdk, 谷歌支付启动成功, 支付信息："+purchase.getOriginalJson()+",order: "+purchase.getDeveloperPayload());			
			mCurTrans.googleOrder = purchase.getOrderId();
 			mCurTrans.googleSignature = purchase.getSignature();
 			mCurTrans.googlePurchaseData = purchase.getOriginalJson();
 			mCurTrans.order = purchase.getDeveloperPayload();
			
			System.out.println("-----支付成功后:" + mCurTrans);
			// Replaces the record written in payInGoogle with one that now carries Google's order,
			// signature and purchase data.
			TransInf storedTrans = mDbHelper.select(mCurTrans);
			if(!storedTrans.sku.isEmpty()) mDbHelper.remove(mCurTrans); //清除旧订单
			mDbHelper.insert(mCurTrans);
			// Consumption must succeed before server verification starts in
			// mConsumeFinishedListener.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
          }
      }
  };

  /**
   * Verifies the consumed purchase with the server using mCurTrans, so mCurTrans must still hold
   * the purchase set in mPurchaseFinishedListener.
   */
  private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
      public void onConsumeFinished(Purchase purchase, IabResult result) {

          if (result.isSuccess()) {
            JoySdkLogger.d(" 商品在谷歌消费成功");	
			NetHandler.getInstance().verifyGooglePay(
					mActivity,
					mCurTrans, new NetHandler.OnVerifyGooglePay(){
						@Override
						public void onVerifyGooglePay(String response) {
							try {
								JSONObject object = new JSONObject(response);
								// A code of 1 means the server accepted the payment. The local
								// record is then removed and the middle order number is added as
								// "order".
								if (object.getInt("code") == 1) {
									mDbHelper.remove(mCurTrans); //清除旧订单
									JSONObject resJson = new JSONObject(response);
									resJson.put("order", mCurTrans.ext);
									mOnPay.onPay(true, jsonFromResult(1,resJson.toString()));
									mOnPay = null;
								}else{
									mOnPay.onPay(false, jsonFromResult(3, response));
									mOnPay = null;
								}													
							} catch (JSONException e) {
								e.printStackTrace();
								mOnPay.onPay(false, jsonFromResult(3, response));
								mOnPay = null;
							}
						}
					});											
          }
          else {       	
            JoySdkLogger.d(" 商品在谷歌消费失败，原因："+result.getMessage());            		  
            // Reports the purchase text with joyCode 4. The stored record is left in place for the
            // inventory recovery.
            mOnPay.onPay(false,jsonFromResult(4,  purchase.toString()));
      	  	mOnPay = null;
          }
      }
  };

  /**
   * Only request code 10001, the one used by payInGoogle, reaches the helper. Any exception from
   * it is printed and otherwise dropped.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
      if (requestCode == 10001) {
  		try {
  		    mHelper.handleActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
      }
  }
    
  /**
   * After this mHelper is null, so init must run again before any other call.
   */
  public void onDestroy() {      
      if (mHelper != null) {
          mHelper.dispose();
          mHelper = null;
      }
  }
  
  	/**
  	 * Tags data with joyCode. Empty or null data gives {"joyCode":n}. Data containing "{" is
  	 * parsed as an object and joyCode is added to it. Other text is wrapped, so (2, "timeout")
  	 * gives {"joyCode":2,"data":"timeout"}. Text with "{" that is not a JSON object throws, and
  	 * the method returns "".
  	 */
  	private String jsonFromResult(int joyCode, String data) {
		try{
			if (data == null || "".equals(data)) {
				JSONObject object = new JSONObject();
				object.put("joyCode", joyCode);
				return object.toString();
			}
	
			JSONObject object;
			if (data.contains("{")) {
				object = new JSONObject(data);
				object.put("joyCode", joyCode);
			} else {
				object = new JSONObject();
				object.put("joyCode", joyCode);
				object.put("data", data);
			}
			return object.toString();
        }catch(JSONException e)
		{
			e.printStackTrace(); 
		}
		return "";
	}
}
