/*
 * Switches the login form to the address-based option by showing the URL, username and password
 * rows of LoginActivity and hiding the serial-key layout.
 */
package app.player.livetv;

import android.view.View;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.login.LoginActivity;

/**
 * The first log-in option: the URL, username and password rows, without the device-key rows.
 */
public class FirstOptionClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public FirstOptionClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.urlRow.setVisibility(View.VISIBLE);
        activity.usernameRow.setVisibility(View.VISIBLE);
        activity.passwordRow.setVisibility(View.VISIBLE);
        // Hidden with GONE, not INVISIBLE, so the key rows take no space in the form.
        activity.findViewById(R.id.layout_serialKeyID).setVisibility(View.GONE);
    }
}
