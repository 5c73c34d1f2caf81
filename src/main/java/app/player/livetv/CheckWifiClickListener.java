/*
 * Closes the given dialog first, then calls checkWifi on the RetryDialogHelper; it keeps both
 * references for that click.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

public class CheckWifiClickListener implements View.OnClickListener {
    private final RetryDialogHelper handler;
    private final Dialog dialog;

    public CheckWifiClickListener(RetryDialogHelper handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.checkWifi();
    }
}
