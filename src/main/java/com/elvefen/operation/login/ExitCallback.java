package com.elvefen.operation.login;

import com.elvefen.operation.dialog.DialogListener;

/**
 * Gets the choice made in the exit dialog: onConfirm to leave, onCancel to stay.
 */
public interface ExitCallback extends DialogListener {
}
