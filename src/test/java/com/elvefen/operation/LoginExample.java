/*
 * Prints rather than asserts. Building GameActivity runs OpSDK.init, and then the first
 * comma-separated entry of getSupport3RD is used to log in, so GameNative's printed output shows
 * one real login.
 */
package com.elvefen.operation;

import com.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game's activity starts the SDK, logs in with the first supported type, and the
 * game's native side prints what it receives. Run it with: mvn test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    @Test
    public void run() {
        Robolectric.setupActivity(GameActivity.class);
        String loginType = OpSDK.getSupport3RD().split(",")[0];
        System.out.println("loginBy3RD(" + loginType + ")");
        OpSDK.loginBy3RD(loginType);
    }
}
