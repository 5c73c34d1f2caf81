/*
 * Collects a portal URL, username and password, checks them, and sends them as a query to the
 * portal's player_api.php through PlayerApiTask. The shared loginCallback then drives the screen.
 * onResponse parses user_info and, on an "Active" status, either inserts a new portal and account
 * through storeAccount or updates row 1. onFinish then either moves on to FetchDataActivity or
 * LiveActivity, or restores the form and shows an error. onClick must fill username, password,
 * portalUrl and the device fields before the request starts, because the callback and storeAccount
 * read them afterwards. onCreate prefills saved credentials and starts StartupTask.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.PlayerApiTask;
import app.player.livetv.BaseActivity;
import app.player.livetv.AccountState;
import app.player.livetv.NetworkUtils;
import app.player.livetv.FirstOptionClickListener;
import app.player.livetv.RememberCheckListener;
import app.player.livetv.StringUtils;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.AppConfig;
import app.player.livetv.AccountInfo;
import app.player.livetv.SecondOptionClickListener;
import app.player.livetv.AppConfig2;
import app.player.livetv.PortalInfo;
import app.player.livetv.UrlTextWatcher;
import app.player.livetv.StartupTask;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fof.android.vlcplayer.utils.UtilMethodsV;
import com.evrevan.player.rebrands.R;
import com.evrevan.player.rebrands.special_views.InfoLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public String username;
    /**
     * Cleared at the start of each request. If it is still empty when onFinish runs on failure,
     * the expired-account message is shown; otherwise its own text is shown.
     */
    public String errorMessage = "";
    public String password;
    public String profileName;
    public String portalUrl;
    public String deviceId;
    public String deviceSerial;
    public String deviceKey;
    public Context context;

    /**
     * Set to false in onCreate. When true, onFinish shows the blocked toast instead of starting
     * FetchDataActivity directly, then still falls through to openNextScreen.
     */
    public boolean blocked;
    /**
     * The login click builds portalUrl from this field, not from urlInput's text, so it must hold
     * the entered URL by the time login is pressed.
     */
    public String rawUrl;
    /**
     * The saved values are loaded from the "autoSavePreferences" file in onCreate and are empty
     * strings when nothing was stored.
     */
    public String savedPassword;
    public String savedUsername;
    public String savedPortalUrl;
    public TextView exitButton;
    public TextView quitButton;
    public EditText passwordInput;
    public TextView loginButton;
    public ProgressBar loadingBar;
    public TextView versionText;
    public TextView serialText;
    public TextView deviceIdText;
    public TextView deviceKeyText;
    public LinearLayout actionRow;
    public TextView settingsButton;
    public FrameLayout overlayLayout;
    public LinearLayout resultLayout;
    public LinearLayout usernameRow;
    public LinearLayout urlRow;
    public TextView footerText;
    public LinearLayout passwordRow;
    public LinearLayout buttonRow;
    public CheckBox rememberCheckBox;
    public EditText usernameInput;
    public EditText urlInput;
    public ProgressBar progressBar;
    public ImageView closeButton;
    public InfoLayout infoPanel;
    public PortalInfo portalInfo;
    /**
     * Copied from the checkbox on every login click. When true, the credentials go to preferences
     * before the request, and on success portal row 1 is rewritten with them.
     */
    public boolean rememberLogin = false;
    /**
     * Chooses FetchDataActivity over LiveActivity in openNextScreen. Every failure path sets it
     * back to true.
     */
    public boolean useHomeScreen = true;
    /**
     * One callback object serves every login attempt. Its status and success fields are set once
     * in the initializer block below, and onResponse sets success only when the status is
     * "Active".
     */
    public PlayerApiTask.ApiCallback loginCallback = new PlayerApiTask.ApiCallback() {

        String status;
        boolean success;

        {
            status = "";
            success = false;
        }

        @Override
        public void onStart() {
            errorMessage = "";
            // The login button is swapped for a spinner while the request runs. The failure paths
            // swap it back.
            loginButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onResponse(String str) {
            if (str != null) {
                try {
                    // The body must be a JSON object carrying user_info with a status key.
                    // Anything else leaves success false, so onFinish treats the attempt as
                    // failed.
                    JSONObject json = new JSONObject(str);
                    if (json.has("user_info")) {
                        JSONObject userInfo = json.getJSONObject("user_info");
                        if (userInfo.has("status")) {
                            AccountInfo accountInfo = new AccountInfo();
                            if (userInfo.has("username")) {
                                accountInfo.username = userInfo.getString("username");
                            }
                            // Status is taken only when it is a JSON string. A numeric status
                            // leaves status empty, and the "Active" check below then fails.
                            if (userInfo.has("status") && (userInfo.get("status") instanceof String)) {
                                status = userInfo.getString("status");
                                accountInfo.status = userInfo.getString("status");
                            }
                            // A literal "null" value, in any letter case, is skipped, so expDate
                            // keeps whatever AccountInfo starts with.
                            if (userInfo.has("exp_date") && !userInfo.getString("exp_date").equalsIgnoreCase("null")) {
                                accountInfo.expDate = userInfo.getString("exp_date");
                            }
                            if (userInfo.has("is_trial")) {
                                // "0" maps to "No". Any other value, for example "1" or "true",
                                // maps to "Yes".
                                accountInfo.isTrial = userInfo.getString("is_trial").equalsIgnoreCase("0") ? "No" : "Yes";
                            }
                            if (userInfo.has("active_cons")) {
                                accountInfo.activeConnections = userInfo.getString("active_cons");
                            }
                            if (userInfo.has("created_at")) {
                                accountInfo.createdAt = userInfo.getString("created_at");
                            }
                            if (userInfo.has("max_connections")) {
                                accountInfo.maxConnections = userInfo.getString("max_connections");
                            }
                            if (userInfo.has("allowed_output_formats") && (userInfo.get("allowed_output_formats") instanceof JSONArray)) {
                                // The array is stored as its JSON text, for example ["m3u8","ts"].
                                accountInfo.allowedOutputFormats = String.valueOf(userInfo.getJSONArray("allowed_output_formats"));
                            }
                            if (status.equalsIgnoreCase("Active")) {
                                success = true;
                                AccountState.expiryDate = accountInfo.expDate;
                                // With no portal stored yet, storeAccount inserts both rows and
                                // returns early. The update branch therefore runs only for an
                                // existing portal, and it always targets id 1.
                                if (DatabaseRepository.getInstance(context).getPortalInfo() == null) {
                                    storeAccount(LoginActivity.this, accountInfo);
                                    return;
                                }
                                DatabaseRepository.getInstance(context).updateAccountInfo(accountInfo, 1L);
                                if (rememberLogin) {
                                    DatabaseRepository.getInstance(context).updatePortal(1L, portalUrl, username, password);
                                    // The portal is re-read so that the portalInfo handed to the
                                    // next screen carries the new URL and credentials.
                                    portalInfo = DatabaseRepository.getInstance(context).getPortalInfo();
                                }
                            }

                        }


                    }
                } catch (JSONException e) {
                    // Keeping the parse message makes onFinish show it instead of the generic
                    // expired text.
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }


            }
        }

        @Override
        public void onFinish() {

            if (success) {


                // The flag becomes true only when the identifier from NetworkUtils is exactly 18
                // characters long; for example, a 16-character identifier makes it false.
                UtilMethodsV.RINT = 18 == NetworkUtils.getIdentifier(context).length();
                // Not blocked: go straight to FetchDataActivity and return. Blocked: the toast is
                // shown, then openNextScreen runs with useHomeScreen still true, so it also
                // targets FetchDataActivity unless the network is unavailable.
                if (useHomeScreen) {
                    if (blocked) {
                        Toast.makeText(getApplicationContext(), getString(R.string.blocked), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(context, FetchDataActivity.class);
                        intent.putExtra("portalInfoModel", portalInfo);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                LoginActivity.this.openNextScreen();
                return;
            }
            // This is the failure path. It restores the form, the login button and both progress
            // bars before reporting the error.
            useHomeScreen = true;
            resultLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // An empty message means the body was null, had no user_info, or had a status other
            // than "Active". All of these are reported as expired.
            if (errorMessage.isEmpty()) {
                StringUtils.showToast(context, R.string.expired, context, Toast.LENGTH_LONG);
            } else {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onError(String str) {
            // Transport errors skip onResponse. The form is restored here and focus returns to the
            // username field.
            errorMessage = str;
            useHomeScreen = true;
            resultLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            usernameInput.requestFocus();
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();

        }

        // Both hooks return null. The credentials travel only in the URL query built in onClick.
        @Override
        public HashMap<String, String> getHeaders() {

            return null;
        }

        @Override
        public RequestBody getRequestBody() {

            return null;
        }
    };




    /**
     * Builds the portal row from fields that onClick set on lap, and uses the native S lookup for
     * the type. After inserting it, the portal's id is fetched back by profile name and URL, and
     * that id is stored on both the account and lap.portalInfo. The account is inserted last
     * because it needs portalId, which exists only after the portal insert. Since onClick always
     * sets profileName to "Default", the lookup relies on the pair of "Default" and the URL.
     */
    public static void storeAccount(LoginActivity lap, AccountInfo acinfo) {
        PortalInfo pinfo = new PortalInfo();
        pinfo.name = lap.profileName;
        pinfo.url = lap.portalUrl;
        pinfo.username = lap.username;
        pinfo.password = lap.password;
        pinfo.type = lap.S(AppConfig.portalTypeKey);
        pinfo.deviceId = lap.deviceId;
        pinfo.deviceSerial = lap.deviceSerial;
        pinfo.deviceKey = lap.deviceKey;
        pinfo.selected = false;
        pinfo.description = "";
        DatabaseRepository.getInstance(lap.context).appDatabase.portalDao().insert(pinfo);
        lap.portalInfo = pinfo;
        acinfo.portalId = DatabaseRepository.getInstance(lap.context).getPortalId(lap.profileName, lap.portalUrl);
        lap.portalInfo.id = acinfo.portalId;
        DatabaseRepository.getInstance(lap.context).insertAccountInfo(acinfo);

    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        // context is assigned before anything else because the callback, storeAccount and
        // openNextScreen all use it.
        this.context = this;
        this.closeButton = findViewById(R.id.close_button);


        this.urlInput = findViewById(R.id.url_edit_text);
        this.rememberCheckBox = findViewById(R.id.rememberCheckBox);
        this.urlRow = findViewById(R.id.header_url_input);
        this.usernameInput = findViewById(R.id.usernameEditText);
        this.usernameRow = findViewById(R.id.row_username);
        this.passwordInput = findViewById(R.id.password_input);
        this.passwordRow = findViewById(R.id.row_password);
        this.deviceIdText = findViewById(R.id.deviceIdText);
        this.buttonRow = findViewById(R.id.row_button_1);
        this.serialText = findViewById(R.id.serialID_placeholder);
        this.actionRow = findViewById(R.id.row_button_3);
        this.deviceKeyText = findViewById(R.id.deviceKeyID_placeholder);
        this.loginButton = findViewById(R.id.loginButton);
        this.exitButton = findViewById(R.id.buttonExit);
        this.quitButton = findViewById(R.id.quitButton);
        this.loadingBar = findViewById(R.id.loadingProgressBar);
        this.versionText = findViewById(R.id.versionID);
        this.progressBar = findViewById(R.id.progressBar);
        this.settingsButton = findViewById(R.id.loginMoreButton);
        this.overlayLayout = findViewById(R.id.layout_overlay);
        this.resultLayout = findViewById(R.id.email_password_layout);
        this.infoPanel = findViewById(R.id.infoPanel);
        this.footerText = findViewById(R.id.footerText);
        this.loginButton.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);
        this.rememberCheckBox.setOnClickListener(this);
        this.passwordRow.setOnClickListener(this);
        this.buttonRow.setOnClickListener(this);
        this.actionRow.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.settingsButton.setOnClickListener(this);
        this.urlInput.addTextChangedListener(new UrlTextWatcher(this));
        // All three values are restored only when a saved username is non-empty. Otherwise, hints
        // are shown, and the URL hint only for one specific flavor.
        SharedPreferences sharedPreferences = getSharedPreferences("autoSavePreferences", MODE_PRIVATE);
        this.savedUsername = sharedPreferences.getString("username", "");
        this.savedPassword = sharedPreferences.getString("password", "");
        this.savedPortalUrl = sharedPreferences.getString("custom_portal_url", "");
        if (!this.savedUsername.equals("")) {
            this.usernameInput.setText(this.savedUsername);
            this.passwordInput.setText(this.savedPassword);
            this.urlInput.setText(this.savedPortalUrl);
        } else {
            this.usernameInput.setHint("Enter Username");
            this.passwordInput.setHint("Enter Password");
            if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.flavor)) {
                this.urlInput.setHint("e.g. http://www.example.com:8080");
            }
        }
        // This runs after the prefill, so a URL passed by PlaylistsActivity replaces the saved
        // one.
        if (getIntent().hasExtra(PlaylistsActivity.EXTRA_PORTAL_URL)) {
            this.urlInput.setText(getIntent().getStringExtra(PlaylistsActivity.EXTRA_PORTAL_URL));
        }
        this.rememberCheckBox.setOnCheckedChangeListener(new RememberCheckListener(this));
        View optionsView = findViewById(R.id.include_new_or);
        TextView firstOptionButton = optionsView.findViewById(R.id.optionButton_1);
        TextView secondOptionButton = optionsView.findViewById(R.id.optionButton_2);
        firstOptionButton.setOnClickListener(new FirstOptionClickListener(this));
        secondOptionButton.setOnClickListener(new SecondOptionClickListener(this));
        // The two option buttons show only for that flavor. Every other flavor hides them and
        // shows the footer instead.
        if (!"NEUTROIPTVPLAYERFlavor".equals(AppConfig.flavor)) {
            optionsView.setVisibility(View.GONE);
            this.footerText.setVisibility(View.VISIBLE);
        }
        this.usernameInput.requestFocus();
        this.versionText.setText(String.format(this.context.getString(R.string.label_version), "6.0"));
        // This check compares the brand, not the flavor, and runs after the block above. For that
        // brand, the footer is hidden again and the info panel shown.
        if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.brand)) {
            this.footerText.setVisibility(View.GONE);
            this.infoPanel.setVisibility(View.VISIBLE);
        } else {
            this.infoPanel.setVisibility(View.GONE);
        }
        // The footer text is replaced only when a footer message is configured.
        if (!AppConfig2.footerMessage.equalsIgnoreCase("")) {
            this.footerText.setText(AppConfig2.footerMessage);
        }
        this.blocked = false;
        // The startup task starts last, after every view is bound and the blocked flag is reset.
        new StartupTask(this).execute();
    }


    public native String S(String str);


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                // The close button first dismisses the settings overlay. Only when the overlay is
                // already hidden does it finish the activity.
                if (this.overlayLayout.getVisibility() == View.VISIBLE) {
                    this.overlayLayout.setVisibility(View.GONE);
                    return;
                } else {
                    finish();
                    return;
                }
            case R.id.quitButton:
                // Clears the app's user data. Any exception, including the NullPointerException
                // from requireNonNull when the service is missing, is swallowed, so the click then
                // does nothing.
                try {
                    ((ActivityManager) Objects.requireNonNull(this.context.getSystemService(Context.ACTIVITY_SERVICE))).clearApplicationUserData();
                    return;
                } catch (Exception e) {
                    return;
                }
            case R.id.loginButton:
                this.rememberLogin = this.rememberCheckBox.isChecked();
                // The fields are checked in order: URL, then username, then password. The first
                // empty one gets an error, and no request is sent.
                if ((StringUtils.textLength(this.urlInput)) <= 0) {
                    this.urlInput.setError(this.context.getString(R.string.please_enter_url));
                } else if ((StringUtils.textLength(this.usernameInput)) <= 0) {
                    this.usernameInput.setError(this.context.getString(R.string.pls_enter_user));
                } else if ((StringUtils.textLength(this.passwordInput)) <= 0) {
                    this.passwordInput.setError(this.context.getString(R.string.pls_enter_pass));
                } else {
                    String url = this.rawUrl;
                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = StringUtils.concat("http://", url);
                    }
                    // storeAccount looks up the new portal's id using this profile name together
                    // with the URL.
                    this.profileName = "Default";
                    this.portalUrl = url;
                    this.username = this.usernameInput.getText().toString();
                    this.password = this.passwordInput.getText().toString();
                    this.deviceId = this.deviceIdText.getText().toString();
                    this.deviceSerial = this.serialText.getText().toString();
                    this.deviceKey = this.deviceKeyText.getText().toString();
                    // The credentials are saved before the request runs, so they are kept even
                    // when the login then fails.
                    if (this.rememberLogin) {
                        SharedPreferences.Editor edit = getSharedPreferences("autoSavePreferences", MODE_PRIVATE).edit();
                        edit.putString("username", this.username);
                        edit.putString("password", this.password);
                        edit.putString("custom_portal_url", this.portalUrl);
                        edit.apply();
                    }
                    StringBuilder urlBuilder = new StringBuilder();
                    StringUtils.append(urlBuilder, this.portalUrl, "/player_api.php?", "username=");
                    String loginUrl = urlBuilder.append(encodeQueryValue(this.username)).append("&password=").append(encodeQueryValue(this.password)).toString();
                    // From here the request's outcome is handled entirely by loginCallback.
                    new PlayerApiTask(this.context, 11011, loginUrl, null, this.loginCallback).execute();
                    return;
                }
                return;
            case R.id.buttonExit:
                ((Activity) this.context).finishAffinity();
                return;
            case R.id.loginMoreButton:
                this.overlayLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    public native String s();

    /**
     * Form-encodes one query value. UTF-8 is a charset every Java platform must support, so the
     * wrapped exception is not expected to occur.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Called after a successful login. Without a network connection it restores the form and shows
     * a message instead of navigating. Otherwise it opens FetchDataActivity when useHomeScreen is
     * true, or LiveActivity when it is false. The extra is keyed by the native s() and set to
     * true, and the activity finishes so that back does not return to the login screen.
     */
    public void openNextScreen() {
        if (NetworkUtils.isUnavailable(this.context)) {
            this.useHomeScreen = true;
            this.resultLayout.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this.context, getString(R.string.check_for_update_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this.context, LiveActivity.class);
        if (this.useHomeScreen) {
            intent = new Intent(this.context, FetchDataActivity.class);
        }
        intent.putExtra(s(), true);
        intent.putExtra("portalInfoModel", this.portalInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the overlay when it is shown. Otherwise, it ends every activity in the
        // task.
        if (this.overlayLayout.getVisibility() == View.VISIBLE) {
            this.overlayLayout.setVisibility(View.GONE);
        } else {
            finishAffinity();
        }
    }
}
