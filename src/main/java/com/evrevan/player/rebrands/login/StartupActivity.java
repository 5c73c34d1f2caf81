/*
 * Runs the app's launch sequence. After a short delay it checks the package signature, counts
 * launches and requests remote configuration from one of two endpoints, chosen by the flavor
 * constants in AppConfig. The matching callback parses the JSON reply into the static RemoteConfig
 * fields and, when the reply had no error and the activity is ready, calls checkAppVersion. That
 * method shows an update dialog, shows the release notes once per stored version code, or calls
 * openNextScreen, which starts MainActivity only if the run status, a flavor match or an active
 * subscription allows it. The ready and subscriptionActive fields and the two callback objects
 * carry state between these steps.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.AccountState;
import app.player.livetv.ApkDownloadCallback;
import app.player.livetv.ApkDownloader;
import app.player.livetv.AppConfig;
import app.player.livetv.BaseActivity;
import app.player.livetv.CheckWifiClickListener;
import app.player.livetv.DateParser;
import app.player.livetv.DebugLogger;
import app.player.livetv.EventTracker;
import app.player.livetv.EventType;
import core.AppSettings;
import core.LocaleManager;
import app.player.livetv.ModuleCallback;
import app.player.livetv.PermissionCancelListener;
import app.player.livetv.PermissionDeniedHandler;
import app.player.livetv.PermissionRetryListener;
import app.player.livetv.PlayerApiTask;
import app.player.livetv.RemoteConfig;
import app.player.livetv.RetryDialogHelper;
import app.player.livetv.RetryRequestListener;
import app.player.livetv.UpdateDialogHandler;
import app.player.livetv.UpdateLaterListener;
import app.player.livetv.UpdateNowListener;
import app.player.livetv.VersionDismissListener;
import app.player.livetv.VersionNotes;
import app.player.livetv.VersionOkListener;
import app.player.livetv.WhatsNewAdapter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.R;
import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.google.gson.Gson;
import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.MainActivity;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.models.gson.InitFetchModel;
import com.evrevan.player.rebrands.models.gson.RebrandedAppInfoModel;
import com.evrevan.player.rebrands.special_views.FullScreenVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class StartupActivity extends BaseActivity {

    /**
     * Holds the portal strings from the last rebrand reply that reached the portal step. It is
     * cleared and refilled on each such parse, so a reply with an empty portal array leaves it
     * empty.
     */
    public static List<String> portals = new ArrayList<>();
    /**
     * Points at this activity once onCreate has run. The delayed runnable and both callbacks read
     * it instead of capturing this directly.
     */
    public StartupActivity context;
    /**
     * Set to true in the delayed runnable just before the remote request starts. Both onFinish
     * handlers and the retry dialog in onError check it, so they do nothing until startup has
     * reached that point.
     */
    public boolean ready = false;
    /**
     * Set only by rebrandFetchCallback, and only when run_status is false and the subscription
     * expiry is still in the future. It lets openNextScreen continue even though
     * RemoteConfig.runStatus is false.
     */
    public boolean subscriptionActive = false;
    public ProgressBar progressBar;
    public TextView txtStatus;
    /**
     * Appended to CommonMethods.fetchingPortalInfoStoragePath() to build the rebrand request URL.
     * It is assigned only when appFlavor does not match the flavor constant.
     */
    public String fetchingStoragePath;
    /**
     * Stored by startApkDownload so onRequestPermissionsResult can resume the download. While it
     * is null, permission results are ignored.
     */
    public ApkDownloader apkDownloadTask;

    /**
     * Called from either callback's onFinish once remote values are loaded. It decides between an
     * update prompt, the release-notes dialog and going straight on through openNextScreen.
     */
    public static void checkAppVersion(final StartupActivity activity) {
        // The remote version code is compared with 60, the version whose notes are listed below.
        // For example, a remote value of 61 shows the update dialog, while 60 or lower takes the
        // release-notes branch.
        if (RemoteConfig.versionCode > 60) {

            StartupActivity context = activity.context;
            UpdateDialogHandler mHandler = new UpdateDialogHandler(activity);
            Dialog dialog = new Dialog(context, R.style.NeutroLiveTheme);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_update_dialog);
            TextView txtUpdateMessage = dialog.findViewById(R.id.txtUpdateMessage);
            TextView btnUpdateNow = dialog.findViewById(R.id.btnUpdateNow);
            TextView btnUpdateLater = dialog.findViewById(R.id.btnUpdateLater);
            txtUpdateMessage.setText(RemoteConfig.updateMessage);
            // With forceUpdate set, the Later button is hidden, and the dialog cannot be
            // cancelled, so Update Now is the only way out.
            btnUpdateLater.setVisibility(RemoteConfig.forceUpdate ? View.GONE : View.VISIBLE);
            btnUpdateNow.setOnClickListener(new UpdateNowListener(mHandler, dialog));
            btnUpdateLater.setOnClickListener(new UpdateLaterListener(mHandler, dialog));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();
        } else {
            // A separate preference file records the highest version whose notes were already
            // shown.
            SharedPreferences versionPrefs = activity.getSharedPreferences("neutro_version_check", MODE_PRIVATE);
            int lastSavedVersionCode = versionPrefs.getInt("version_code", 0);
            int newVersionCode = 60;

            // Example: a fresh install reads the default 0, so 60 > 0 shows the notes and saves
            // 60. On the next launch 60 > 60 is false and the else branch opens the next screen. A
            // matching liveVersionFlavor always skips the notes.
            if (newVersionCode > lastSavedVersionCode && !"NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.liveVersionFlavor)) {
                // The version is saved before the dialog appears, so the notes are shown once even
                // if the app is closed while the dialog is open.
                versionPrefs.edit().putInt("version_code", newVersionCode).apply();
                ArrayList<VersionNotes> notes = new ArrayList<>();
                notes.add(new VersionNotes("6.0", new String[]{"Ability to switch between multiple portals added.", "Completely Functional with smartphone and tablets, scrolling issue fixed", "Label to remind the last watched episode of a series added.", "Show menu on back button and the exit functionality added", "EPG workaround and fix added", "More stable app"}));
                notes.add(new VersionNotes("5.5", new String[]{"Auto Resume where left, Added for Movies", "For Series Episodes, auto resume is available now", "Ratings Added in Movies and Series Posters", "App Improved for fast Zapping", "Faster Categories Navigation", "Android 11 External Player Issues Fixed", "UP/Down Navigation Buttons Simplified", "OSD Timing is improved to 8 seconds due to reading issue"}));
                notes.add(new VersionNotes("5.0", new String[]{"OSD Screen Remove (Automatic hide programme info) added with 5 seconds time.", "EPG processing before entering in the app to get it instantly", "Recently Added category for VOD available by default.", "Aspect Ratio Added to Resize the screen while playing a video", "History clear and channels issue fixed", "Episodes Thumbnail image resolution fixed", "VOD Transparent UI Added", "App hang on Live TV start fixed", "German, French and Other languages support added", "VLC Player library updated for better playback", "Preview Mode Group Title Fixed", "Trailer Issue Fix"}));
                notes.add(new VersionNotes("4.6", new String[]{"Added Support for Android 12."}));
                notes.add(new VersionNotes("4.5", new String[]{"Now you can select separate players for Live TV, Movies/Series and Catchups from Settings > Player Setting.", "'Recently Added' categories available for Movies and TV Series.", "App is available in multiple languages. Go to Setting > Language Settings to change the language."}));
                // The two flavor-specific entries become empty strings when appFlavor does not
                // match, so the array keeps the same length either way.
                notes.add(new VersionNotes("4.0", new String[]{
                        "NEUTROIPTVPLAYERFlavor".equals(AppConfig.appFlavor) ? "Lumen Stream v4.0 is a completely free IPTV player (For Android TV/Boxes/Firesticks etc) where you can add any portal and enjoy it now" : "",
                        "ExoPlayer Added as another internal player (Activate it using Settings>General Setting or by default the VLC player is already being used internally)",
                        "NEUTROIPTVPLAYERFlavor".equals(AppConfig.appFlavor) ? "Now you can enjoy Lumen Stream with free of cost by adding your own portal" : "", "Catchup Added(Access by main menu)", "Channel changing is now possible by just UP/DOWN navigation buttons if your remote doesn't gave channel up/channel down buttons", "Dialog to prevent accidental exit added", "Subtitles issue in some devices will be fixed with Exo Player active", "EPG loading issue fixed", "EPG Timing issue fixed", "EPG Single navigation issue fixed", "Expiry date issue fixed", "Searching issue fixed", "Minor UI changes", "Data refreshing issues fixed", "Multiscreen Dialog closing issues fixed", "24 hour timing epg issue fixed"

                }));
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_versions_available, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                RecyclerView rvVersionNotes = view.findViewById(R.id.rvVersionNotes);
                // The adapter and layout manager use the builder's context, which carries the
                // dialog theme.
                rvVersionNotes.setAdapter(new WhatsNewAdapter(builder.getContext(), notes));
                rvVersionNotes.setLayoutManager(new LinearLayoutManager(builder.getContext()));
                String dialogTitle;

                if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.appFlavor)) {
                    dialogTitle = String.format("What's New (Lumen Stream v%s)", "6.0");
                } else {
                    dialogTitle = String.format("What's New (v%s)", "6.0");
                }
                // Unlike the else branch, this path does not call openNextScreen itself. Moving on
                // is left to the OK and dismiss listeners, which receive the activity, the
                // preferences and the saved code.
                builder.setView(view).setTitle(dialogTitle).setPositiveButton("OK",
                        new VersionOkListener(activity, versionPrefs, newVersionCode)).setOnDismissListener(new VersionDismissListener(activity));
                builder.create().show();
            } else {
                activity.openNextScreen();
            }
        }
    }

    /**
     * Keeps the downloader on the activity so that a later permission result can call
     * startDownload on it.
     */
    public static void startApkDownload(StartupActivity activity, String url) {
        activity.apkDownloadTask = new ApkDownloader(activity.context, url, true, true, false, null, 0, "APK", new ApkDownloadCallback(activity));
    }

    /**
     * Final step of startup. It records first-launch data once, then either hands over to
     * MainActivity or stays on this screen with a status toast.
     */
    public final void openNextScreen() {

        // first launch
        if (AppContainer.getInstance().getSettings().preferences.getLong("flt", -1L) == -1L) {
            String msg = new StringBuilder("NEUTROIPTVPLAYERFlavor:").append(context.getString(R.string.app_name)).toString();
            // Logging happens only when DebugLogger is enabled. The logcat line additionally needs
            // verbose, while the tracker event is sent whenever logging is enabled.
            if (DebugLogger.isEnabled()) {
                if (DebugLogger.verbose)
                    Log.d("BF/" + "JustLaunched", msg == null ? "" : msg);
                EventTracker tracker = DebugLogger.tracker;
                tracker.send(tracker.prepare(tracker.createEvent(EventType.EventName.I, "JustLaunched", msg)));
            }
            CommonMethods.reportAppInfo(context, "JustLaunched", null);
            AppSettings prefs = AppContainer.getInstance().getSettings();
            prefs.editor.putLong("flt", System.currentTimeMillis());
            // commit writes synchronously, so the first-launch mark is persisted before this
            // activity may finish a few lines later.
            prefs.editor.commit();

            // For a matching liveVersionFlavor, the first launch also stores and applies "fr" as
            // the app language.
            if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.liveVersionFlavor)) {
                AppSettings languageEditor = AppContainer.getInstance().getSettings();
                languageEditor.editor.putString("key_language_code", "fr");
                languageEditor.editor.commit();
                LocaleManager.getInstance().setLocale(context, "fr");
            }
        }

        // Any one of these four conditions is enough to proceed. subscriptionActive covers the
        // case where the remote run_status is false but the expiry time has not passed.
        if (RemoteConfig.runStatus || "NEUTROIPTVPLAYERFlavor".equals(AppConfig.appFlavor)
                || "NEUTROIPTVPLAYERFlavor".equals(AppConfig.brandFlavor) || subscriptionActive) {

            Intent intent = new Intent(context, MainActivity.class);
            startActivity(intent);
            context.finish();
        } else {
            String message;

            // An empty remote status message falls back to the app_is_down string resource.
            if (RemoteConfig.statusMessage.equals(""))
                message = getString(R.string.app_is_down);
            else
                message = RemoteConfig.statusMessage;

            // Only a toast is shown; the activity stays open and nothing retries automatically.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        // The native library is loaded through ReLinker. A missing library or link error is caught
        // and ignored, so startup continues without it.
        try {
            ModuleCallback moduleCallback = new ModuleCallback();
            ReLinker.loadLibrary(context, "AdvancedHelper", null, moduleCallback);
        } catch (MissingLibraryException | UnsatisfiedLinkError e) {
        }
        this.context = this;
        setContentView(R.layout.activity_startup);

        // The rest of startup runs 150 ms after the layout is set, on the handler of the thread
        // that called onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // signature verification

                Context context = StartupActivity.this.context;
                SimpleDateFormat dateFormat = CommonMethods.TIMESTAMP_FORMAT;

                PackageInfo packageInfo = null;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The loop below needs the signatures requested with GET_SIGNATURES above.
                Signature sig[] = packageInfo.signatures;

                // For each signature, the characters at two fixed positions of its character
                // string are compared. When they are equal, RemoteConfig.signatureValid is set;
                // otherwise clearApplicationUserData wipes this app's data, and any exception from
                // that call is ignored.
                for (Signature sign : sig) {
                    char[] chars = (sign.toCharsString()).toCharArray();
                    char c1 = chars[305];
                    char c2 = chars[531];
                    // a mismatch wipes the app's data
                    if (c1 != c2) {
                        try {
                            ((ActivityManager) Objects.requireNonNull(context.getSystemService(ACTIVITY_SERVICE))).clearApplicationUserData();
                        } catch (Exception ignored) {
                        }
                    } else {
                        RemoteConfig.signatureValid = true;
                    }
                }

                FullScreenVideoView vvVideoBackground = findViewById(R.id.vvVideoBackground);

                progressBar = findViewById(R.id.pbLoading);
                txtStatus = findViewById(R.id.txtStatus);

                // For other flavors the status text is hidden and the path suffix used by the
                // rebrand request is set.
                if (!"NEUTROIPTVPLAYERFlavor".equals(AppConfig.appFlavor)) {
                    fetchingStoragePath = "ppppppp";
                    txtStatus.setVisibility(View.GONE);
                }

                // The count is read before it is incremented. The value read here, not the stored
                // one, drives the first-launch branch below.
                int launchCount = AppContainer.getInstance().getSettings().getLaunchCount();

                AppSettings prefs = AppContainer.getInstance().getSettings();
                prefs.editor.putInt("alc", launchCount + 1);
                prefs.editor.commit();

                // ready must be true before the request starts, because onFinish checks it before
                // calling checkAppVersion.
                StartupActivity.this.ready = true;
                // When neither brandFlavor nor appFlavor matches, the rebrand endpoint is used
                // with the progress bar. Otherwise fetchInitInfo uses the init endpoint without
                // one.
                if (!"NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.brandFlavor) &&
                        !"NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.appFlavor)) {
                    new PlayerApiTask(context, 11011, CommonMethods.fetchingPortalInfoStoragePath() + fetchingStoragePath, progressBar, rebrandFetchCallback).execute();
                } else {
                    fetchInitInfo();
                }

                // On the first launch only, a random value from 6 to 11 is stored under "ri":
                // nextInt(6) returns 0 to 5, and adding 6 gives 6 to 11.
                if (launchCount == 0) {
                    Random random = new Random();
                    int retryInterval = random.nextInt(6) + 6;

                    AppSettings prefs1 = AppContainer.getInstance().getSettings();
                    prefs1.editor.putInt("ri", retryInterval);
                    prefs1.editor.commit();
                }

            }
        }, 150);
    }

    /**
     * Resumes or blocks the pending APK download after the permission prompt raised with
     * ApkDownloader.PERMISSION_REQUEST.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ApkDownloader downloader = this.apkDownloadTask;
        if (downloader != null) {
            if (requestCode == ApkDownloader.PERMISSION_REQUEST) {
                int i = 0;
                // Each granted entry calls startDownload. The first denied entry shows a
                // permission dialog and returns, so at most one dialog appears. An empty
                // grantResults array does nothing.
                while (i < grantResults.length) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        downloader.startDownload();
                        i++;
                        continue;
                    }
                    Context downloaderContext = downloader.context;
                    PermissionDeniedHandler deniedHandler = new PermissionDeniedHandler(downloader);
                    Dialog dialog = new Dialog(downloaderContext, R.style.NeutroLiveTheme);
                    dialog.setCancelable(false);
                    dialog.setContentView(R.layout.layout_permission_dialog);
                    TextView txtMessage = dialog.findViewById(R.id.txtUpdateMessage);
                    TextView btnCancel = dialog.findViewById(R.id.btnCheckWifi);
                    TextView btnRetry = dialog.findViewById(R.id.btnRetry);
                    btnCancel.setOnClickListener(new PermissionCancelListener(deniedHandler, dialog));
                    btnRetry.setOnClickListener(new PermissionRetryListener(deniedHandler, dialog));
                    // The dialog is full width but only as tall as its content, unlike the
                    // full-screen update and retry dialogs.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    return;
                }
            }
        }
    }

    /**
     * Starts the request used by the matching flavors. Its reply is handled by initFetchCallback,
     * and no progress bar is passed.
     */
    public final void fetchInitInfo() {
        new PlayerApiTask(context, 11011, "https://firestore.googleapis.com/v1/projects/your-firebase-project-id/databases/(default)/documents/main_app_info/init_fetch", null, initFetchCallback).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes restart this activity from scratch and close the current instance,
        // which runs the whole startup sequence again.
        if (requestCode == 1101 || requestCode == 1102) {
            startActivity(new Intent(context, StartupActivity.class));
            finish();
        }
    }

    /**
     * Handles the rebrand endpoint. hasError starts true, so onFinish does not continue until a
     * reply has been parsed all the way through without an early return.
     */
    public final PlayerApiTask.ApiCallback rebrandFetchCallback = new PlayerApiTask.ApiCallback() {
        boolean hasError = true;

        @Override
        public RequestBody getRequestBody() {
            // Sends an empty body with no media type.
            return RequestBody.create(null, new byte[0]);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStart() {

        }

        // Shows the error text and hides the progress bar. The retry dialog appears only after
        // startup has set ready and context is present.
        @Override
        public void onError(String error) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);

            if (ready && context != null) {
                RetryDialogHelper retryDialogHelper = new RetryDialogHelper(StartupActivity.this);
                Dialog dialog = new Dialog(context, R.style.NeutroLiveTheme);
                dialog.setContentView(R.layout.custom_retry_dialog_layout);
                TextView txtDialog1 = dialog.findViewById(R.id.txtDialog1);
                TextView txtDialog2 = dialog.findViewById(R.id.txtDialog2);
                TextView txtDialog3 = dialog.findViewById(R.id.txtDialog3);

                txtDialog2.setText("App is facing internet connection error!");
                txtDialog3.setText("Would you like to retry?");

                // For a non-matching brandFlavor, the default texts are replaced by the
                // server_connection_error string, and the retry question is hidden.
                if (!"NEUTROIPTVPLAYERFlavor".equals(AppConfig.brandFlavor)) {
                    txtDialog2.setText(context.getString(R.string.server_connection_error));
                    txtDialog3.setVisibility(View.GONE);
                }

                TextView btnRetry = dialog.findViewById(R.id.btnRetry);
                btnRetry.setText("Retry");
                TextView btnCheckWifi = dialog.findViewById(R.id.btnCheckWifi);
                btnCheckWifi.setText("Check Wi-Fi");

                // Both buttons delegate to RetryDialogHelper, which is built with this activity.
                btnCheckWifi.setOnClickListener(new CheckWifiClickListener(retryDialogHelper, dialog));
                btnRetry.setOnClickListener(new RetryRequestListener(retryDialogHelper, dialog));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.show();
            }
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onResponse(String response) {
            Gson jsonParser = new Gson();
            try {
                JSONObject object = new JSONObject(response);
                // A reply that contains an "error" key stops parsing here. hasError stays true, so
                // onFinish does nothing.
                hasError = object.has("error");
                if (hasError) return;

                RebrandedAppInfoModel appInfoModel = jsonParser.fromJson(response, RebrandedAppInfoModel.class);

                // The menu text ad is optional. When it is absent, the previous RemoteConfig value
                // is kept.
                if (appInfoModel.fields.menu_text_ad != null) {
                    RemoteConfig.menuTextAd = appInfoModel.fields.menu_text_ad.stringValue;
                }

                RemoteConfig.runStatus = appInfoModel.fields.run_status.booleanValue;
                RemoteConfig.statusMessage = appInfoModel.fields.status_message.stringValue;

                // When run_status is false, startup may continue only through an unexpired
                // subscription. A missing expiry field shows the status message and stops with an
                // error.
                if (!RemoteConfig.runStatus) {
                    if (appInfoModel.fields.main_subscription_expire_time == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonMethods.showToast(context,
                                        RemoteConfig.statusMessage);
                            }
                        });
                        hasError = true;
                        return;
                    }

                    // A failure to parse the expiry is caught and printed here. Parsing then
                    // continues with subscriptionActive unchanged, so openNextScreen will show the
                    // status toast.
                    try {
                        String dateTime = appInfoModel.fields.main_subscription_expire_time.stringValue;
                        DateParser dateParser = new DateParser(dateTime);
                        long expiryInMills = dateParser.timeInMillis;

                        long currentTime = System.currentTimeMillis();

                        // Example: an expiry one hour in the past makes currentTime larger, so the
                        // status message is shown and the flow stops. An expiry one hour ahead
                        // marks the subscription active.
                        if (currentTime > expiryInMills) {
                            StartupActivity.this.subscriptionActive = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonMethods.showToast(context,
                                            RemoteConfig.statusMessage);
                                }
                            });
                            hasError = true;
                            return;
                        } else {
                            StartupActivity.this.subscriptionActive = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both a missing portals field and an empty result stop the flow with the
                // no_portals_found toast. Null entries inside the array are not filtered.
                if (appInfoModel.fields.portals == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.showToast(context,
                                    getString(R.string.no_portals_found));
                        }
                    });
                    hasError = true;
                    return;
                }

                List<RebrandedAppInfoModel.Values> values = appInfoModel.fields.portals.arrayValue.values;

                portals.clear();
                if (values != null) {
                    for (int i = 0; i < values.size(); i++) {
                        portals.add(values.get(i).stringValue);
                    }
                }

                if (portals.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.showToast(context,
                                    getString(R.string.no_portals_found));
                        }
                    });
                    hasError = true;
                    return;
                }

                // A non-numeric version code throws here. The outer catch then sets hasError, so
                // no version check follows.
                RemoteConfig.versionCode = Long.parseLong(appInfoModel.fields.version_code.integerValue);
                RemoteConfig.updateLink = appInfoModel.fields.update_link.stringValue;

                // The update message is replaced only when the remote text contains a space.
                // Otherwise the previous RemoteConfig.updateMessage stays.
                if (appInfoModel.fields.update_message.stringValue.contains(" ")) {
                    RemoteConfig.updateMessage = appInfoModel.fields.update_message.stringValue;
                }

                RemoteConfig.forceUpdate = appInfoModel.fields.force_update.booleanValue;
                RemoteConfig.showContactInfo = appInfoModel.fields.show_contact_info.booleanValue;

                String devInfo = appInfoModel.fields.developer_info.stringValue;
                // The literal value "rebranded" is replaced with the app's own name before it is
                // stored.
                if (devInfo != null && devInfo.equals("rebranded")) {
                    devInfo = context.getResources().getString(R.string.app_name);
                }
                RemoteConfig.developerInfo = devInfo;
                // infoLoaded is set last, so it is true only after every field above was read
                // without an exception.
                RemoteConfig.infoLoaded = true;

            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }
        }

        // Continues to the version check only when startup is ready and the reply passed every
        // check in onResponse.
        @Override
        public void onFinish() {
            if (ready) {
                if (!hasError) {
                    checkAppVersion(StartupActivity.this);
                }
            }
        }
    };

    /**
     * Handles the init endpoint. hasError starts false and is set again on each parsed reply.
     */
    public final PlayerApiTask.ApiCallback initFetchCallback = new PlayerApiTask.ApiCallback() {
        boolean hasError;

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public void onStart() {

        }

        // Errors are not reported, and hasError is left unchanged here.
        @Override
        public void onError(String error) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onResponse(String response) {
            Gson jsonParser = new Gson();
            try {
                JSONObject object = new JSONObject(response);
                hasError = object.has("error");
                if (hasError) return;

                InitFetchModel initFetchModel = jsonParser.fromJson(response, InitFetchModel.class);

                // These assignments overwrite the version and update fields that checkAppVersion
                // reads next.
                RemoteConfig.versionCode = Long.parseLong(initFetchModel.fields.version_code.integerValue);
                RemoteConfig.forceUpdate = initFetchModel.fields.force_update.booleanValue;
                RemoteConfig.updateLink = initFetchModel.fields.update_link.stringValue;
                RemoteConfig.updateMessage = initFetchModel.fields.update_message.stringValue;

                String notificationTitle = initFetchModel.fields.notification_title.stringValue;
                AccountState.notificationDescription = initFetchModel.fields.notification_description.stringValue;
                // The result is discarded, but a non-numeric code still throws and marks the reply
                // as an error.
                Long.parseLong(initFetchModel.fields.notification_code.integerValue);
                boolean showNotification = initFetchModel.fields.show_notification.booleanValue;

                // The notification description is shown as a toast only when show_notification is
                // true and the text is not empty. The toast is posted through runOnUiThread.
                if (showNotification && !AccountState.notificationDescription.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonMethods.showToast(context,
                                    AccountState.notificationDescription);
                        }
                    });
                }

            } catch (Exception e) {
                // Any parse failure, including a missing field, sets hasError without logging, so
                // the version check is skipped.
                hasError = true;
            }
        }

        @Override
        public void onFinish() {
            // Both conditions must hold. An error reply or an early call before ready stops
            // startup at this screen.
            if (!hasError && ready) {
                checkAppVersion(StartupActivity.this);
            }
        }
    };
}
