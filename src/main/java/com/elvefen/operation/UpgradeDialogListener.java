/*
 * Handles the upgrade dialog buttons. Confirm downloads the announced version when both the url
 * and the version are non-empty, and otherwise opens the store page; cancel ends the whole
 * process.
 */
package com.elvefen.operation;

import android.content.Context;
import android.text.TextUtils;

import com.elvefen.operation.dialog.DialogListener;

final class UpgradeDialogListener implements DialogListener {
    final Context context;
    
    UpgradeDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConfirm() {
        if (!TextUtils.isEmpty(UpgradeManager.downloadUrl) && !TextUtils.isEmpty(UpgradeManager.version)) {
            UpgradeManager.startDownload(context);
        } else {
            UpgradeManager.openMarket(context);
        }
    }

    @Override
    public void onCancel() {
        System.exit(0);
    }
}
