/*
 * Runs an in-app upgrade: a confirm dialog, a DownloadManager download of the new APK into the
 * public Downloads folder, and an install prompt once the file exists. State lives in static
 * fields. showUpgradeDialog sets the url, the version and the upgrading flag; startDownload either
 * installs a matching file already on disk or enqueues a download and remembers its id.
 * DownloadCompleteReceiver then calls queryDownloadStatus, which installs on success. Before any
 * install, the APK must declare this app's package name and carry the same signatures as the
 * installed app.
 */
package com.elvefen.operation;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.elvefen.operation.dialog.DialogHelper;

import java.io.File;
import java.util.Arrays;

public class UpgradeManager {
    /**
     * Context from the latest showUpgradeDialog call; startDownload reads the download title
     * prefix through it.
     */
    private static Context appContext;

    static String downloadUrl = "";
    static String version;

    /**
     * Id of the most recently enqueued download; the receiver ignores broadcasts for any other id.
     */
    static long downloadId;
    private static boolean upgrading = false;
    /**
     * A single receiver instance, registered again on each download start.
     */
    private static BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver();

    public static void showUpgradeDialog(String url, String version, Context context) {
        downloadUrl = url;
        UpgradeManager.version = version;
        upgrading = true;

        appContext = context;
        // The string ids are found through OpSDK.mContext, so OpSDK.init must have run before
        // this.
        DialogHelper.showConfirmDialog(context, context.getResources().getString(AppUtils.getStringId("ggsop_upgrade_hint_title")),
                context.getResources().getString(AppUtils.getStringId("ggsop_upgrade_hint_message")),
                context.getResources().getString(AppUtils.getStringId("ggsop_upgrade_hint_button")),
                new UpgradeDialogListener(context));
    }

    static void startDownload(Context context) {
        String path = getDownloadPath(context);

        // A non-empty file at the expected path with a matching package and signatures is
        // installed without downloading. A non-empty file that fails the check is deleted and
        // fetched again.
        if (isFileNonEmpty(path) && isSignedLikeInstalledApp(context, path)) {
            installApk(context);
        } else {
            if (isFileNonEmpty(path)) {
                new File(path).delete();
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(downloadUrl);
            DownloadManager.Request req = new DownloadManager.Request(downloadUri);

            // Allows mobile data and Wi-Fi but not roaming.
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            req.setAllowedOverRoaming(false);
            // 设置网络请求返回的文件类型
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's file extension, so a URL ending in .apk maps to
            // the package-archive type.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
            req.setMimeType(mimeString);
            req.setVisibleInDownloadsUi(true);
            // Must name the same file as getDownloadPath, e.g. "<package>_1.2.apk" in the
            // Downloads folder, or the finished file is never found.
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    context.getPackageName() + "_" + version + ".apk");
            req.setTitle(appContext.getResources().getString(AppUtils.getStringId("ggsop_upgrade_download_package"))
                    + getAppLabel(context));

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, intentFilter);

            // The id is stored after the receiver is registered, and the receiver compares each
            // completed download against it.
            downloadId = manager.enqueue(req);
        }
    }

    /**
     * Only STATUS_SUCCESSFUL leads to an install. Paused, pending, running and failed downloads
     * are left alone, and a query that returns no row does nothing.
     */
    static void queryDownloadStatus(Context context) {
        OpLog.logDebug("UpgradeApi", "queryDownloadStatus");

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(query);
        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

            switch (c.getInt(columnIndex)) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installApk(context);
                    break;
                case DownloadManager.STATUS_FAILED:
                    break;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Repeats the package and signature check on every install, whether the file came from a
     * finished download or was already on disk.
     */
    private static void installApk(Context context) {
        if (!isSignedLikeInstalledApp(context, getDownloadPath(context))) {
            OpLog.logDebug("UpgradeApi", "installApk, package does not match installed app");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file through a file URI with the package-archive MIME type so that the system
        // installer handles it.
        intent.setDataAndType(Uri.parse("file://" + getDownloadPath(context)), "application/vnd.android.package-archive");
        // Needed because the download receiver's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Depends on the current static version, so it gives the intended path only after
     * showUpgradeDialog has set that version.
     */
    private static String getDownloadPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + "/"
                + context.getPackageName() + "_" + version + ".apk";
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, declares another package
     * name, or any step throws. Otherwise it compares the full signature arrays of the archive and
     * the installed app element by element, in order.
     */
    private static boolean isSignedLikeInstalledApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Supplies the app's display label, which the download title appends after the localized
     * prefix.
     */
    private static String getAppLabel(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) pm.getApplicationLabel(appInfo);
    }

    /**
     * Returns false for a null path, a missing file, a zero-length file, or any exception raised
     * by the checks.
     */
    private static boolean isFileNonEmpty(String filepath) {
        try {
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists() && file.length() != 0) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Starts the store activity without FLAG_ACTIVITY_NEW_TASK, using the dialog's context, which
     * OpSDK requires to be an Activity.
     */
    static void openMarket(Context context) {
        String marketUrl = "market://details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        context.startActivity(intent);
    }

    /**
     * Returns whether a dialog was shown since the last call, and resets the flag.
     */
    public static boolean consumeUpgradeFlag() {
        boolean ret = upgrading;
        upgrading = false;
        return ret;
    }
}
