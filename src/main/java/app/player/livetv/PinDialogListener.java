/*
 * Callback from ParentalLockDialog; the dialog passed in has already been dismissed.
 */
package app.player.livetv;

import android.app.Dialog;

/**
 * Receives the PIN typed into a ParentalLockDialog when OK is pressed.
 */
public interface PinDialogListener {
    void onPinEntered(Dialog dialog, String pin);
}
