/*
 * Runs the first setup screen, which either steps through a fixed list of pages or sends the user
 * straight on to the next screen. onCreate first picks the target Intent from the flavor settings
 * in AppConfig, the accepted-terms flag and the portal count. It shows the first page only when
 * the init flag is unset and neither init flavor matches; otherwise it launches the target and
 * finishes. Continue marks setup as done and moves on one page, launching the target after the
 * last page. showCurrentPage puts the current page into the container.
 */
package com.evrevan.player.rebrands;

import app.player.livetv.AppConfig;
import core.AppSettings;
import app.player.livetv.BaseActivity;
import core.Page;
import androidx.fragment.app.FragmentTransaction;
import core.PreferencesPage;
import core.WelcomePage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.login.PlaylistsActivity;
import com.evrevan.player.rebrands.login.LoginActivity;
import com.evrevan.player.rebrands.login.StartupActivity;
import com.evrevan.player.rebrands.login.TermsAndConditions;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity {
    public Page currentPage;
    /**
     * Pages are shown in list order, and Continue finds the position with indexOf, so each page
     * instance may appear only once.
     */
    public List<Page> pages = Arrays.asList(
            new WelcomePage(),
            new PreferencesPage());
    public Intent i;
    public TextView modeBadge;

    public void Continue(View view) {
        AppSettings settings = AppContainer.getInstance().getSettings();
        // Written before the page check, so the first press already counts as finished setup and a
        // later onCreate skips the pages.
        settings.editor.putBoolean("key_init_settings", true);
        settings.editor.commit();
        // With two pages, a press on index 0 moves to index 1 and a press on index 1 launches the
        // target.
        if (pages.indexOf(currentPage) == (pages.size() - 1)) {
            i.putExtra("fromMain", true);
            startActivity(i);
            finish();
            return;
        }
        currentPage = pages.get(pages.indexOf(currentPage) + 1);
        showCurrentPage();
    }

    public final void showCurrentPage() {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace drops whatever fragment held the container, and the page is tagged with its
        // class name.
        t.replace(R.id.mains, currentPage,
                currentPage.getClass().getName());
        t.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        modeBadge = findViewById(R.id.mode_badge);
        // A flavor match goes to the playlists, unless the terms are not yet accepted, which sends
        // the user to the terms screen first.
        if ("EXAMPLEBRANDFlavor".equalsIgnoreCase(AppConfig.flavor)) {
            i = new Intent(this, PlaylistsActivity.class);
            SharedPreferences pref = AppContainer.getInstance().getSettings().preferences;
            if (!pref.getBoolean("tcAccepted", false)) {
                i = new Intent(this, TermsAndConditions.class);
            }
        } else if ("EXAMPLEBRANDFlavor".equals(AppConfig.alternateFlavor)) {
            i = new Intent(this, PlaylistsActivity.class);
        } else {
            i = new Intent(this, LoginActivity.class);
            // With more than one portal, the user goes to PlaylistsActivity instead of the login
            // screen.
            if (StartupActivity.portals.size() > 1) {
                i = new Intent(this, PlaylistsActivity.class);
            }
        }
        if (!(AppContainer.getInstance().getSettings().preferences.getBoolean("key_init_settings", false))
                && !"EXAMPLEBRANDFlavor".equalsIgnoreCase(AppConfig.initFlavor)
                && !"EXAMPLEBRANDFlavor".equalsIgnoreCase(AppConfig.secondaryInitFlavor)) {
            currentPage = pages.get(0);
            showCurrentPage();
        } else {
            // Carries the same extra that Continue adds, so the target gets the same Intent on
            // both paths.
            i.putExtra("fromMain", true);
            startActivity(i);
            finish();
        }
        // Runs on every path, even after finish() was called above.
        if (CommonMethods.isTelevision(this)) {
            modeBadge.setVisibility(View.VISIBLE);
        }
    }

}
