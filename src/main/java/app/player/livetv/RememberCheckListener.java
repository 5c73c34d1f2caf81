/*
 * Check-box listener that writes each new checked state straight into the LoginActivity field, so
 * the activity reads the flag instead of querying the check box.
 */
package app.player.livetv;

import android.widget.CompoundButton;

import com.evrevan.player.rebrands.login.LoginActivity;

/**
 * Keeps LoginActivity.rememberLogin equal to the state of the remember check box.
 */
public class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LoginActivity activity;

    public RememberCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.rememberLogin = isChecked;
    }
}
