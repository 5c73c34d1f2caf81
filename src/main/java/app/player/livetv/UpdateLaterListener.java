/*
 * Click handler for the later button of the update dialog: it closes the dialog, then lets
 * UpdateDialogHandler continue to the next screen.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

public class UpdateLaterListener implements View.OnClickListener {
    private final UpdateDialogHandler handler;
    private final Dialog dialog;

    public UpdateLaterListener(UpdateDialogHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.updateLater();
    }
}
