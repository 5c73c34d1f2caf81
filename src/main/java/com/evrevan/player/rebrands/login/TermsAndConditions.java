/*
 * Shows the terms layout and, on accept, records the acceptance and moves on to the playlists.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.BaseActivity;
import core.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrevan.player.rebrands.AppContainer;
import com.fof.android.vlcplayer.R;

/**
 * Shows the terms of use. Accept (android:onClick="accept") stores "tcAccepted" in the settings, so MainActivity no longer
 * sends the user here, and goes on to PlaylistsActivity.
 */
public class TermsAndConditions extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }

    public void accept(View view) {
        AppSettings settings = AppContainer.getInstance().getSettings();
        settings.editor.putBoolean("tcAccepted", true);
        // commit writes synchronously, so the flag is stored before the next screen starts.
        settings.editor.commit();
        startActivity(new Intent(this, PlaylistsActivity.class));
        // Finishing removes this screen from the back stack, so Back from the playlists does not
        // return here.
        finish();
    }
}
