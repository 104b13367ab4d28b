/*
 * Wraps Google sign-in and sharing for an Android activity and passes the resulting account id to
 * NetHandler. There are two paths. In the GoogleApiClient path (init, loginGooglePlus,
 * bindGooglePlus, loginGoogleGames), the connection callbacks pick an account id and hand it to
 * NetHandler's login or bind. In the AccountManager path (login, bind), an AsyncTask fetches an
 * auth token for the device's first Google account before NetHandler is called. Shared mutable
 * fields (mPendingAction, mOnLogin, mOnBind, mOnShare, mActivity) link each request to its later
 * asynchronous result, so only one request can be pending at a time. The host activity must
 * forward onActivityResult, or sign-in resolutions and shares never report back.
 */
package com.zenranex.joy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.utils.JoySdkLogger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthApp {

    // 是否需要登陆Google+的请求码，用于调用时执行登陆代码
    private static final int REQUEST_CODE_SIGN_IN = 30000;
    // 登陆Google+服务失败弹出的一些错误会议窗口请求码
    private static final int REQUEST_CODE_ERROR_DIALOG = 30001;

    /**
     * Request code for the share dialogs started by shareGooglePlusLink and shareGooglePlusPhoto.
     * onActivityResult dispatches only on these three codes, so they must stay distinct from any
     * other request codes the host activity uses.
     */
    private static final int REQUEST_CODE_INTERACTIVE_POST = 30002;

    /**
     * Written only by loginGooglePlus and read in onConnected to choose where the account id comes
     * from: 4 uses the Plus account name, 7 uses the Plus person id, and any other value,
     * including the default 0, uses the Games account name.
     */
    private int loginType = 0;

    /**
     * Overwritten by every public entry point. It is the activity used to launch resolution and
     * share intents and the one passed to NetHandler, so it always refers to the most recent
     * caller.
     */
    private Activity mActivity = null;

    /**
     * Each listener is held until its asynchronous result arrives and is then set to null, so a
     * later reconnect or activity result cannot report to it a second time.
     */
    private OnLogin mOnLogin;
    private OnBind mOnBind;
    private OnShare mOnShare;

    /**
     * Records which request the next onConnected, connection failure or activity result belongs
     * to. With NONE, those events only log and call no listener.
     */
    private enum Action {
        NONE, LOGIN, BIND, POST_PHOTO, POST_LINK
    }

    // 登陆Google+服务需要使用的GoogleApiClient对象
    private GoogleApiClient mGoogleApiClient;

    /**
     * Can be null before init, and loginGoogleGames replaces the instance, so callers should fetch
     * it again rather than keep an old reference.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Set by login and bind to the first account of type "com.google". sendAccountManagerFuture
     * and the result listeners read it from here rather than from a parameter.
     */
    private Account mCurAccount = null;

    // 当前应用交互动作，用于下次切换到应用时进行处理的依据
    private Action mPendingAction = Action.NONE;

    // GoogleApiClient 对象连接Google+服务的回调接口
    private GoogleApiClient.ConnectionCallbacks mConnectionCb = new GoogleApiClient.ConnectionCallbacks() {

        // Reconnects without changing mPendingAction or the listeners, so a request in progress is
        // completed by the next onConnected.
        @Override
        public void onConnectionSuspended(int cause) {
            // GoogleApiClient 对象连接Google+服务中断，尝试重新连接
            JoySdkLogger.d("连接Google+服务失败，重新进行连接..");
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // Runs on every successful connect, including reconnects after a suspension and the
            // reconnect done by logoutGooglePlus. When no request is pending, nothing beyond
            // logging happens.
            JoySdkLogger.d("连接Google+服务成功");

            // 从Google+服务中获取当前登陆到Google+的账号
            Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            if (currentUser != null) {
                JoySdkLogger.d("获得Google+账号信息: " + currentUser.getAboutMe() + " " + currentUser.getDisplayName()
                        + " " + currentUser.getId() + " " + currentUser.getName() + " " + currentUser.getNickname()
                        + "===" + currentUser.toString());
                JoySdkLogger.d("person:" + currentUser);
                // joy登陆
                String acId = null;
                // The id source depends on the last loginGooglePlus type. bindGooglePlus does not
                // set loginType, so a bind reuses whatever value the previous login left.
                if(loginType == 4) {
                    acId = Plus.AccountApi.getAccountName(mGoogleApiClient);
                } else if(loginType == 7) {
                    acId = currentUser.getId();
                } else {
                    acId = Games.getCurrentAccountName(mGoogleApiClient);
                }
                // The chosen id is sent with the fixed type value 4 for both login and bind,
                // whatever the value of loginType.
                if (mPendingAction == Action.LOGIN) {
                    NetHandler.getInstance().loginThird(mActivity, 4, acId,
                            new NetHandler.OnLogin() {

                                @Override
                                public void onLogin(boolean result, String resultData) {
                                    if (mOnLogin != null) {
                                        mOnLogin.onLogin(result, resultData);
                                    }

                                    // Cleared inside NetHandler's reply rather than right away,
                                    // because the listener is still needed when that reply
                                    // arrives.
                                    mOnLogin = null;
                                }
                            });
                } else if (mPendingAction == Action.BIND) {
                    NetHandler.getInstance().bind(mActivity, 4, acId,
                            new NetHandler.OnBind() {

                                @Override
                                public void onBind(boolean result, String resultData) {
                                    if (mOnBind != null) {
                                        mOnBind.onBind(result, resultData);
                                    }

                                    mOnBind = null;
                                }
                            });
                }

                // 重置应用的交互动作，为下次初始化
                if (mPendingAction != Action.NONE) {
                    mPendingAction = Action.NONE;
                }
            } else {
                // No current person means no id, so the pending request fails here. The message is
                // not JSON, so jsonFromResult reduces it to just the joyCode.
                JoySdkLogger.d("获得Google+账号失败");
                if (mPendingAction == Action.LOGIN) {
                    if (mOnLogin != null) {
                        mOnLogin.onLogin(false, jsonFromResult(4,
                                "对象信息获取是失败"));
                    }

                    mOnLogin = null;
                } else if (mPendingAction == Action.BIND) {
                    if (mOnBind != null) {
                        mOnBind.onBind(false, jsonFromResult(4,
                                "对象信息获取是失败"));
                    }

                    mOnBind = null;
                }

                // 重置应用的交互动作，为下次初始化
                if (mPendingAction != Action.NONE) {
                    mPendingAction = Action.NONE;
                }
            }
        }
    };

    // GoogleApiClient 对象连接Google+服务失败的回调接口
    private GoogleApiClient.OnConnectionFailedListener mConnectionFailCb = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            JoySdkLogger.d("连接Google+失败，原因：" + connectionResult.toString());
            // In this branch the pending action and listeners are kept. The request is finished
            // later, either by onConnected after a successful resolution or by the cancel branch
            // of onActivityResult.
            if (connectionResult.hasResolution()) {
                try {
                    // At this point, the method invokes startResolutionForResult(), and the process waits for the
                    // result of the activity. The result comes back to your activity's onActivityResult() method, which
                    // should then call connect() again if the result was RESULT_OK.
                    JoySdkLogger.d("启动Google+授权页面进行登录");
                    connectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    JoySdkLogger.e("Error sending the resolution Intent, connect() again.");
                    mGoogleApiClient.connect();
                }
            } else {
                // Show the localized error dialog.
                GoogleApiAvailability.getInstance().showErrorDialogFragment(mActivity,
                        connectionResult.getErrorCode(), REQUEST_CODE_ERROR_DIALOG);
                // Without a resolution, the request fails immediately. connectionResult.toString()
                // does not start with "{", so the listener receives {"joyCode":4} and the text is
                // dropped.
                if (mPendingAction == Action.LOGIN) {
                    if (mOnLogin != null) {
                        mOnLogin.onLogin(false, jsonFromResult(4,
                                connectionResult.toString()));
                    }

                    mOnLogin = null;
                } else if (mPendingAction == Action.BIND) {
                    if (mOnBind != null) {
                        mOnBind.onBind(false, jsonFromResult(4,
                                connectionResult.toString()));
                    }

                    mOnBind = null;
                }

                // 重置应用的交互动作，为下次初始化
                if (mPendingAction != Action.NONE) {
                    mPendingAction = Action.NONE;
                }
            }
        }
    };

    public interface OnLogin {
        /**
         * login时的回调
         * 
         * @param result
         *            操作结果，true成功，false失败
         */
        void onLogin(boolean result, String resultData);
    }

    public interface OnBind {
        /**
         * bind时的回调
         * 
         * @param result
         *            操作结果，true成功，false失败
         */
        void onBind(boolean result, String resultData);
    }

    public interface OnShare {
        /**
         * Google+分享后回调
         * 
         * @param result
         *            操作结果，true成功，false失败
         */
        void onShare(boolean result);
    }

    /**
     * 初始化Google+相关配置
     * 
     * @param activity
     *            当前调用的Activity对象
     */
    public void init(Activity activity) {
        // Must run before loginGooglePlus or bindGooglePlus; otherwise mGoogleApiClient is null
        // and both fail at once with "Google+不可用".
        mActivity = activity;

        // 创建GoogleApiClient对象，以访问Google+的API，包含登陆权限。每次登陆时请求客户端的连接状态，保存登陆会话等功能。
        // 通过addApi(Plus.API)，提供了Google+ API的访问权限
        // 通过addScope(Plus.SCOPE_PLUS_LOGIN)，提供了标准登陆权限
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(mConnectionCb)
                .addOnConnectionFailedListener(mConnectionFailCb).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES);
        // Building the client does not connect it. Connecting starts only in loginGooglePlus or
        // bindGooglePlus.
        mGoogleApiClient = builder.build();
    }

    /**
     * 使用Google+帐号进行登陆
     * 
     * @param onLogin
     *            进行登陆操作后的回调
     */
    public void loginGooglePlus(Activity activity, int id, OnLogin onLogin) {

        mActivity = activity;
        // Stored before connecting, because onConnected reads it to choose the account id.
        this.loginType = id;

        // 修改当前操作为登陆，记录OnLogin回调用于切换到应用后根据用户操作进行调用处理
        mPendingAction = Action.LOGIN;
        mOnLogin = onLogin;
        if (mGoogleApiClient != null) {
            // When already connected, the default account is cleared before disconnecting and
            // connecting again. This makes the new connection choose an account again instead of
            // reusing the last one, and it makes onConnected fire for this request.
            if (mGoogleApiClient.isConnected()) {
                Log.d("JoySdk", "loginGooglePlus 已经授权过，清除授权，重新开始");
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            } else if (mGoogleApiClient.isConnecting()) {
                Log.d("JoySdk", "loginGooglePlus 正在授权，请稍后。。。");
            } else {
                Log.d("JoySdk", "loginGooglePlus 没有授权过，开始授权");
                mGoogleApiClient.connect();
            }
        } else {
            Log.d("JoySdk", "loginGooglePlus 授权对象不存在，授权失败");
            // mOnLogin was just assigned from onLogin, so this null check and the call refer to
            // the same object.
            if (null != onLogin) {
                mOnLogin.onLogin(false, jsonFromResult(4, "Google+不可用"));
            }

            mOnLogin = null;
        }
    }

    /**
     * 绑定Google+帐号
     * 
     * @param activity
     *            当前调用的activity
     * @param onBind
     *            绑定操作完成后的回调
     */
    public void bindGooglePlus(Activity activity, OnBind onBind) {
        // Mirrors loginGooglePlus with Action.BIND and mOnBind, except that it leaves loginType
        // unchanged.
        mActivity = activity;

        // 将本次操作记录为绑定，并记录当前回调用于切换到应用后根据操作结果的回调处理
        mPendingAction = Action.BIND;
        mOnBind = onBind;
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Log.d("JoySdk", "bindGooglePlus 已经授权过，清除授权，重新开始");
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            } else if (mGoogleApiClient.isConnecting()) {
                Log.d("JoySdk", "bindGooglePlus 正在授权，请稍后。。。");
            } else {
                Log.d("JoySdk", "bindGooglePlus 没有授权过，开始授权");
                mGoogleApiClient.connect();
            }
        } else {
            Log.d("JoySdk", "bindGooglePlus 授权对象不存在，授权失败");
            if (null != onBind) {
                mOnBind.onBind(false, jsonFromResult(4, "Google+不可用"));
            }

            mOnBind = null;
        }
    }

    /**
     * 登出Google+帐号
     * 
     * @param activity
     *            当前调用的activity
     */
    public void logoutGooglePlus(Activity activity) {
        mActivity = activity;

        // Acts only on a connected client. The reconnect it triggers arrives in onConnected, which
        // does nothing beyond logging unless a login or bind is pending.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // 清除Google+登陆账号
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    /**
     * 使用Google+分享链接
     * 
     * @param activity
     *            当前调用的activity
     * @param url
     *            分享的链接
     */
    public void shareGooglePlusLink(Activity activity, String url, String text, OnShare onShare) {
        // Any exception inside the try block, including one from startActivityForResult, is
        // reported to onShare as false.
        try {
            // 检测Google Play Services服务在本机是否可以使用
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

                // Shared state is set only after Play services is confirmed available. When it is
                // unavailable, onShare is called directly and the pending action is left
                // unchanged.
                mActivity = activity;
                mOnShare = onShare;
                // 将本次操作记录为分享链接，并记录当前回调用于切换到应用后根据操作结果的回调处理
                mPendingAction = Action.POST_LINK;

                PlusShare.Builder builder = new PlusShare.Builder(mActivity);
                builder.setContentUrl(Uri.parse(url));
                // The same url string is used as both the content URL and the deep-link id. The
                // other deep-link arguments are left null.
                builder.setContentDeepLinkId(url, null, null, null);
                builder.setText(text);
                builder.setType("text/plain");
                
                // The share result returns through onActivityResult with
                // REQUEST_CODE_INTERACTIVE_POST. Only RESULT_OK counts as success.
                mActivity.startActivityForResult(builder.getIntent(), REQUEST_CODE_INTERACTIVE_POST);

            } else {
                Log.d("JoySdk", "Google服务无法使用");
                if (onShare != null) {
                    onShare.onShare(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onShare != null) {
                onShare.onShare(false);
            }
        }
    }

    /**
     * 使用Google+分享图片
     * 
     * @param activity
     *            当前调用的activity
     * @param uri
     *            分享图片的存储位置
     */
    public void shareGooglePlusPhoto(Activity activity, String uri, String text, OnShare onShare) {
        try {
            // 检测Google Play Services服务在本机是否可以使用
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {

                mActivity = activity;
                mOnShare = onShare;
                // 将本次操作记录为分享图片，并记录当前回调用于切换到应用后根据操作结果的回调处理
                mPendingAction = Action.POST_PHOTO;

                // The uri argument is treated as a file system path, and Uri.fromFile turns it
                // into a file Uri for the share stream.
                File file = new File(uri);  
                Uri ur = Uri.fromFile(file);
                PlusShare.Builder share = new PlusShare.Builder(activity).setText(text).addStream(ur)
                        .setType("image/*");
                Intent intent = share.getIntent();
                
                mActivity.startActivityForResult(intent, REQUEST_CODE_INTERACTIVE_POST);

            } else {
                Log.d("JoySdk", "Google服务无法使用");
                if (onShare != null) {
                    onShare.onShare(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onShare != null) {
                onShare.onShare(false);
            }
        }
    }

    /**
     * Google登陆，先获取本机Google账号的authToken，再进行joy登陆
     * 
     * @param activity
     * @param listener
     */
    public void login(final Activity activity, final OnLogin listener) {
        // listener is called without a null check on every path, so it must not be null. Missing
        // Play services or a device with no account report joyCode 5; every other failure reports
        // 4.
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
                listener.onLogin(false, jsonFromResult(5, "No Google framework"));
                return;
            }

            AccountManager am = AccountManager.get(activity);
            // Only the first account is ever used, even when the device has several.
            Account[] mAccounts = am.getAccountsByType("com.google");
            // 判断本机是否登录Google+帐号
            if (null != mAccounts && mAccounts.length != 0) {
                // 获得当前使用的Google+账号
                mCurAccount = mAccounts[0];
                JoySdkLogger.d("mCurAccount:" + mCurAccount.name);
                // 获取当前登录账号的用户信息
                GoogleUserInfo mGoogleUserInfo = new GoogleUserInfo(new HttpRequestResultListener() {

                    @Override
                    public void onGoogleAuthResult(Object result) {
                        try {
                            Boolean isSuccess = false;
                            // result is either the JSONObject built by GoogleUserInfo or null. If
                            // authAccount was null in the bundle, the key is absent, getString
                            // throws, and the catch below reports joyCode 4 with the exception
                            // message.
                            if (!"".equals(result) && result != null) {
                                JSONObject obj = new JSONObject(result.toString());
                                JoySdkLogger.d("isBoolen2:" + (result == null ? false
                                        : obj.getString("authAccount") == null ? false : !"".equals(obj
                                                .getString("authAccount"))));
                                isSuccess = (result == null ? false
                                        : obj.getString("authAccount") == null ? false : !"".equals(obj
                                                .getString("authAccount")));
                                if (isSuccess) {
                                    // joy登陆
                                    NetHandler.getInstance().loginThird(activity,
                                            4, mCurAccount.name,
                                            new NetHandler.OnLogin() {

                                                @Override
                                                public void onLogin(boolean result, String resultData) {
                                                    // Passes NetHandler's result and data through
                                                    // unchanged.
                                                    if (result) {
                                                        listener.onLogin(true, resultData);
                                                    } else {
                                                        listener.onLogin(false, resultData);
                                                    }
                                                }
                                            });
                                } else {
                                    listener.onLogin(false,
                                            jsonFromResult(4, "登录Google账号失败"));
                                }
                            } else {
                                JoySdkLogger.d("result 返回为空");
                                listener.onLogin(false,
                                        jsonFromResult(4, "返回结果为空"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onLogin(false, jsonFromResult(4,
                                    e.getLocalizedMessage()));
                        }
                    }
                });
                // The future is created on the calling thread, and its result is then awaited on
                // the AsyncTask's background thread. The listener above therefore runs on the main
                // thread once the token request finishes.
                mGoogleUserInfo.execute(sendAccountManagerFuture(activity, mCurAccount.name));
            } else {
                JoySdkLogger.d("设备没有登录Google账号");
                listener.onLogin(false, jsonFromResult(5, "No Google account login device"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLogin(false,
                    jsonFromResult(4, e.getLocalizedMessage()));
        }
    }

    /**
     * Follows the same token-then-NetHandler flow as login but skips the Play services check. Like
     * login, it calls listener without a null check.
     */
    public void bind(final Activity activity, final OnBind listener) {
        try {
            AccountManager am = AccountManager.get(activity);
            Account[] mAccounts = am.getAccountsByType("com.google");
            // 判断本机是否登录Google+帐号
            if (mAccounts.length == 0) {
                Log.d("JoySdk", "设备没有登录Google账号");
                listener.onBind(false,
                        jsonFromResult(5, "设备没有登录Google账号"));
            } else {
                // 获得当前使用的Google+账号
                mCurAccount = mAccounts[0];
                // 获取当前登录账号的用户信息
                GoogleUserInfo mGoogleUserInfo = new GoogleUserInfo(new HttpRequestResultListener() {

                    @Override
                    public void onGoogleAuthResult(Object result) {
                        try {
                            Boolean isSuccess = false;
                            if (!"".equals(result) && result != null) {
                                JSONObject obj = new JSONObject(result.toString());
                                Log.d("JoySdk",
                                        "isBoolen2:" + (result == null ? false
                                                : obj.getString("authAccount") == null ? false : !"".equals(obj
                                                        .getString("authAccount"))));
                                isSuccess = (result == null ? false
                                        : obj.getString("authAccount") == null ? false : !"".equals(obj
                                                .getString("authAccount")));
                                if (isSuccess) {
                                    // joy绑定
                                    NetHandler.getInstance().bind(activity, 4,
                                            mCurAccount.name, new NetHandler.OnBind() {

                                                @Override
                                                public void onBind(boolean result, String resultData) {
                                                    if (result) {
                                                        listener.onBind(true, resultData);
                                                    } else {
                                                        listener.onBind(false, resultData);
                                                    }
                                                }
                                            });
                                } else {
                                    listener.onBind(false,
                                            jsonFromResult(4, "登录失败"));
                                }
                            } else {
                                Log.d("JoySdk", "result 返回为空");
                                listener.onBind(false,
                                        jsonFromResult(4, "返回结果为空"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onBind(false, jsonFromResult(4,
                                    e.getLocalizedMessage()));
                        }
                    }
                });
                mGoogleUserInfo.execute(sendAccountManagerFuture(activity, mCurAccount.name));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other failure paths, this one passes the exception message as is rather
            // than through jsonFromResult.
            listener.onBind(false, e.getLocalizedMessage());
        }
    }

    /**
     * Empty lifecycle hooks. The client is not connected or disconnected together with the
     * activity.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * The host activity must forward its results here. Request codes other than
     * REQUEST_CODE_SIGN_IN and REQUEST_CODE_INTERACTIVE_POST are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
        mActivity = activity;
        // 处理REQUEST_CODE_SIGN_IN的请求码，完成Google+登陆
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Log.d("JoySdk", "reqeuest code sign in");
            if (responseCode == Activity.RESULT_OK) {
                Log.d("JoySdk", "reqeuest result ok");
                // After a successful resolution the client reconnects if needed. The pending
                // request is then completed in onConnected, not here.
                if (!mGoogleApiClient.isConnected()) {
                    Log.d("JoySdk", "reqeuest result ok reconnect");
                    // If the error resolution was successful we should continue processing errors.
                    mGoogleApiClient.reconnect();
                }
            } else {
                Log.d("JoySdk", "reqeuest result error");
                // If the error resolution was not successful or the user canceled, we should stop processing errors.
                if (mPendingAction == Action.LOGIN) {
                    if (mOnLogin != null) {
                        mOnLogin.onLogin(false, jsonFromResult(4, "sign-in cancelled"));
                    }

                    mOnLogin = null;
                } else if (mPendingAction == Action.BIND) {
                    if (mOnBind != null) {
                        mOnBind.onBind(false, jsonFromResult(4, "sign-in cancelled"));
                    }

                    mOnBind = null;
                }
                // Reset after a cancel so that a later connect does not report to a listener that
                // has already been answered.
                mPendingAction = Action.NONE;
            }
        } else if(requestCode == REQUEST_CODE_INTERACTIVE_POST) {
            // 处理REQUEST_CODE_INTERACTIVE_POST的请求码，完成Google+分享
            if (responseCode != Activity.RESULT_OK) {
                Log.d("JoySdk", "分享失败");
                // 取消了分享或者出现错误
                if (mOnShare != null) {
                    mOnShare.onShare(false);
                }

                mOnShare = null;
            } else {
                Log.d("JoySdk", "分享成功");
                // 分享成功
                if (mOnShare != null) {
                    mOnShare.onShare(true);
                }
                mOnShare = null;
            }

            // 重置按钮交互动作为默认
            mPendingAction = Action.NONE;
        }
    }


    /**
     * 发送请求
     * 
     * @param context
     */
    private AccountManagerFuture<Bundle> sendAccountManagerFuture(final Activity context, String name) {
        // The token request uses mCurAccount, so login or bind must set it first. Because the
        // activity is passed and no callback is given, the account manager may show its own
        // prompt, and the result is read only through the returned future.
        AccountManager am = AccountManager.get(context);
        return am.getAuthToken(mCurAccount, "oauth2:https://www.googleapis.com/auth/userinfo.email", null, context,
                null, null);
    }

    /**
     * 将result返回结果转化成登录成功成功和服务器返回的基本结果(不论是什么类型的登录的)
     * 
     * @param result-返回的结果数据
     * @return
     */
    private String jsonFromResult(int type, String result) {
        // Example: ("{\"a\":1}", 4) gives {"a":1,"joyCode":4}. Any text not starting with "{", or
        // a null, is dropped, so ("Google+不可用", 4) gives {"joyCode":4}. A string starting with "{"
        // that is not valid JSON throws and falls through to the literal below.
        try {
            JSONObject obj;
            if (null != result && result.startsWith("{")) {
                obj = new JSONObject(result);
                obj.put("joyCode", type);
                return obj.toString();
           } else {
            obj = new JSONObject();
            obj.put("joyCode", type);
            return obj.toString();
          }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "{\"joyCode\":" + type + "}";
    }

    /**
     * onPostExecute runs on the main thread and passes whatever doInBackground returned to the
     * listener, including null.
     */
    abstract class BaseRequestTask extends AsyncTask<Object, Integer, Object> {
        protected HttpRequestResultListener mInterface;

        public BaseRequestTask(HttpRequestResultListener listener) {
            mInterface = listener;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (mInterface != null) {
                mInterface.onGoogleAuthResult(result);
            }
        }
    }

    class GoogleUserInfo extends BaseRequestTask {
        public GoogleUserInfo(HttpRequestResultListener listener) {
            super(listener);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // The first parameter must be the AccountManagerFuture from
                // sendAccountManagerFuture; any other type fails this cast.
                AccountManagerFuture<Bundle> mFuture = (AccountManagerFuture<Bundle>) params[0];

                JSONObject object = new JSONObject();
                // The first getResult waits up to 30 seconds for the token bundle. The two later
                // calls read the same result, so the three fields all come from one response.
                object.put("authAccount", mFuture.getResult(30, TimeUnit.SECONDS).getString("authAccount"));
                object.put("authtoken", mFuture.getResult(30, TimeUnit.SECONDS).getString("authtoken"));
                object.put("accountType", mFuture.getResult(30, TimeUnit.SECONDS).getString("accountType"));
                return object;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after any of the caught exceptions. The null result sends the listener into
            // its "返回结果为空" failure branch.
            return null;
        }
    }

    public interface HttpRequestResultListener {
        public abstract void onGoogleAuthResult(Object result);
    }

    /**
     * Replaces the shared client with a Games-only one that uses the same callbacks, then connects
     * it. loginType is not changed, so onConnected picks the id according to the last value set by
     * loginGooglePlus. getGoogleApiClient returns this new client afterwards.
     */
    public GoogleApiClient loginGoogleGames(Activity activity, OnLogin listener) {
        mActivity = activity;
        mPendingAction = Action.LOGIN;
        mOnLogin = listener;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(mConnectionCb)
                .addOnConnectionFailedListener(mConnectionFailCb).addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mGoogleApiClient.connect();
        return mGoogleApiClient;
    }
}
