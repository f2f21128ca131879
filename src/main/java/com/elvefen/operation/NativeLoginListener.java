/*
 * Logs the login type and forwards a login result to native code. It then clears OpSDK's login
 * callback, so the next loginBy3RD or loginFast installs a new listener.
 */
package com.elvefen.operation;

import com.elvefen.operation.login.LoginCallback;

final class NativeLoginListener implements LoginCallback {
    @Override
    public void onLoginResult(int status, String loginType, String userId,
                  String token, int channel, String channelName, String extra) {
        OpLog.logDebug("OpSDK", "login Result,loginType=" + loginType);
        OpSDK.nativeLoginCallback(status, loginType, userId, token, channel, channelName, extra);
        OpSDK.setLoginCallback(null);
    }
}
