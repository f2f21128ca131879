/*
 * Forwards the exit dialog choice to native code, passing 1 for confirm and 0 for cancel.
 */
package com.elvefen.operation;

import com.elvefen.operation.login.ExitCallback;

final class NativeExitListener implements ExitCallback {
    @Override
    public void onConfirm() {
        OpSDK.nativeExitCallback(1);
    }

    @Override
    public void onCancel() {
        OpSDK.nativeExitCallback(0);
    }
}
