package com.platform.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvefen.operation.OpLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the third-party sign-in and billing SDKs, with only the members that LoginManager
 * and PayManager call. Sign-in always succeeds with a user id made from the login type and this
 * installation, and a fresh token. Billing answers unpaid unless a test called setPaying(true).
 * It has no exit dialog of its own. Role, float button and lifecycle events are kept and logged.
 */
public class PlatformSdk {
    public static final int CHANNEL = 1001;
    public static final String CHANNEL_NAME = "platform";

    private static String installationId;
    private static boolean paying = false;

    public static String role;
    public static boolean floatButtonShown;
    public static final ArrayList<String> events = new ArrayList<String>();

    public interface LoginListener {
        void onLoginResult(int status, String userId, String token, int channel, String channelName);
    }

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PlatformSdk", Context.MODE_PRIVATE);
        installationId = sp.getString("installation", null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            sp.edit().putString("installation", installationId).commit();
        }
        OpLog.logDebug("PlatformSdk", "init,installation=" + installationId);
    }

    public static void login(Context context, String loginType, LoginListener listener) {
        String userId = loginType + "_" + installationId;
        OpLog.logDebug("PlatformSdk", "login,userId=" + userId);
        listener.onLoginResult(1, userId, UUID.randomUUID().toString(), CHANNEL, CHANNEL_NAME);
    }

    /**
     * 1 when paid, 0 when not.
     */
    public static int pay(Context context, String productId, String orderId, int cost, String rolename,
                          String zone, String productname, String desc) {
        OpLog.logDebug("PlatformSdk", "pay,orderId=" + orderId + ",cost=" + cost + ",paid=" + paying);
        return paying ? 1 : 0;
    }

    /**
     * For tests only.
     */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static boolean hasExitDialog() {
        return false;
    }

    public static void uploadRole(String roleId, String roleName, String zone, int level, String server) {
        role = roleId + "," + roleName + "," + zone + "," + level + "," + server;
        OpLog.logDebug("PlatformSdk", "uploadRole," + role);
    }

    public static void showFloatButton(Context context) {
        floatButtonShown = true;
        OpLog.logDebug("PlatformSdk", "showFloatButton");
    }

    public static void onResume(Context context) {
        event("onResume");
    }

    public static void onPause(Context context) {
        event("onPause");
    }

    public static void onDestroy(Context context) {
        event("onDestroy");
    }

    public static void onNewIntent(Intent intent) {
        event("onNewIntent");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        event("onActivityResult," + requestCode + "," + resultCode);
    }

    private static void event(String name) {
        events.add(name);
        OpLog.logDebug("PlatformSdk", name);
    }
}
