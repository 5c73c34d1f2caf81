/*
 * Shows the portal list in a plain list view and hands the tapped entry to LoginActivity. The
 * adapter and the click handler both read the same static list, so a position matches the entry
 * shown only while that list stays unchanged.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fof.android.vlcplayer.R;

/**
 * Lists the portals the app info named (StartupActivity.portals). Choosing one opens
 * LoginActivity with that URL in its URL field.
 */
public class PlaylistsActivity extends BaseActivity {
    /**
     * The extra key under which the portal URL is sent; the receiving activity must read the same
     * key.
     */
    public static final String EXTRA_PORTAL_URL = "playlistUrl";
    public ListView playlistList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlists);
        playlistList = findViewById(R.id.playlist_list);
        playlistList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                StartupActivity.portals));
        playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PlaylistsActivity.this, LoginActivity.class);
                // The click position indexes StartupActivity.portals directly, the same list the
                // adapter was built on.
                intent.putExtra(EXTRA_PORTAL_URL, StartupActivity.portals.get(position));
                startActivity(intent);
            }
        });
    }
}
