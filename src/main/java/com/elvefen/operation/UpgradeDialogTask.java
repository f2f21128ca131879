/*
 * Runnable posted to the UI thread; it shows the upgrade dialog with the url and version captured
 * at construction, using OpSDK's stored context.
 */
package com.elvefen.operation;

final class UpgradeDialogTask implements Runnable {
    final String url;
    final String version;
    
    UpgradeDialogTask(String url, String version) {
        this.url = url;
        this.version = version;
    }
    
    @Override
    public void run() {
        UpgradeManager.showUpgradeDialog(url, version, OpSDK.mContext);
    }
}
