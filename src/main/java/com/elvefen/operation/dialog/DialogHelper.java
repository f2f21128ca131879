/*
 * Builds a one-button AlertDialog and sends both of its outcomes to one DialogListener. A single
 * ConfirmDialogListener is registered as the positive-button handler and as the cancel handler, so
 * a press calls onConfirm and a cancel calls onCancel.
 */
package com.elvefen.operation.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the SDK's dialogs. context must be an Activity.
 */
public class DialogHelper {
    /**
     * One button, labelled button, confirms. Cancelling the dialog calls onCancel.
     */
    public static void showConfirmDialog(Context context, String title, String message, String button,
                                         DialogListener listener) {
        ConfirmDialogListener dialogListener = new ConfirmDialogListener(listener);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, dialogListener)
                .setOnCancelListener(dialogListener)
                .show();
    }

    static final class ConfirmDialogListener implements DialogInterface.OnClickListener,
            DialogInterface.OnCancelListener {
        final DialogListener listener;

        ConfirmDialogListener(DialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The `which` argument is not checked: only a positive button is ever set, so every
            // click is a confirm.
            listener.onConfirm();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            listener.onCancel();
        }
    }
}
