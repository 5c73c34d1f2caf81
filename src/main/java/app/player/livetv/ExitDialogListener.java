/*
 * Closes the given dialog and then finishes the activity that the context belongs to.
 */
package app.player.livetv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * OK of the exit dialog: closes the dialog and the screen.
 */
public class ExitDialogListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Context context;

    public ExitDialogListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((Activity) context).finish();
    }
}
