/*
 * Connects the SDK to PlatformSdk for login and for keeping a session. login checks the type
 * against the ggsop_support_3rd list and then asks PlatformSdk. A SignInListener saves a
 * successful result in the OperationDb preferences before passing it on with an empty extra.
 * loginFast and isLoginValid only read those saved keys, so they report no session until some
 * login has succeeded. The other methods hand roles, the float button and Activity lifecycle calls
 * straight to PlatformSdk.
 */
package com.elvefen.operation.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvefen.operation.AppUtils;
import com.elvefen.operation.OpLog;
import com.elvefen.operation.OpSDK;
import com.elvefen.operation.dialog.DialogHelper;
import com.platform.sdk.PlatformSdk;

import java.util.Arrays;

/**
 * Login through the sign-in service. A successful login is saved as the session in the
 * "OperationDb" preferences, where loginFast and isLoginValid read it. Status 1 is success, 0
 * failure.
 */
public class LoginManager {
    /**
     * SignInListener writes this file, and loginFast and isLoginValid read it, so the key names
     * must match in both places.
     */
    private static final String PREFS = "OperationDb";

    public static void init(Context context) {
        PlatformSdk.init(context);
    }

    /**
     * The login types, comma-separated, from the string ggsop_support_3rd.
     */
    public static String getSupport3RD() {
        return OpSDK.mContext.getString(AppUtils.getStringId("ggsop_support_3rd"));
    }

    /**
     * The string ggsop_login_name_<loginType>, or "" for a type without one.
     */
    public static String getLoginName(String loginType) {
        int id = AppUtils.getStringId("ggsop_login_name_" + loginType);
        // An id of 0 is taken to mean there is no such string, and it yields "" without calling
        // getString.
        return id == 0 ? "" : OpSDK.mContext.getString(id);
    }

    /**
     * A type that getSupport3RD does not list fails at once, without asking the sign-in service.
     */
    public static void login(Context context, String loginType, LoginCallback callback) {
        OpLog.logDebug("LoginManager", "login,loginType=" + loginType);
        // Each comma-separated entry is matched exactly and case-sensitively, with no trimming.
        // With "guest,account", "guest" passes, but "Guest" or " account" fail. An empty support
        // string splits into one empty entry, so only an empty loginType would pass.
        if (!Arrays.asList(getSupport3RD().split(",")).contains(loginType)) {
            // The refused type is echoed in the failure, and nothing is saved.
            callback.onLoginResult(0, loginType, "", "", 0, "", "");
            return;
        }
        PlatformSdk.login(context, loginType, new SignInListener(context, loginType, callback));
    }

    /**
     * Reports the saved session again when it was made on this channel; otherwise status 0.
     */
    public static void loginFast(Context context, String channel, LoginCallback callback) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A saved session counts only if its channel name equals the argument. A null channel and
        // a missing saved login (stored null) both fail.
        if (channel != null && channel.equals(sp.getString("login_channel_name", null))) {
            // Replays the stored fields as a new status-1 result. Missing keys fall back to "" and
            // 0.
            callback.onLoginResult(1, sp.getString("login_type", ""), sp.getString("login_user_id", ""),
                    sp.getString("login_token", ""), sp.getInt("login_channel", 0), channel, "");
        } else {
            callback.onLoginResult(0, "", "", "", 0, "", "");
        }
    }

    public static boolean isLoginValid(Context context, String userId) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("login_user_id", null);
        // Compares only the user id, not the token or the channel. A null userId with no saved id
        // still gives false.
        return saved != null && saved.equals(userId);
    }

    public static void uploadGameRole(String roleId, String roleName, String zone, int level, String server) {
        PlatformSdk.uploadRole(roleId, roleName, zone, level, server);
    }

    public static void showFloatButton() {
        PlatformSdk.showFloatButton(OpSDK.mContext);
    }

    /**
     * True when the sign-in service has no exit dialog of its own.
     */
    public static boolean shouldShowExitDialog() {
        return !PlatformSdk.hasExitDialog();
    }

    public static void showExitDialog(Context context, ExitCallback callback) {
        DialogHelper.showConfirmDialog(context, context.getString(AppUtils.getStringId(context, "ggsop_exit_hint_title")),
                context.getString(AppUtils.getStringId(context, "ggsop_exit_hint_message")),
                context.getString(AppUtils.getStringId(context, "ggsop_exit_hint_button")),
                callback);
    }

    public static void onResume(Context context) {
        PlatformSdk.onResume(context);
    }

    public static void onPause(Context context) {
        PlatformSdk.onPause(context);
    }

    public static void onDestroy(Context context) {
        PlatformSdk.onDestroy(context);
    }

    public static void onNewIntent(Intent intent) {
        PlatformSdk.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves a successful sign-in as the session, then reports it.
     */
    static final class SignInListener implements PlatformSdk.LoginListener {
        final Context context;
        final String loginType;
        final LoginCallback callback;

        SignInListener(Context context, String loginType, LoginCallback callback) {
            this.context = context;
            this.loginType = loginType;
            this.callback = callback;
        }

        @Override
        public void onLoginResult(int status, String userId, String token, int channel, String channelName) {
            // Only status 1 replaces the saved session. Any other status leaves the previous
            // session in place, but it is still reported below.
            if (status == 1) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString("login_type", loginType)
                        .putString("login_user_id", userId)
                        .putString("login_token", token)
                        .putInt("login_channel", channel)
                        .putString("login_channel_name", channelName)
                        .commit();
            }
            // extra is always empty on this path.
            callback.onLoginResult(status, loginType, userId, token, channel, channelName, "");
        }
    }
}
