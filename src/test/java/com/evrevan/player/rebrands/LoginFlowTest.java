/*
 * Walks the sign-in path: MainActivity's first-run welcome and preferences pages, the playlists
 * screen on a television, the LoginActivity form's checks and overlay, and real log-in requests to
 * the local stub server. A log-in fills the three fields, clicks the button and waits until the
 * activity finishes on success or the button shows again on failure, because the request completes
 * off the main thread. The next started activity, taken from the Robolectric shadow, tells which
 * screen the flow moved to. StartupActivity.portals is static, so tearDown clears it along with
 * TestHost.reset to keep tests apart.
 */
package com.evrevan.player.rebrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import app.player.livetv.DatabaseRepository;
import app.player.livetv.PortalInfo;
import com.evrevan.player.rebrands.login.FetchDataActivity;
import com.evrevan.player.rebrands.login.LoginActivity;
import com.evrevan.player.rebrands.login.PlaylistsActivity;
import com.evrevan.player.rebrands.login.StartupActivity;
import core.AppSettings;
import core.PreferencesPage;
import core.WelcomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginFlowTest {
    private String address;

    @Before
    public void setUp() throws Exception {
        address = TestHost.server().substring(7);
        // LoginActivity.S (the portal type of a stored account) is served by the native stand-in.
        TestHost.app();
    }

    @After
    public void tearDown() {
        // Static, so it would otherwise carry portals into the next test.
        StartupActivity.portals.clear();
        TestHost.reset();
    }

    /**
     * Returns the class name of the next started activity, or null when none was started; each
     * call takes one intent off the shadow's queue.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static LoginActivity logIn(String url, String username, String password) throws Exception {
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), url, username, password);
    }

    private static LoginActivity logIn(LoginActivity login, String url, String username, String password) throws Exception {
        login.urlInput.setText(url);
        login.usernameInput.setText(username);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        // Waits for either outcome; if neither happens within await's limit, the assertion inside
        // await fails the test.
        TestHost.await(() -> login.isFinishing() || login.loginButton.getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void introPagesShowOnFirstRunOnlyThenLogIn() {
        // On first run the welcome page comes first, then the preferences page, and only the
        // preferences continue button starts LoginActivity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.currentPage instanceof WelcomePage);
        main.findViewById(R.id.welcome_continue).performClick();
        TestHost.idle();
        assertTrue(main.currentPage instanceof PreferencesPage);
        assertNull(next(main));
        ((CheckBox) main.findViewById(R.id.exo_player_check)).setChecked(true);
        ((RadioButton) main.findViewById(R.id.format_m3u8)).setChecked(true);
        main.findViewById(R.id.preferences_continue).performClick();
        controller.pause();
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
        AppSettings settings = AppContainer.getInstance().getSettings();
        assertTrue(settings.isExoPlayerEnabled());
        // The ticked exo player box and the m3u8 radio button are stored in the app settings.
        assertEquals("m3u8", settings.getStreamFormat());

        // A second start in the same test finds the intro done: no page is shown and LoginActivity
        // starts at once, with the mode badge hidden on a phone.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.currentPage);
        assertEquals(LoginActivity.class.getName(), next(again));
        assertEquals(View.GONE, again.modeBadge.getVisibility());
    }

    @Test
    @Config(qualifiers = "television")
    public void playlistsListPortalsAndOpenLogInWithTheChosenUrl() {
        // With the television qualifier, two portals and key_init_settings already true,
        // MainActivity skips the intro and opens PlaylistsActivity, showing the mode badge.
        StartupActivity.portals.add("http://one.example:8080");
        StartupActivity.portals.add("http://two.example:8080");
        AppContainer.getInstance().getSettings().editor.putBoolean("key_init_settings", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PlaylistsActivity.class.getName(), next(main));
        assertEquals(View.VISIBLE, main.modeBadge.getVisibility());

        PlaylistsActivity playlists = Robolectric.buildActivity(PlaylistsActivity.class).setup().get();
        assertEquals(2, playlists.playlistList.getAdapter().getCount());
        // Item 1 is the second portal; its URL travels in the intent to LoginActivity, filling
        // both the visible field and rawUrl.
        shadowOf(playlists.playlistList).performItemClick(1);
        Intent intent = shadowOf(playlists).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("http://two.example:8080", login.urlInput.getText().toString());
        assertEquals("http://two.example:8080", login.rawUrl);
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndTheOverlayOpensAndCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click reports only the first empty field, so fields are filled one at a time to
        // reach the next error.
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.please_enter_url), String.valueOf(login.urlInput.getError()));
        login.urlInput.setText(address);
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.pls_enter_user), String.valueOf(login.usernameInput.getError()));
        login.usernameInput.setText("demo");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.pls_enter_pass), String.valueOf(login.passwordInput.getError()));
        assertNull(next(login));

        // More opens the overlay; close hides it, and closes the screen when no overlay shows.
        login.settingsButton.performClick();
        assertEquals(View.VISIBLE, login.overlayLayout.getVisibility());
        login.closeButton.performClick();
        assertEquals(View.GONE, login.overlayLayout.getVisibility());
        assertFalse(login.isFinishing());
        login.closeButton.performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void goodLogInStoresThePortalAndOpensFetchData() throws Exception {
        // No scheme typed: the log-in adds http://.
        LoginActivity login = logIn(address, "demo", "demo123");
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FetchDataActivity.class.getName(), intent.getComponent().getClassName());
        PortalInfo stored = DatabaseRepository.getInstance(login).getPortalInfo();
        assertEquals("http://" + address, stored.url);
        assertEquals("demo", stored.username);
        // The portal goes to FetchDataActivity in the portalInfoModel extra and carries the same
        // id and url as the stored record.
        PortalInfo sent = intent.getParcelableExtra("portalInfoModel");
        assertEquals(stored.id, sent.id);
        assertEquals(stored.url, sent.url);

        // Remember me is ticked by default, so a new log-in screen is prefilled with the saved
        // username and URL.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo", again.usernameInput.getText().toString());
        assertEquals("http://" + address, again.rawUrl);
    }

    @Test
    public void logInWithRememberMeUntickedSavesNoLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.rememberCheckBox.isChecked());
        login.rememberCheckBox.setChecked(false);
        assertTrue(logIn(login, address, "demo", "demo123").isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With remember me unticked, the log-in still succeeds but a new screen starts with an
        // empty username.
        assertEquals("", again.usernameInput.getText().toString());
    }

    @Test
    public void wrongPasswordOrFailedRequestKeepsTheForm() throws Exception {
        // A rejected password keeps the form open, toasts the expired string, shows resultLayout,
        // starts nothing and stores no portal.
        LoginActivity login = logIn(address, "demo", "wrong");
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.expired), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.resultLayout.getVisibility());
        assertNull(next(login));
        assertNull(DatabaseRepository.getInstance(login).getPortalInfo());

        // Nothing listens on port 1: the request fails and its error is shown.
        login = logIn("127.0.0.1:1", "demo", "demo123");
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        // Only checks that some text was toasted, since its wording comes from the failed
        // connection.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(next(login));
    }
}
