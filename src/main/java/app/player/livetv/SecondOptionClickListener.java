/*
 * Switches the login form to the device-based option by hiding the activity's URL, username and
 * password rows and showing the layout_serialKeyID block.
 */
package app.player.livetv;

import android.view.View;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.login.LoginActivity;

/**
 * The second log-in option: the device id, serial and key rows, without the URL, username and
 * password rows.
 */
public class SecondOptionClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public SecondOptionClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.urlRow.setVisibility(View.GONE);
        activity.usernameRow.setVisibility(View.GONE);
        activity.passwordRow.setVisibility(View.GONE);
        // Looked up by id on each click, unlike the three rows the activity keeps as fields.
        activity.findViewById(R.id.layout_serialKeyID).setVisibility(View.VISIBLE);
    }
}
