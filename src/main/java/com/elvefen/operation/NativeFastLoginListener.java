/*
 * Passes a fast-login result to native code unchanged, then clears OpSDK's stored login callback
 * so that the next login call creates a fresh listener.
 */
package com.elvefen.operation;

import com.elvefen.operation.login.LoginCallback;

final class NativeFastLoginListener implements LoginCallback {
    @Override
    public void onLoginResult(int status, final String loginType, final String userId, final String token,
                  int channel, String channelName, final String extra) {
        OpSDK.nativeLoginCallback(status, loginType, userId, token, channel, channelName, extra);
        OpSDK.setLoginCallback(null);
    }
}
