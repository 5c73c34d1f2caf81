/*
 * Click handler for the retry button of the connection-error dialog: it closes the dialog, then
 * starts a new app-info request through RetryDialogHelper.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

public class RetryRequestListener implements View.OnClickListener {
    private final RetryDialogHelper handler;
    private final Dialog dialog;

    public RetryRequestListener(RetryDialogHelper handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.retry();
    }
}
