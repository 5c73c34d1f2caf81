/*
 * Holds one dialog and dismisses it on any click of the view it is set on, and does nothing else.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of a dialog: closes it.
 */
public class DismissDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
