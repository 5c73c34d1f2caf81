/*
 * Click handler for the update button of the update dialog: it closes the dialog, then asks
 * UpdateDialogHandler to download the new version.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

public class UpdateNowListener implements View.OnClickListener {
    private final UpdateDialogHandler handler;
    private final Dialog dialog;

    public UpdateNowListener(UpdateDialogHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.updateNow();
    }
}
