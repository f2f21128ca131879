/*
 * Receives one login outcome. When LoginManager refuses a login itself, it passes empty strings
 * and 0 for the account fields.
 */
package com.elvefen.operation.login;

/**
 * Gets the result of a login. status is 1 for success and 0 for failure.
 */
public interface LoginCallback {
    void onLoginResult(int status, String loginType, String userId, String token,
                       int channel, String channelName, String extra);
}
