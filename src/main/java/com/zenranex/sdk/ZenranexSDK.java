package com.zenranex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zenranex.joy.JoySdk;
import com.zenranex.joy.JoySdkListener;
import com.utils.Native2AsciiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one activity, one request queue and one listener serve the whole
 * process.
 */
public class ZenranexSDK {

    public static final String TAG = "LdSdk";

  
    /**
     * Set only by setCurrentActivity; UI-thread posting, manifest reads and the Volley queue all
     * use it, so calling anything else first dereferences null.
     */
    private static Activity mCurrActivity = null;
    /**
     * Holds "" until init reads the manifest meta-data; it is handed back to the game through
     * initCb.
     */
    private static String mGameId = "";
	
	/**
	 * Read from meta-data in init; returned by GetChannel and sent in initCb and in failed login
	 * callbacks.
	 */
	private static String mChannel = "";

    public static final String CHANNEL_NAME = "haiwai";

    /**
     * Paging URLs from the last friend-list reply parsed by jsonStr; null means there is no such
     * page, and then the matching fetch method does nothing.
     */
    private static String nextStr = null;
	private static String previousStr = null;
	/**
	 * Created lazily by the first paging fetch and reused afterwards.
	 */
	private static RequestQueue mQueue = null;
	
    public static String GetChannel()
    {
        return mChannel;
    }
   
	/**
	 * Sends a GET to the previous-page URL. Both the body and the Volley error text go to
	 * mSdkListener.onShareFinished with code 252. Error text is not JSON, so that branch's parsing
	 * fails and the game receives the raw text with no resultCode field.
	 */
	public static void getPreviousLimitInfo()
    {
		if(previousStr!=null)
		{
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(mCurrActivity);
			}
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					previousStr,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mSdkListener.onShareFinished(252,response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("TAG", error.toString());
					mSdkListener.onShareFinished(252,error.toString());
				}
			});
			
			// Volley adds timeout × multiplier on each retry, so after a first 30 s attempt the
			// single default retry waits 60 s.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
			mQueue.add(stringRequest);
		}

    }
	
	/**
	 * Same flow as getPreviousLimitInfo, but uses the next-page URL.
	 */
	public static void getNextLimitInfo()
	{
        if(nextStr!=null)
		{
			if (mQueue == null) {
				mQueue = Volley.newRequestQueue(mCurrActivity);
			}
			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					nextStr,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mSdkListener.onShareFinished(252,response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("TAG", error.toString());
					mSdkListener.onShareFinished(252,error.toString());
				}
			});
			
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
			mQueue.add(stringRequest);
			
		}

	}
	
    /**
     * Expects an object with a "data" array and a "paging" object. When data is non-empty, it
     * stores next and previous, or null for each one that is absent or JSON null. An empty data
     * array, a missing key or malformed text clears both URLs. A null response leaves them
     * unchanged. Example: {"data":[{}],"paging":{"next":"u"}} gives nextStr "u" and previousStr
     * null.
     */
    public static void jsonStr(String response) {
        
            if(response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray data = obj.getJSONArray("data");
                    // getString on a nested object returns that object's JSON text, which is then
                    // parsed again into pagingobj.
                    String  paging = obj.getString("paging");
                    JSONObject  pagingobj = new JSONObject(paging); 
                    if(data != null && data.length() > 0){
                        if(!pagingobj.isNull("next")){
                            nextStr = pagingobj.getString("next");
                        }else{
                            nextStr = null;
                            }
                        if(!pagingobj.isNull("previous")){
                            previousStr = pagingobj.getString("previous");
                        }else{
                            previousStr = null;
                            }
 
                    }
                    else{
                    	nextStr = null;
                    	previousStr = null;
                    }
                    Log.d("TAG", "nextStr------response:" + nextStr);
                    Log.d("TAG", "previous------response:" + previousStr);
                        
                } catch (JSONException e) {
                    e.printStackTrace();
                    nextStr = null;
                    previousStr = null;
                    }
            }
       
    }

	public static String decodeUnicode(String str) 
	{
		
		String ResultStr;
		
		if(str==null)
		{
			ResultStr="";
		}
		else
		{
			Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
	        Matcher m = p.matcher(str);
	        // start marks the end of the last match; start2 is where the next match begins.
	        int start = 0;
	        int start2 = 0;
	        StringBuffer sb = new StringBuffer();
	        while (m.find(start)) {
	            start2 = m.start();
	            // Copies the plain text between the previous escape and this one before adding the
	            // decoded char.
	            if (start2 > start) {
	   
	                String seg = str.substring(start, start2);
	                sb.append(seg);
	            }

	            int code = Integer.valueOf(m.group(1), 16);
	            sb.append((char) code);
	            start = m.end();
	        }
	        // Adds whatever follows the last escape, or the whole string when there were no
	        // escapes.
	        start2=str.length();
	        if(start2>start)
	        {
	        	String seg=str.substring(start, start2);
	        	sb.append(seg);
	        }
	        ResultStr=sb.toString();
		}
		return ResultStr;
	   }
    public static void setCurrentActivity(Activity activity) {
        mCurrActivity = activity;
    }

    /**
     * Reads the channel and game id from meta-data at once on the caller's thread, then starts
     * JoySdk on the UI thread. The result comes back through onInitFinished, which calls initCb.
     */
    public static void init() {
        mChannel = Native2AsciiUtils.getMetaData(mCurrActivity, "channel");
        mGameId = Native2AsciiUtils.getMetaData(mCurrActivity, "ldGameId");
        mCurrActivity.runOnUiThread(new Runnable() {
            public void run() {
                JoySdk.getInstance().init(mCurrActivity, mSdkListener);
            }
        });
    }

    /**
     * The result arrives in onLoginFinished and reaches the game as loginCb.
     */
    public static void login(final int accountType) {
        mCurrActivity.runOnUiThread(new Runnable() {
            public void run() {
                JoySdk.getInstance().login(mCurrActivity, accountType);
            }
        });
    }

    public static void bind(final int accountType) {
        mCurrActivity.runOnUiThread(new Runnable() {
            public void run() {
                JoySdk.getInstance().bind(mCurrActivity,accountType);
            }
        });
    }

    /**
     * Passes 234 as the request code; onPayFinished treats a reply with that same code as a
     * single-purchase result.
     */
    public static void pay(final int payType, final String sku, final String cpInfo)
    {
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JoySdk.getInstance().pay(sku,cpInfo,234);
            }
        });
    }

	public static void checkOngoingPurchases(final String skus) 
	{
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
 	            // Skus are separated by single spaces. "a b" gives [a, b]; String.split drops
 	            // trailing empty entries but keeps those between doubled spaces.
 	            String[] skuArr = skus.split(" ");
 	            List<String> skuL = new ArrayList<String>();
 	            for(int i=0;i<skuArr.length;i++)
 	            	skuL.add(skuArr[i]);
		        JoySdk.getInstance().checkOngoingPurchases(skuL);
            }
        });
	}
	
	

	
    public static void facebookShareContentURL( final String contentURL, final String contentTitle, final String contentDescription,final String  imageURL) {
		mCurrActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JoySdk.getInstance().sharedFbLink(contentURL,contentTitle,contentDescription,imageURL,null);
			}
		});		
	}
		
	/**
	 * The single image and caption are wrapped in one-element lists, and contentURL is parsed into
	 * a Uri.
	 */
	public static void facebookShareImage(final String imageUri, final String contentDescription, final String contentURL) {
		mCurrActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> photos = new ArrayList<String>();
				photos.add(imageUri);
				ArrayList<String> captions = new ArrayList<String>();
				captions.add(contentDescription);
				Uri uri = Uri.parse(contentURL);
				JoySdk.getInstance().sharedFbImageUrlPhoto(photos, captions, null,uri,null);
			}
		});		
	}

	public static void getFacebookUserInfo() 
	{
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
				JoySdk.getInstance().getMyMsg();
            }
        });
	}

	public static void querySkuDetails(String skus)
	{
        String[] skuArr = skus.split(" ");
        List<String> skuL = new ArrayList<String>();
        for(int i=0;i<skuArr.length;i++)
        {
        	skuL.add(skuArr[i]);
        }

	}
	
    /**
     * Runs on the caller's thread, not the UI thread; the host activity must forward its results
     * here for JoySdk flows to finish.
     */
    public static void onActivityResult(int  requestCode,int  resultCode, Intent data)
	{
		JoySdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	public static void onDestroy() {
		JoySdk.getInstance().onDestroy(mCurrActivity);
	}
 

    /**
     * Called directly without a UI-thread post; onLogOutFinished sends nothing on to the game.
     */
    public static void logout() {
       JoySdk.getInstance().logOut();
    }
 
    /**
     * Bodies come from native code. This class calls them only inside runnables queued on the
     * Cocos2dx GL thread, never straight from SDK or Volley threads.
     */
    public static native void initCb(int resultCode,String  channel, String  gameId);

    public static native void loginCb(int resultCode, String channelName, String uId,String sessionID);
 
    public static native void bindCb(int resultCode);

    public static native void payCb(int resultCode, String orderId, String skuId);

    public static native void onGoingCb(String ongoingInfo);

    public static native void OnShareUrl(int isSuccess);
	
    public static native void OnSharePic(int isSuccess);

    public static native void onFBUserInfo(String userid);

    public static native void onFBFriendInfo(String friendInfo);

    /**
     * Passed to JoySdk in init and also called directly by the paging fetches. Every handler
     * ignores a null info, so no callback reaches the game in that case.
     */
    private static JoySdkListener mSdkListener = new JoySdkListener() {

        @Override
        public void onBindFinished(int resultcode, final String info) {
            Log.d(TAG,"onBindFinished:" + info);
            if (null != info) {
            	String utf8_str =decodeUnicode(info);
                // getStringCode returns "" for missing keys, so the equals checks below cannot
                // meet null.
                String serveCode = getStringCode(utf8_str,"code");
                String joyCode = getStringCode(utf8_str,"joyCode");
                getStringCode(utf8_str,"isbind");
                
                // joyCode "1" gives 1, server code "9" gives 2, "10" gives 3, and anything else
                // gives 0. Example: {"code":"9","joyCode":"0"} yields 2, but joyCode "1" gives 1
                // whatever the code is.
                int bindFlag = 0;// 0:fail , 1:success
                if(joyCode.equals("1")){
                    bindFlag = 1;
                }
                else if(serveCode.equals("9")){
                    bindFlag = 2;
                }
                else if(serveCode.equals("10")){
                    bindFlag = 3;
                }
                else {
                    bindFlag = 0;
                }
                // Copied into a final local so the GL-thread runnable can capture it.
                final int bindFlagC = bindFlag;
                Log.d(TAG,"onBindFinished==bindFlagC:" + bindFlagC);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        bindCb(bindFlagC);
                    }
                });
            }
        }

        @Override
        public void onLogOutFinished() {

        }

        public void onInitFinished(int resultcode, final String info) {
            Log.d(TAG, "onInitFinished:" + info);
            // The flag is 1 only when resultcode is 174 and "code" is "1"; any other resultcode
            // gives 0. initCb is still sent with the stored channel and game id.
            if (null != info) {
                int initFlag = 0;// 0:fail , 1:success
                if (resultcode == 174) {
                    String code = getStringCode(info,"code");
                    if ("1".equals(code)) {
                        initFlag = 1;
                    }
                    else {
                        initFlag = 0;
                    }
                }
                final int initFlagC = initFlag;
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        initCb(initFlagC,mChannel,mGameId);
                    }
                });
            }
        }

        public void onLoginFinished(int resultcode, final String info) {
            Log.d(TAG,"onLoginFinished:" + resultcode);
            if(null != info){
                try {
                    String utf8_str =decodeUnicode(info);
                    // parsed only to reject malformed login data
                    JSONObject json = new JSONObject(utf8_str);
                    // Success sends the channel from the reply. Failure, or malformed JSON caught
                    // below, sends the stored mChannel and empty ids.
                    final String str = getStringCode(utf8_str,"joyCode");
                    final String session = getStringCode(utf8_str,"session");
                    final String channel = getStringCode(utf8_str,"channel");
                    final String userId = getStringCode(utf8_str,"userid");

                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                           if( "1".equals(str) ) {
                                loginCb(1,channel,userId,session);
                           } else {
                                loginCb(0,mChannel, "", "");
                           }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            loginCb(0, mChannel, "", "");
                        }
                    });
                }
            }
        }

        @Override
        public void onPayFinished(final int resultcode, final String info) {
            Log.d(TAG,"onPayFinished:" + info);
            if(null != info){
                // For 234, payCb reports 1 only when joyCode is "1", with order and sku, which are
                // "" when absent. Result codes other than 234 and 236 send nothing.
                if(resultcode == 234) {
                    String utf8_str =decodeUnicode(info);
                    final String sku = getStringCode(utf8_str,"sku");
                    final String order = getStringCode(utf8_str,"order");
                    final String str = getStringCode(utf8_str,"joyCode");
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if( "1".equals(str)){
                                payCb(1,order,sku);
                            } else {
                                payCb(0,order,sku);
                            }
                        }
                    });
                } else if( resultcode == 236)
                {
                    // Collects the "sku" of each entry in "trans" into a space-separated list with
                    // a trailing space. Example: [{"sku":"a"},{"sku":"b"}] gives "a b ". A missing
                    // trans array gives "".
                    try {
                        String utf8_str =decodeUnicode(info);
                        JSONObject result = new JSONObject(utf8_str);
                        String skuStr = "";
                        JSONArray arr = new JSONArray();
                        if (!result.isNull("trans")) {
                            arr = result.getJSONArray("trans");
                        }
                        for( int i = 0; i < arr.length(); ++i){
                            JSONObject sk = arr.getJSONObject(i);
                            if(!sk.isNull("sku")){
                                skuStr += sk.getString("sku") + " ";
                            }

                        }
                        final String skus = skuStr;
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                // Both branches report 1 with order "NULL"; a parse failure below
                                // also reports 1 with an empty sku list.
                                if(!"".equals(skus) && skus != null) {
                                    payCb(1, "NULL", skus);
                                }else{
                                    payCb(1, "NULL", skus);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                payCb(1, "NULL", "");
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onShareFinished(final int shareTypeCode,final String info) {
            // Dispatches by code on the GL thread. 236 goes to OnShareUrl and 238 to OnSharePic;
            // both report success only for the exact text "Success". 250 passes user info through
            // raw, 252 handles a friend-list page, and other codes are dropped.
            Log.d(TAG, "onShareFinished:"+shareTypeCode+"onShareFinished code:" + info );
            if(null != info) {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if(shareTypeCode == 236) {
                            if (info.equals("Success")) {
                                OnShareUrl(1);
                            } else {
                                OnShareUrl(0);
                            }
                        }else if(shareTypeCode == 238){             		
                            if (info.equals("Success")) {
                                OnSharePic(1);
                            } else {
                                OnSharePic(0);
                            }             		
                        }else if(shareTypeCode == 250){                   	     	
                            onFBUserInfo(info);	            		
            		    }else  if(shareTypeCode == 252){  
                        		if(info != null){
                        			// jsonStr stores the new paging URLs before the game is told,
                        			// so a next or previous fetch made from its callback uses this
                        			// page's links.
                        			String utf8_str =decodeUnicode(info);
                        			// Escaped slashes "\/" become "/" so the JSON sent to the game
                        			// holds plain URLs.
                        			String friendInfo = utf8_str.replace("\\/","/");
                        			Log.d(TAG, "onShareFinished: "+"onFBFriendInfo code:" +friendInfo );
                        			jsonStr(utf8_str);
				            		try {
											JSONObject obj = new JSONObject(friendInfo);
											JSONArray data = obj.getJSONArray("data");
											 String  paging = obj.getString("paging");
											 JSONObject  pagingobj = new JSONObject(paging);  
											// Adds two fields for the game. Non-empty data gives
											// resultCode 1, with isNextPage true only when
											// paging.next is present. Empty data gives resultCode
											// 0 and isNextPage false. Example:
											// {"data":[],"paging":{}} gains isNextPage false and
											// resultCode 0.
											if(data != null && data.length() > 0){    
												if(!pagingobj.isNull("next")){
						                        	obj.put("isNextPage", true);
						                        }else{
						                        obj.put("isNextPage", false);
						                        }		
												obj.put("resultCode", 1);
												friendInfo = obj.toString();
												}
											else{
												obj.put("isNextPage", false);
												obj.put("resultCode", 0);
												friendInfo = obj.toString();
												}
				            		    	    }catch (JSONException e) {
					            		    	e.printStackTrace();
				            				}
				            		    	
					            		    // org.json's toString escapes forward slashes again,
					            		    // so the replace runs once more. Text that failed to
					            		    // parse is forwarded as it was.
					            		    onFBFriendInfo(friendInfo.replace("\\/","/"));
                        			
                            	}
            		
                            }	
                        }
                    }
                );
            }
        }
    };

    /**
     * Parses the whole string on each call and returns "" when the text is not a JSON object or
     * the key is missing or JSON null. Non-string values are converted, so {"code":1} and
     * {"code":"1"} both give "1".
     */
    public static String getStringCode(String data, String item){
        String res = "";
        try {
            JSONObject json = new JSONObject(data);
            if(!json.isNull(item)) {
                res = json.getString(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

	 
}
