/*
 * Callback pair that DialogHelper's confirm dialog invokes, one call per outcome.
 */
package com.elvefen.operation.dialog;

/**
 * Gets the choice made in a confirm dialog. Cancelling the dialog (back) calls onCancel.
 */
public interface DialogListener {
    void onConfirm();

    void onCancel();
}
