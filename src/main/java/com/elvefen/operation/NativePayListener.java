/*
 * Forwards payment results, both the status and the extra string, to native code.
 */
package com.elvefen.operation;

import com.elvefen.operation.login.PayCallback;

final class NativePayListener implements PayCallback {
    @Override
    public void onPayResult(int status, String extra) {
        OpSDK.nativePayCallback(status, extra);
    }
}
