package com.nortavan.pzsharedlibrary.common.dialogs;

import android.view.View;

/**
 * Receives the choices made in a pzAlertDialog: the cancel button, one of the extra buttons (told
 * apart by the view's tag) or the destructive button.
 */
public interface AlertDialogListener {
    void onCancel(pzAlertDialog dialog);

    void onButtonClick(pzAlertDialog dialog, View view);

    void onDestructive(pzAlertDialog dialog);
}
