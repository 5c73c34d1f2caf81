/*
 * Click handler for the cancel button of the permission-refused dialog: it closes the dialog, then
 * lets PermissionDeniedHandler move on without the update.
 */
package app.player.livetv;

import android.app.Dialog;
import android.view.View;

public class PermissionCancelListener implements View.OnClickListener {
    private final PermissionDeniedHandler handler;
    private final Dialog dialog;

    public PermissionCancelListener(PermissionDeniedHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.cancel();
    }
}
