/*
 * Shows a PIN dialog from the dialog_parental_pin layout and returns it already on screen. Only
 * the OK button is wired, and it closes the dialog before passing on the text.
 */
package app.player.livetv;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.fof.android.vlcplayer.R;

/**
 * Asks for the parental PIN. The listener gets the typed text and decides what it unlocks.
 */
public class ParentalLockDialog {

    public static Dialog show(Context context, final PinDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog_Alert);
        dialog.setContentView(R.layout.dialog_parental_pin);
        final EditText pinInput = dialog.findViewById(R.id.pin_input);
        dialog.findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener receives a dialog that is
                // already closed.
                dialog.dismiss();
                listener.onPinEntered(dialog, pinInput.getText().toString());
            }
        });
        dialog.show();
        return dialog;
    }
}
