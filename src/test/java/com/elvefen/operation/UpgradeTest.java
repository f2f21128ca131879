/*
 * Robolectric tests of OpSDK's upgrade flow. confirmUpgrade opens the upgrade dialog and presses
 * its positive button. After that, the app is expected to install a matching APK already in
 * Downloads, download one with DownloadManager, or open the market page when no URL is given. The
 * APK name combines the package name and the version. signArchiveLikeApp prepares the package
 * manager so that the archive is accepted.
 */
package com.elvefen.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The upgrade through OpSDK. Cancelling the dialog ends the process, so it is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Application app;
    private ShadowDownloadManager downloads;
    private File apk;

    @Before
    public void setUp() {
        Robolectric.buildActivity(GameActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Expected target: the public Downloads folder, with the name <package>_<version>.apk.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "com.elvefen.operation_1.2.apk");
    }

    private void confirmUpgrade(String url, String version) {
        OpSDK.showUpgradeDialog(url, version);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts to the main looper, so the looper is idled to let the upgrade start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signArchiveLikeApp(String path) {
        // Gives the installed package a signature and sets its sourceDir to path. The tests below
        // expect an install only after this has been done.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0a1b2c")};
        info.applicationInfo.sourceDir = path;
    }

    private void assertInstallIntent(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file://" + apk.getAbsolutePath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The install must open the file URI as a package archive in a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void confirmDownloadsToDownloadsFolderAndFlagIsReadOnce() {
        confirmUpgrade("http://localhost/app.apk", "1.2");
        // isUpgrading is expected to report true once and then go back to false.
        assertTrue(OpSDK.isUpgrading());
        assertFalse(OpSDK.isUpgrading());

        assertEquals(1, downloads.getRequestCount());
        // UpgradeManager.downloadId holds the id of the enqueued request.
        DownloadManager.Request request = downloads.getRequest(UpgradeManager.downloadId);
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(request).getUri());
        assertEquals("Downloading Operation", shadowOf(request).getTitle().toString());
    }

    @Test
    public void completedDownloadIsInstalledOnlyWhenItMatchesTheApp() {
        confirmUpgrade("http://localhost/app.apk", "1.2");
        shadowOf(downloads.getRequest(UpgradeManager.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpgradeManager.downloadId);

        // After a successful download, but before signArchiveLikeApp, no install activity is
        // started.
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        signArchiveLikeApp(apk.getAbsolutePath());
        // The same broadcast, once the archive is matched to the app, does start the install.
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertInstallIntent(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void goodEarlierDownloadIsInstalledWithoutDownloading() {
        apk.getParentFile().mkdirs();
        // A file already present under the version's name, once matched by signArchiveLikeApp, is
        // installed without any download request.
        AppUtils.writeFile("apk", apk.getAbsolutePath());
        signArchiveLikeApp(apk.getAbsolutePath());
        confirmUpgrade("http://localhost/app.apk", "1.2");
        assertEquals(0, downloads.getRequestCount());
        assertInstallIntent(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutUrlTheMarketPageOpens() {
        // An empty URL skips downloading and opens the market page for the package.
        confirmUpgrade("", "1.2");
        assertEquals(0, downloads.getRequestCount());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.elvefen.operation"), market.getData());
    }
}
