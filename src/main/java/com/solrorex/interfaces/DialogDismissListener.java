package com.solrorex.interfaces;

/**
 * Called when a dialog or bottom sheet closes, with whatever it collected.
 */
public interface DialogDismissListener {
    /**
     * data is untyped; each receiver casts it to what its dialog returns.
     */
    void onDialogDismiss(Object data);
}
