/*
 * Static entry points that native game code calls for login, payment, the exit dialog, push
 * scheduling, the upgrade prompt and clipboard reads; most calls delegate to LoginManager,
 * PayManager, PushManager or UpgradeManager. init must run first: it stores the context in
 * mContext, which the other calls and AppUtils rely on, clears push state and saves the context's
 * class name for push notifications. Results return to native code through the native callback
 * methods, reached via the listener objects kept in mLoginCallback and mPayCallback.
 */
package com.elvefen.operation;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvefen.operation.login.LoginCallback;
import com.elvefen.operation.login.LoginManager;
import com.elvefen.operation.login.PayCallback;
import com.elvefen.operation.login.PayManager;

/**
 * SDK模块对外接口类
 * 主要是用于接受游戏方的调用
 *
 */
public class OpSDK {
    // 需要在有的地方存一下Context,
    public static Context mContext;

    /**
     * Listener for the login in progress. Both login listeners reset this to null after delivering
     * a result, so the next login builds a new one.
     */
    public static LoginCallback mLoginCallback;
    /**
     * Created on the first payment and reused afterwards. NativePayListener never resets it; only
     * setPayCallback replaces it.
     */
    public static PayCallback mPayCallback;

    /**
     * Implemented in native code; calling these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeLoginCallback(int status, String loginType,
                                                  String userId, String token, int channel, String channelName, String extra);

    public static native void nativePayCallback(int status, String extra);

    public static native void nativeExitCallback(int bExit);

    /**
     * Must run before any other call here. It resets the login callback, removes visible
     * notifications and the saved push list, and stores the context's class name so OpService can
     * reopen it from a notification.
     */
    public static void init(Context context) {
        mContext = context;
        mLoginCallback = null;
        LoginManager.init(mContext);

        OpService.saveMainActivityClassName(context);

        PushManager.initPush(context);
    }

    public static void showFloatButton() {
        LoginManager.showFloatButton();
    }

    /**
     * If a listener from an unfinished login is still set, it is reused. For example, loginFast
     * after an unanswered loginBy3RD keeps the NativeLoginListener; both listener types forward
     * results the same way.
     */
    public static void loginBy3RD(final String loginType) {
        if (mLoginCallback == null) {
            mLoginCallback = new NativeLoginListener();
        }
        LoginManager.login(mContext, loginType, mLoginCallback);
    }

    public static void loginFast(final String channel) {
        if (mLoginCallback == null) {
            mLoginCallback = new NativeFastLoginListener();
        }
        LoginManager.loginFast(mContext, channel, mLoginCallback);
    }

    public static String getLoginName(final String loginType) {
        return LoginManager.getLoginName(loginType);
    }

    public static void payBy3RD(final String productId, final String orderId, final int cost, final String rolename,
                                final String zone, final String productname, final String desc) {
        OpLog.logDebug("OpSDK", "payBy3RD,productId=" + productId);
        if (mPayCallback == null) {
            mPayCallback = new NativePayListener();
        }
        PayManager.pay(mContext, productId, orderId, cost, rolename, zone, productname, desc, mPayCallback);
    }

    /**
     * Native code receives the boolean as 1 or 0; isLoginValid below does the same.
     */
    public static int bShowExitDialog() {
        return LoginManager.shouldShowExitDialog() ? 1 : 0;
    }

    public static void showExitDialog() {
        LoginManager.showExitDialog(mContext, new NativeExitListener());
    }

    public static void onResume(Context context) {
        LoginManager.onResume(context);
    }

    public static void onPause(Context context) {
        LoginManager.onPause(context);
    }

    public static void onDestroy() {
        LoginManager.onDestroy(mContext);
    }

    public static void onNewIntent(Intent intent) {
        LoginManager.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void setLoginCallback(LoginCallback callback) {
        mLoginCallback = callback;
    }

    public static void setPayCallback(PayCallback callback) {
        mPayCallback = callback;
    }

    public static int isLoginValid(String userId) {
        return LoginManager.isLoginValid(mContext, userId) ? 1 : 0;
    }

    public static void uploadGameRole(String roleId, String roleName, String zone, int level, String server) {
        LoginManager.uploadGameRole(roleId, roleName, zone, level, server);
    }

    public static String getSupport3RD() {
        return LoginManager.getSupport3RD();
    }

    // push相关
    public static void startPush(int pushId, String title, String message, int pushTime) {
        PushManager.startPush(mContext, pushId, title, message, pushTime);
    }

    public static void cancelPush(int pushId) {
        PushManager.cancelPush(mContext, pushId);
    }

    public static void clearAllPush() {
        PushManager.clearAllPushes(mContext);
    }

    /**
     * mContext must be an Activity here, because the dialog task is posted to its UI thread; any
     * other context fails the cast with ClassCastException.
     */
    public static void showUpgradeDialog(String url, String version) {
        ((Activity) mContext).runOnUiThread(new UpgradeDialogTask(url, version));
    }

    /**
     * Reading this clears the flag. The first call after showUpgradeDialog returns true, and later
     * calls return false until the dialog is shown again.
     */
    public static boolean isUpgrading() {
        return UpgradeManager.consumeUpgradeFlag();
    }

    /**
     * Joins the text of every clip item in order and skips items that have no text. It shows the
     * result in a long toast and returns it, or returns an empty string when the clipboard has no
     * clip.
     */
    public static String getTextFroclipBoard() {
        String text = "";
        //获取剪切板管理器
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        //检查剪切板是否有内容
        if (!cmb.hasPrimaryClip()) {
            return text;
        } else {
            //将剪切板的内容作为对象取出
            ClipData clipboardContent = cmb.getPrimaryClip();
            //逐项取出剪贴板中的文本并拼接
            int count = clipboardContent.getItemCount();
            for (int i = 0; i < count; i++) {
                CharSequence csItem = clipboardContent.getItemAt(i).getText();
                if (csItem != null) {
                    text = text + csItem;
                }
            }
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
        return text;
    }
}
