/*
 * Robolectric tests that drive OpSDK's static entry points from a running GameActivity and read
 * the results from GameNative.received and PlatformSdk's public fields. setUp clears those static
 * recorders, resets paying and the pay callback, and only then builds a new activity, because
 * static state would otherwise carry over between tests. lastNative returns the newest recorded
 * native call as {name, args...}.
 */
package com.elvefen.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elvefen.operation.login.LoginCallback;
import com.elvefen.operation.login.PayCallback;
import com.game.GameActivity;
import com.game.GameNative;
import com.platform.sdk.PlatformSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SDK's jobs, called through OpSDK as the game's activity does, with the game's native side.
 */
@RunWith(RobolectricTestRunner.class)
public class OpSDKTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void setUp() {
        GameNative.received.clear();
        PlatformSdk.events.clear();
        PlatformSdk.setPaying(false);
        OpSDK.setPayCallback(null);
        // setup() runs the lifecycle through resume, so GameActivity's onCreate has called
        // OpSDK.init before each test.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    private Object[] lastNative() {
        return GameNative.received.get(GameNative.received.size() - 1);
    }

    @Test
    public void loginBy3RDReportsSessionThatStaysValid() {
        OpSDK.loginBy3RD("guest");
        Object[] first = lastNative();
        // Indices follow nativeLoginCallback's arguments after the name: 1 status, 2 type, 3 user
        // id, 4 token, 5 channel, 6 channel name, 7 extra.
        assertEquals(Arrays.asList("login", 1, "guest"), Arrays.asList(first).subList(0, 3));
        assertEquals(Arrays.asList(PlatformSdk.CHANNEL, PlatformSdk.CHANNEL_NAME), Arrays.asList(first).subList(5, 7));
        assertEquals(1, OpSDK.isLoginValid((String) first[3]));
        assertEquals(0, OpSDK.isLoginValid("someone else"));

        // The same user on this installation, with a fresh token; the slot is freed each time.
        OpSDK.loginBy3RD("guest");
        assertEquals(2, GameNative.received.size());
        // PlatformSdk.login builds the user id from loginType and the installation id, but makes a
        // new random token on each call, so the ids match and the tokens differ.
        assertEquals(first[3], lastNative()[3]);
        assertNotEquals(first[4], lastNative()[4]);
    }

    @Test
    public void unlistedLoginTypeFailsAndSavesNoSession() {
        // "facebook" is not in the supported list, so it is refused before PlatformSdk is asked.
        OpSDK.loginBy3RD("facebook");
        assertEquals(Arrays.asList("login", 0, "facebook"), Arrays.asList(lastNative()).subList(0, 3));
        OpSDK.loginFast(PlatformSdk.CHANNEL_NAME);
        assertEquals(0, lastNative()[1]);
    }

    @Test
    public void loginFastReportsSavedSessionOfItsChannelOnly() {
        // Each test starts with fresh preferences, so no session is saved yet and the status is 0.
        OpSDK.loginFast(PlatformSdk.CHANNEL_NAME);
        assertEquals(0, lastNative()[1]);

        OpSDK.loginBy3RD("account");
        Object[] login = lastNative();
        OpSDK.loginFast("other");
        assertEquals(0, lastNative()[1]);
        OpSDK.loginFast(PlatformSdk.CHANNEL_NAME);
        // The fast login replays every field of the saved login, including the empty extra, so the
        // whole recorded call matches.
        assertEquals(Arrays.asList(login), Arrays.asList(lastNative()));
    }

    @Test
    public void loginTypesAndNames() {
        // "facebook" has no login-name string, so its name comes back empty.
        assertEquals("guest,account", OpSDK.getSupport3RD());
        assertEquals("Guest", OpSDK.getLoginName("guest"));
        assertEquals("", OpSDK.getLoginName("facebook"));
    }

    @Test
    public void roleFloatButtonAndLifecycleReachSignInService() {
        OpSDK.uploadGameRole("r1", "Hero", "z2", 30, "s3");
        assertEquals("r1,Hero,z2,30,s3", PlatformSdk.role);
        OpSDK.showFloatButton();
        assertTrue(PlatformSdk.floatButtonShown);

        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 5);
        // receiveResult delivers the result to the activity, which forwards it through OpSDK.
        // RESULT_OK is -1, which is why -1 appears in the expected event below.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        // containsAll ignores order and repeats. onResume was already recorded by setup() itself.
        controller.pause().stop().destroy();
        assertTrue(PlatformSdk.events.containsAll(Arrays.asList("onResume", "onActivityResult,5,-1",
                "onNewIntent", "onPause", "onDestroy")));
    }

    @Test
    public void payReportsBillingStatusWithOrderId() {
        OpSDK.payBy3RD("p1", "order1", 600, "Hero", "z2", "Gems", "60 gems");
        // setUp set paying to false, so PlatformSdk.pay returns 0. The order id comes back as the
        // second native argument.
        assertEquals(Arrays.asList("pay", 0, "order1"), Arrays.asList(lastNative()));

        PlatformSdk.setPaying(true);
        OpSDK.payBy3RD("p1", "order2", 600, "Hero", "z2", "Gems", "60 gems");
        assertEquals(Arrays.asList("pay", 1, "order2"), Arrays.asList(lastNative()));
    }

    @Test
    public void exitDialogReportsConfirmAndCancel() {
        assertEquals(1, OpSDK.bShowExitDialog());

        OpSDK.showExitDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks and cancel() post their listener calls to the main looper, so it is idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // A confirm is expected to reach the native side as exit 1, and a cancel as exit 0.
        assertEquals(Arrays.asList("exit", 1), Arrays.asList(lastNative()));

        OpSDK.showExitDialog();
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("exit", 0), Arrays.asList(lastNative()));
    }

    @Test
    public void javaCallbacksReplaceNativeListeners() {
        final ArrayList<String> results = new ArrayList<String>();
        // Once Java callbacks are set, results go to them instead of the native side: two login
        // reports (one real, one fast) and one unpaid payment, with nothing added to
        // GameNative.received.
        OpSDK.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginResult(int status, String loginType, String userId, String token,
                                      int channel, String channelName, String extra) {
                results.add("login " + status + " " + loginType);
            }
        });
        OpSDK.setPayCallback(new PayCallback() {
            @Override
            public void onPayResult(int status, String extra) {
                results.add("pay " + status + " " + extra);
            }
        });
        OpSDK.loginBy3RD("guest");
        OpSDK.loginFast(PlatformSdk.CHANNEL_NAME);
        OpSDK.payBy3RD("p1", "order1", 600, "Hero", "z2", "Gems", "60 gems");
        assertEquals(Arrays.asList("login 1 guest", "login 1 guest", "pay 0 order1"), results);
        assertTrue(GameNative.received.isEmpty());
    }

    @Test
    public void clipboardTextIsJoinedAndShown() {
        assertEquals("", OpSDK.getTextFroclipBoard());

        ClipData clip = ClipData.newPlainText("code", "AB");
        // An Intent-only item has no text. The expected "ABCD" means such items are skipped and
        // text items are joined in order.
        clip.addItem(new ClipData.Item(new Intent()));
        clip.addItem(new ClipData.Item("CD"));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        assertEquals("ABCD", OpSDK.getTextFroclipBoard());
        assertEquals("ABCD", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesRoundTripAndEmptyContentRemovesFile() {
        String path = activity.getCacheDir() + "/note.txt";
        AppUtils.writeFile("héllo 你好", path);
        assertEquals("héllo 你好", AppUtils.readFile(path));

        // Writing "" is expected to delete the file, and reading a missing file is expected to
        // give "".
        AppUtils.writeFile("", path);
        assertTrue(!new File(path).exists());
        assertEquals("", AppUtils.readFile(path));
    }
}
