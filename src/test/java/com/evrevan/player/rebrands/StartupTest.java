/*
 * Runs StartupActivity against the stub server, pointing the stored key_app_info_url setting at a
 * different document collection for each case, so the collection name picks the scenario: first
 * launch, expired or active subscription, no portals, failed request or a newer version. The
 * activity fetches off the main thread, so helpers poll with TestHost.await for a started
 * activity, a showing alert, a dialog holding a given view, or a toast text. setUp makes the app
 * unsigned before any activity is built. RemoteConfig's static fields, StartupActivity.portals and
 * the default Locale are process-wide, so tearDown resets them all.
 */
package com.evrevan.player.rebrands;

import static com.evrevan.player.rebrands.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.player.livetv.RemoteConfig;
import com.evrevan.player.rebrands.login.StartupActivity;
import com.fof.android.vlcplayer.R;
import core.LocaleStore;
import core.LocaleManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App start and the startup screen, against the stub server (stubs/server/PortalServer.java). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private String base;
    /**
     * Captured when the class loads, before any test changes the default locale, so tearDown can
     * put it back.
     */
    private static final Locale systemLocale = Locale.getDefault();
    private AppContainer app;

    @Before
    public void setUp() throws Exception {
        base = TestHost.server();
        TestHost.unsigned();
        app = AppContainer.getInstance();
    }

    @After
    public void tearDown() {
        TestHost.reset();
        StartupActivity.portals.clear();
        RemoteConfig.runStatus = false;
        RemoteConfig.statusMessage = "";
        RemoteConfig.versionCode = 0;
        RemoteConfig.forceUpdate = false;
        Locale.setDefault(systemLocale);
    }

    private StartupActivity start(String collection) {
        // The collection becomes a path segment, for example base + "/v1/documents/app_info/"; the
        // toast reset keeps awaitToast from matching a toast left by an earlier start.
        app.getSettings().preferences.edit().putString("key_app_info_url", base + "/v1/documents/" + collection + "/").commit();
        ShadowToast.reset();
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    private static Intent awaitNextActivity(StartupActivity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The intent is kept inside the condition because getNextStartedActivity removes it from
        // the queue; checking and then asking again would lose it.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static AlertDialog awaitWhatsNew() throws InterruptedException {
        // Requires the dialog to be showing, not only created.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Dialog awaitDialog(int viewId) throws InterruptedException {
        // Several kinds of dialog pass through ShadowDialog, so a view id tells which one
        // appeared: retry, update or the permission dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void appStartKeepsAndAppliesTheChosenLocale() {
        LocaleManager manager = LocaleManager.getInstance();
        assertNotNull(manager);
        // The app starts in English, and AppContainer hands out the same settings object each
        // time.
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(app.getSettings(), AppContainer.getInstance().getSettings());

        manager.setLocale(app, "fr");
        // The chosen fr is stored: LocaleStore, given English as its fallback, reads it back.
        assertEquals("fr", new LocaleStore(app, Locale.ENGLISH).getLocale().getLanguage());
        // the system switches to German: resources follow it, then the callbacks run
        Configuration german = new Configuration(app.getResources().getConfiguration());
        german.setLocale(Locale.GERMAN);
        app.getResources().updateConfiguration(german, null);
        // The system locale is German, yet a newly created activity uses the stored fr.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).create().get();
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // German is set again just before onConfigurationChanged; the manager records it as
        // systemLocale while the app's resources keep fr.
        app.getResources().updateConfiguration(german, null);
        app.onConfigurationChanged(german);
        assertEquals(Locale.GERMAN, manager.systemLocale);
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void startupShowsWhatsNewOnceThenOpensMain() throws Exception {
        StartupActivity activity = start("app_info");
        AlertDialog whatsNew = awaitWhatsNew();
        assertEquals(1, StartupActivity.portals.size());
        // First launch: launch count 1 and one portal from the app_info collection, with the
        // what's new alert showing.
        assertEquals(1, app.getSettings().getLaunchCount());
        whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = awaitNextActivity(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the positive button, MainActivity starts and the settings hold a positive flt and
        // an ri from 6 to 11 inclusive.
        assertTrue(app.getSettings().preferences.getLong("flt", -1) > 0);
        int retryInterval = app.getSettings().preferences.getInt("ri", 0);
        assertTrue(retryInterval >= 6 && retryInterval <= 11);

        // second start: no dialog, straight on
        ShadowAlertDialog.reset();
        StartupActivity again = start("app_info");
        assertEquals(MainActivity.class.getName(), awaitNextActivity(again).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, app.getSettings().getLaunchCount());
    }

    @Test
    public void subscriptionExpiryDecidesWhetherAStoppedAppGoesOn() throws Exception {
        // An expired subscription ends with only the toast: no alert and no next screen.
        StartupActivity expired = start("app_expired");
        awaitToast("Your subscription has expired.");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(expired).getNextStartedActivity());

        StartupActivity subscribed = start("app_subscribed");
        awaitWhatsNew().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An active subscription goes through what's new and on to MainActivity, with
        // subscriptionActive set.
        assertTrue(subscribed.subscriptionActive);
        assertEquals(MainActivity.class.getName(), awaitNextActivity(subscribed).getComponent().getClassName());
    }

    @Test
    public void noPortalsStopsWithAMessage() throws Exception {
        StartupActivity activity = start("app_no_portals");
        awaitToast(app.getString(R.string.no_portals_found));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRequestShowsRetryDialogWhoseButtonsWork() throws Exception {
        // The server has no "missing" collection, so the request fails and the retry dialog shows
        // the server_connection_error text.
        StartupActivity activity = start("missing");
        Dialog retry = awaitDialog(R.id.btnRetry);
        assertEquals(app.getString(R.string.server_connection_error),
                ((TextView) retry.findViewById(R.id.txtDialog2)).getText().toString());

        retry.findViewById(R.id.btnCheckWifi).performClick();
        // Check Wi-Fi opens the system Wi-Fi settings through startActivityForResult.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // the connection is back: Retry fetches again
        app.getSettings().preferences.edit().putString("key_app_info_url", base + "/v1/documents/app_info/").commit();
        retry.findViewById(R.id.btnRetry).performClick();
        awaitWhatsNew();
        assertEquals(1, StartupActivity.portals.size());
    }

    @Test
    public void higherRemoteVersionShowsTheUpdateDialog() throws Exception {
        StartupActivity activity = start("app_update");
        Dialog update = awaitDialog(R.id.btnUpdateNow);
        assertTrue(RemoteConfig.updateMessage.contains(" "));
        // The update dialog shows RemoteConfig.updateMessage exactly, and no what's new alert
        // appears while it is open.
        assertEquals(RemoteConfig.updateMessage, ((TextView) update.findViewById(R.id.txtUpdateMessage)).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, update.findViewById(R.id.btnUpdateLater).getVisibility());

        // A forced update offers Update now alone.
        RemoteConfig.forceUpdate = true;
        StartupActivity.checkAppVersion(activity);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.btnUpdateNow).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.btnUpdateLater).getVisibility());

        // Update now asks for storage first; refused -> the permission dialog, whose Cancel goes on
        update.findViewById(R.id.btnUpdateNow).performClick();
        // Update now requests permission with code 1001; feeding a denial back shows a dialog
        // whose btnCheckWifi button acts as Cancel and continues to MainActivity.
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog denied = awaitDialog(R.id.btnCheckWifi);
        denied.findViewById(R.id.btnCheckWifi).performClick();
        assertEquals(MainActivity.class.getName(), awaitNextActivity(activity).getComponent().getClassName());
    }
}
