/*
 * Receives download-complete broadcasts and acts only when the finished download's id equals the
 * one UpgradeManager enqueued. It then asks UpgradeManager to check the status and install.
 */
package com.elvefen.operation;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OpLog.logDebug("UpgradeApi", "BroadcastReceiver,onReceive");
        Bundle extras = intent.getExtras();
        long id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        if (id == UpgradeManager.downloadId) {
            UpgradeManager.queryDownloadStatus(context);
        }
    }
}
