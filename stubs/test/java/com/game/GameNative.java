package com.game;

import com.elvefen.operation.OpSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native side: a Robolectric shadow of OpSDK's three native methods. It
 * keeps every call as {name, arguments...} in received and prints it.
 */
@Implements(OpSDK.class)
public class GameNative {
    public static final List<Object[]> received = new ArrayList<Object[]>();

    @Implementation
    public static void nativeLoginCallback(int status, String loginType, String userId, String token,
                                           int channel, String channelName, String extra) {
        receive("login", status, loginType, userId, token, channel, channelName, extra);
    }

    @Implementation
    public static void nativePayCallback(int status, String extra) {
        receive("pay", status, extra);
    }

    @Implementation
    public static void nativeExitCallback(int bExit) {
        receive("exit", bExit);
    }

    private static void receive(Object... call) {
        received.add(call);
        System.out.println("native " + Arrays.toString(call));
    }
}
