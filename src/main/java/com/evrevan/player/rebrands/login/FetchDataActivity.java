/*
 * Loads a chosen portal's live data, then opens the live screen. For a portal whose type matches
 * the string T returns for AppConfig.portalTypeKey, categoryListener fetches the categories and
 * then starts the live-stream request. fetchListener clears the portal's old channel and EPG rows
 * and builds LiveChannel rows, while startEpgFetch gets EPG either through EpgDownloadService or
 * through downloadEpg, parseEpgXml and saveEpgToDb. Other portals download an M3U file into app
 * storage and pass it to M3uParser. goNext is the shared end point, and it moves on when EPG is
 * fetched by the service or when both AppConfig2.epgProcessed and fetchCompleted are true.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.AddFavouriteTask;
import app.player.livetv.AppConfig;
import app.player.livetv.AppConfig2;
import core.AppSettings;
import app.player.livetv.BaseActivity;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.EPGProgramme;
import app.player.livetv.EpgDaoImpl;
import app.player.livetv.FrameworkSqlStatement;
import app.player.livetv.LiveChannel;
import app.player.livetv.LiveChannelDaoImpl;
import app.player.livetv.M3uParser;
import app.player.livetv.PlayerApiTask;
import app.player.livetv.PortalInfo;
import app.player.livetv.PostFetchTask;
import app.player.livetv.SharedStatement;
import app.player.livetv.SqlStatement;
import app.player.livetv.StreamIdsLoadTask;
import app.player.livetv.StringUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fof.android.vlcplayer.R;
import com.fof.android.vlcplayer.utils.UtilMethodsV;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.services.EpgDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity shown while a portal loads; it handles clicks only so that the back icon can call
 * onBackPressed.
 */
public class FetchDataActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    /**
     * Set to true only when the zapping dialog is dismissed or skipped; goNext reads it together
     * with AppConfig2.epgProcessed.
     */
    public boolean fetchCompleted;
    /**
     * Slots used in this class: 0 for the categories request, 1 for the live-streams request, 3
     * for the in-activity EPG download and 4 for the EPG save. Slot 2 is not assigned here.
     * stopAllTasks walks every slot, so a new task must be stored here to be cancelled on back or
     * destroy.
     */
    public AsyncTask[] backgroundTasks = new AsyncTask[5];
    /**
     * This is being set in the onCreate function
     */
    public PortalInfo portalInfo;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.text_epg_processing)
    public TextView text_epg_processing;
    @BindView(R.id.text_connecting_to)
    public TextView text_connecting_to;
    @BindView(R.id.iv_back)
    public ImageView iv_back;
    @BindView(R.id.text_action_type)
    public TextView text_action_type;
    /**
     * Set to true by fetchListener.onStart; fetchListener.onResponse stores channels only while
     * this is false.
     */
    private boolean epgReady;
    /**
     * Filled by categoryListener, mapping category_id to "name_index", where index is the position
     * in the categories array; an id "7" named "News" at position 3 maps to "News_3".
     */
    public HashMap<String, String> categoryNames;
    /**
     * Holds the same list object that onCreate hands to StreamIdsLoadTask, so it reflects whatever
     * that task puts in the list.
     */
    public ArrayList<String> streamIds;
    /**
     * Read before the live-streams response clears the portal's channels; goNext adds each id back
     * with its own AddFavouriteTask. It is assigned only in the API branch of onCreate.
     */
    public ArrayList<String> favouriteIds;
    public int pendingRequests = 0;
    /**
     * Starts at 1; the API branch sets it to 2, and the M3U branch adds one for each non-empty
     * epgUrl and extraSource.
     */
    public int taskCount = 1;
    /**
     * Limits downloadEpg to a single retry after an HTTP 401.
     */
    public boolean epgSecondTried;

    /**
     * Callback for the get_live_streams request that categoryListener starts. One instance serves
     * the whole activity, so its errorMessage persists across calls.
     */
    public PlayerApiTask.ApiCallback fetchListener = new PlayerApiTask.ApiCallback() {

        // Left null on success; either JSON failure sets it, and onFinish then takes the
        // toast-and-back branch instead of the zapping dialog.
        String errorMessage = null;

        @Override
        public void onResponse(String body) {
            // The body is parsed before the tables are cleared, so a bad answer keeps the stored rows.
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(body);
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = context.getString(R.string.error_getting_category_data);
                return;
            }

            // clearing tables
            DatabaseRepository repository = DatabaseRepository.getInstance(context);
            long portalId = portalInfo.id;
            LiveChannelDaoImpl liveChannelDao = repository.appDatabase.liveChannelDao();
            // Takes the DAO's shared delete statement and binds the portal id at index 1, deleting
            // every live channel of this portal inside a transaction. If the delete fails, the
            // transaction is ended and the statement released before rethrowing, so the shared
            // statement is not left locked.
            SqlStatement liveStatement = liveChannelDao.deleteByPortalStatement.acquire();
            liveChannelDao.database.beginTransaction();
            try {
                ((FrameworkSqlStatement) liveStatement).delegate.bindLong(1, portalId);
                liveStatement.executeUpdateDelete();
                liveChannelDao.database.setTransactionSuccessful();
            } catch (Throwable t) {
                liveChannelDao.database.endTransaction();
                liveChannelDao.deleteByPortalStatement.release(liveStatement);
                throw t;
            }
            liveChannelDao.database.endTransaction();
            SharedStatement liveDeleteStatement = liveChannelDao.deleteByPortalStatement;
            // On success, the lock is cleared only when the acquired statement is the DAO's shared
            // one.
            if (liveStatement == liveDeleteStatement.statement) {
                liveDeleteStatement.lock.set(false);
            }

            // The same delete pattern removes this portal's EPG rows, so programmes from the
            // previous fetch do not remain next to the new channel list.
            DatabaseRepository epgRepository = DatabaseRepository.getInstance(context);
            long epgPortalId = portalInfo.id;
            EpgDaoImpl epgDao = epgRepository.appDatabase.epgDao();
            SqlStatement epgStatement = epgDao.deleteByPortalStatement.acquire();
            epgDao.database.beginTransaction();
            try {
                ((FrameworkSqlStatement) epgStatement).delegate.bindLong(1, epgPortalId);
                epgStatement.executeUpdateDelete();
                epgDao.database.setTransactionSuccessful();
            } catch (Throwable t) {
                epgDao.database.endTransaction();
                epgDao.deleteByPortalStatement.release(epgStatement);
                throw t;
            }
            epgDao.database.endTransaction();
            SharedStatement epgDeleteStatement = epgDao.deleteByPortalStatement;
            if (epgStatement == epgDeleteStatement.statement) {
                epgDeleteStatement.lock.set(false);
            }

            try {
                ArrayList<LiveChannel> liveChannelBackEnds = new ArrayList<>();
                LiveChannel liveChannelBackEnd;
                // Each array element becomes one LiveChannel; a key that is absent leaves that
                // field at its default.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    liveChannelBackEnd = new LiveChannel();
                    liveChannelBackEnd.portalId = portalInfo.id;
                    if (jsonObj.has("num")) {
                        liveChannelBackEnd.num = jsonObj.getLong("num");
                    }
                    if (jsonObj.has("name")) {
                        liveChannelBackEnd.name = jsonObj.getString("name");
                    }
                    if (jsonObj.has("stream_type")) {
                        // "created_live" is stored as "live"; any other stream_type is kept as
                        // sent.
                        if (jsonObj.getString("stream_type").equals("created_live")) {
                            liveChannelBackEnd.streamType = "live";
                        } else {
                            liveChannelBackEnd.streamType = jsonObj.getString("stream_type");
                        }
                    }
                    if (jsonObj.has("stream_id")) {
                        liveChannelBackEnd.streamId = jsonObj.getString("stream_id");
                    }
                    if (jsonObj.has("stream_icon")) {
                        liveChannelBackEnd.streamIcon = jsonObj.getString("stream_icon");
                    }
                    if (jsonObj.has("epg_channel_id")) {
                        liveChannelBackEnd.epgChannelId = jsonObj.getString("epg_channel_id");
                    }
                    if (jsonObj.has("added")) {
                        liveChannelBackEnd.added = jsonObj.getString("added");
                    }

                    if (jsonObj.has("category_id")) {

                        // An Integer id is turned into a String only for the type check below, and
                        // the stored id is read again with getString. Any other JSON type, such as
                        // a Long or a nested value, falls to the Uncategorised branch.
                        Object object = jsonObj.get("category_id");
                        if (object instanceof Integer) {
                            object = String.valueOf((Integer) object);
                        }
                        if (object instanceof String) {
                            liveChannelBackEnd.categoryId = jsonObj.getString("category_id");

                            if (categoryNames != null) {
                                // With no categoryNames map, the channel keeps its id but gets no
                                // category name or order.
                                String categoryName = categoryNames.get(liveChannelBackEnd.categoryId);

                                if (categoryName != null) {

                                    // Splitting at the last underscore keeps underscores inside
                                    // the name: "Kids_HD_4" gives name "Kids_HD" and order 4.
                                    // Names built by categoryListener always contain the "_index"
                                    // suffix.
                                    if (categoryName.contains("_")) {
                                        String name = categoryName.substring(0, categoryName.lastIndexOf("_"));
                                        String order = categoryName.substring(categoryName.lastIndexOf("_") + 1);
                                        liveChannelBackEnd.categoryName = name;
                                        liveChannelBackEnd.categoryOrder = Integer.parseInt(order);
                                    }
                                } else {
                                    // An id missing from the category list is replaced by
                                    // "Uncategorised" with order 1000, so these channels sort
                                    // after categories at positions below 1000.
                                    liveChannelBackEnd.categoryId = "Uncategorised";
                                    liveChannelBackEnd.categoryName = "Uncategorised";
                                    liveChannelBackEnd.categoryOrder = 1000;
                                    Log.d("OnParseUncategorised1", object.toString());

                                }
                            }
                        } else {
                            liveChannelBackEnd.categoryId = "Uncategorised";
                            liveChannelBackEnd.categoryName = "Uncategorised";
                            liveChannelBackEnd.categoryOrder = 1000;
                            Log.d("OnParseUncategorised2", object.toString());

                        }
                    }
                    // Optional archive and source fields are copied as strings exactly as
                    // received.
                    if (jsonObj.has("custom_sid")) {
                        liveChannelBackEnd.customSid = jsonObj.getString("custom_sid");
                    }
                    if (jsonObj.has("tv_archive")) {
                        liveChannelBackEnd.tvArchive = jsonObj.getString("tv_archive");
                    }
                    if (jsonObj.has("direct_source")) {
                        liveChannelBackEnd.directSource = jsonObj.getString("direct_source");
                    }
                    if (jsonObj.has("tv_archive_duration")) {
                        liveChannelBackEnd.tvArchiveDuration = jsonObj.getString("tv_archive_duration");
                    }

                    liveChannelBackEnds.add(liveChannelBackEnd);
                }
                // Channels and the fetch time are stored only while epgReady is false. onStart
                // of this listener sets it to true before calling FE.
                Log.d("After_JNI_Field:e", String.valueOf(isEpgReady(FetchDataActivity.this)));
                if (!isEpgReady(FetchDataActivity.this)) {
                    DatabaseRepository.getInstance(context).insertLiveChannels(liveChannelBackEnds);
                    DatabaseRepository.getInstance(context).updateLiveFetchTime(System.currentTimeMillis(), portalInfo.id);
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
                errorMessage = context.getString(R.string.error_getting_category_data);
            }
        }

        @Override
        public void onFinish() {
            Log.d("FetchDataActonSuccess", "onSuccess");
            if (errorMessage == null) {
                showZappingDialog();
            } else {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }


        @Override
        public void onError(String reason) {
            Log.d("FetchDataActonError", "onError");
            Log.d("FetchDataActerror", String.valueOf(reason));
            Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onStart() {

            Log.d("JNI Field Change", "Called");
            setEpgReady(FetchDataActivity.this, true);
            FE(18, 6);
        }
    };

    /**
     * First request of the API chain; its onFinish starts both the live-streams request and the
     * EPG fetch.
     */
    public PlayerApiTask.ApiCallback categoryListener = new PlayerApiTask.ApiCallback() {
        String errorMessage = null;

        @Override
        public void onResponse(String body) {
            // A new map is made for each response. A missing key throws, which leaves the entries
            // read so far and sets errorMessage; a repeated category_id keeps the later name and
            // index.
            categoryNames = new HashMap<>();
            try {
                JSONArray jsonArray = new JSONArray(body);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String id = jsonObj.getString("category_id");
                    // The array position is appended so fetchListener can recover the server's
                    // category order from the name.
                    String name = jsonObj.getString("category_name") + "_" + i;
                    categoryNames.put(id, name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = context.getString(R.string.error_getting_category_data);
            }
        }

        @Override
        public void onFinish() {
            if (errorMessage == null) {
                Log.d("FetchDataAct", "onSuccess categoryNameListener");
                String url = CommonMethods.buildApiUrl(portalInfo,
                        "get_live_streams",
                        null,
                        null);
                Log.d("FetchDataActlive_url", String.valueOf(url));

                // Request code 11011 is passed for this request, where onCreate passes
                // PlayerApiTask.POST for the categories request.
                PlayerApiTask apiTask = new PlayerApiTask(context, 11011, url, null, fetchListener);
                apiTask.execute();
                backgroundTasks[1] = apiTask;
                Log.d("fetch1231_onSuccess", "onSuccess");
                // The EPG fetch starts while the live-streams request is still running, so goNext
                // can be reached from either path first.
                startEpgFetch(FetchDataActivity.this);
            } else {
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                onBackPressed();
            }
        }

        @Override
        public void onError(String reason) {
            Toast.makeText(context, reason, Toast.LENGTH_LONG).show();

            onBackPressed();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            // A multipart form with a random boundary carries the credentials and the
            // get_live_categories action; the URL from buildApiUrl also names that action.
            return new MultipartBody.Builder(UUID.randomUUID().toString())
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", portalInfo.username)
                    .addFormDataPart("password", portalInfo.password)
                    .addFormDataPart("action", "get_live_categories")
                    .build();
        }


        @Override
        public void onCancelled() {

        }

        @Override
        public void onStart() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetch_data);

        context = this;
        ButterKnife.bind(this);
        iv_back.setOnClickListener(this);
        AppConfig2.epgProcessed = false;
        portalInfo = getIntent().getParcelableExtra("portalInfoModel");
        String actionType = getIntent().getStringExtra("action");

        // The flavor check is case-insensitive here and is met by either AppConfig.flavor or
        // AppConfig.brandFlavor.
        boolean playerFlavor = "NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.flavor)
                || "NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.brandFlavor);


        Log.d("FetchDataActpInfoModel", String.valueOf(portalInfo));
        if (portalInfo != null) {
            // Marks the portal's status false through DatabaseRepository before any of its data is
            // fetched.
            DatabaseRepository.getInstance(context).setPortalStatus(portalInfo.id, false);
            text_connecting_to.requestFocus();
            if (playerFlavor) {
                // hiding player name in NEUTROIPTVPLAYERFlavor
                text_connecting_to.setText(R.string.your_default_playlist);
            } else {
                text_connecting_to.setText(String.format(context.getString(R.string.connecting_to_s), portalInfo.name));
            }
            // A case-insensitive match against T's result selects the player-API path; any other
            // type is treated as an M3U playlist.
            if (portalInfo.type.equalsIgnoreCase(T(AppConfig.portalTypeKey))) {
                taskCount = 2;
                progressBar.setVisibility(View.VISIBLE);
                // Favourites are read now, before fetchListener deletes the portal's channel rows,
                // so goNext can add them back.
                favouriteIds = CommonMethods.getFavouriteIds(context, portalInfo, "live");

                ArrayList<String> streamIdList = new ArrayList<>();
                // This task is not stored in backgroundTasks, so stopAllTasks does not cancel it.
                new StreamIdsLoadTask(context, portalInfo, streamIdList, new ArrayList<>(), new ArrayList<>()).execute();

                streamIds = streamIdList;
                String url = CommonMethods.buildApiUrl(portalInfo,
                        "get_live_categories",
                        null,
                        null);
                Log.d("fetchLive:", "Categories URL: " + url);

                PlayerApiTask apiTask = new PlayerApiTask(context, PlayerApiTask.POST, url, null, categoryListener);
                apiTask.execute();
                // Slot 0 lets back or destroy cancel the categories request.
                backgroundTasks[0] = apiTask;
            } else {
                if (!TextUtils.isEmpty(portalInfo.epgUrl)) {
                    taskCount++;
                }
                if (!TextUtils.isEmpty(portalInfo.extraSource)) {
                    taskCount++;
                }

                Log.d("fetAllPlaylistData", "MethodInvoked");
                // The M3U download is not stored in backgroundTasks either, so leaving the screen
                // does not cancel it.
                new M3uDownloadTask().execute(portalInfo.url);
            }
        }
        if (actionType != null) {
            text_action_type.setText(String.format("Action Type: %s", actionType));
        }
    }


    /**
     * Downloads the playlist at the given URL to a fixed file in app storage. doInBackground
     * returns null on success or cancellation, and an error text otherwise. onPostExecute does not
     * read that result and always calls loadM3uPlaylist, which parses whatever file is at the
     * fixed path.
     */
    public class M3uDownloadTask extends AsyncTask<String, Integer, String> {


        /**
         * Points at files/m3uFiles/m3ux once the download has begun writing.
         */
        public File m3uFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("DownloadM3u8File", "onPreExecute");
        }

        @Override
        protected String doInBackground(String... sUrl) {

            Log.d("DownloadM3u8File", "DonInBackground");
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            String connError = null;

            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer returns a message such as "Server returned HTTP 404 Not
                    // Found" without touching the stored file.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // download the file
                input = connection.getInputStream();

                String m3uDirPath = getFilesDir() + "/m3uFiles";
                File m3uDir = new File(m3uDirPath);
                if (!m3uDir.exists()) {
                    // mkdir creates only one level, which is enough because getFilesDir already
                    // exists.
                    m3uDir.mkdir();
                }

                // A fixed name means each download replaces the last one, and loadM3uPlaylist
                // reads the same path.
                String fileName = "m3ux";
                Log.d("downloadM3uFileName", fileName);

                m3uFile = new File(m3uDir + "/" + fileName);

                if (m3uFile.exists()) {
                    m3uFile.delete();
                }
                Log.d("downloadM3uPath", m3uFile.getAbsolutePath());

                output = new FileOutputStream(m3uFile.getAbsolutePath());

                // The file is copied in 4096-byte chunks. Cancellation is checked before each
                // write, and returning there leaves a partially written file.
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a bad URL or an I/O error, becomes the returned text
                // instead of being thrown.
                connError = e.toString();
                Log.d("downloadM3uExcep", connError);
            } finally {
                // Output is closed before input; close errors are ignored, and the connection is
                // always disconnected.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return connError;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("DownloadM3u8File", "onPostExecute");
            loadM3uPlaylist();
        }
    }

    public native String T(String key);

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAllTasks();
    }

    /**
     * Only tasks in the RUNNING state get cancel(true), which may interrupt their thread; PENDING
     * and FINISHED tasks and empty slots are skipped.
     */
    public final void stopAllTasks() {
        for (int i = 0; i < backgroundTasks.length; i++) {
            Log.d("stopAllAsyncTask", String.valueOf(backgroundTasks[i]));
            if (backgroundTasks[i] != null && backgroundTasks[i].getStatus() == AsyncTask.Status.RUNNING) {
                backgroundTasks[i].cancel(true);
            }
        }
    }


    @Override
    public void onBackPressed() {
        stopAllTasks();
        ((Activity) context).finishAffinity();
        Intent intent;
        if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.brandFlavor)) {
            intent = new Intent(this, PlaylistsActivity.class);
        } else if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.flavor)) {
            intent = new Intent(context, PlaylistsActivity.class);
        } else {
            intent = new Intent(context, LoginActivity.class);
            if (StartupActivity.portals.size() > 1)
                intent = new Intent(this, PlaylistsActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public native String q(String key);

    /**
     * Static accessor for the private epgReady flag, read by fetchListener.
     */
    public static boolean isEpgReady(FetchDataActivity activity) {
        return activity.epgReady;
    }

    /**
     * Returns the value it was given, so a caller can set the flag and test it in one expression.
     */
    public static boolean setEpgReady(FetchDataActivity activity, boolean mEpgReady) {

        activity.epgReady = mEpgReady;
        return mEpgReady;
    }

    public final native void FE(int j, int l);

    /**
     * The dialog appears only while the "zapping_btns_dd" preference is false. Every way of
     * closing it, whether a button or the back key, goes through onDismiss, which sets that
     * preference so the dialog appears once. Closing without a button leaves the zapping-key
     * setting unchanged.
     */
    public void showZappingDialog() {
        if (!AppContainer.getInstance().getSettings().preferences.getBoolean("zapping_btns_dd", false)) {
            final Dialog dialog = new Dialog(context, R.style.WideDialog);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.zap_key_dialog);

            TextView titleView = dialog.findViewById(R.id.title_text);
            TextView subTitleView = dialog.findViewById(R.id.subtitle_text);
            TextView detailView = dialog.findViewById(R.id.detail_text);
            detailView.setMinLines(4);

            titleView.setText(R.string.zapping_key_is_enabled);
            subTitleView.setText(R.string.movie_info_footer);
            detailView.setText(R.string.zap_key_detail_msg);

            final TextView negativeButton = dialog.findViewById(R.id.negative);
            final TextView positiveButton = dialog.findViewById(R.id.positive);


            // commit writes the flag synchronously before goNext can leave this screen.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppSettings preferences = AppContainer.getInstance().getSettings();
                    preferences.editor.putBoolean("zapping_btns_dd", true);
                    preferences.editor.commit();
                    fetchCompleted = true;
                    goNext();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each button saves its choice first, then dismisses, which reaches onDismiss.
                    AppContainer.getInstance().getSettings().setZappingKeyEnabled(false);
                    dialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppContainer.getInstance().getSettings().setZappingKeyEnabled(true);
                    dialog.dismiss();
                }
            });

            // The window is stretched to fill the screen before it is shown.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();


        } else {
            // With the dialog already seen, the fetch counts as complete at once.
            fetchCompleted = true;
            goNext();
        }


    }

    /**
     * Can run several times, from the zapping dialog, after the EPG save, or from EPG failure
     * paths. When EPG is fetched by service (the default for "key_epg_fetch_by"), it proceeds at
     * once. Otherwise both flags must be true: if the EPG save finishes first while fetchCompleted
     * is false, nothing happens, and the later dialog dismissal calls goNext again and proceeds.
     */
    public final void goNext() {
        Log.d("goNext", "EPG Processed: " + AppConfig2.epgProcessed);
        Log.d("goNext", "Fetching Completed: " + this.fetchCompleted);
        if (AppContainer.getInstance().getSettings().preferences.getBoolean("key_epg_fetch_by", true)
                || (AppConfig2.epgProcessed && fetchCompleted)) {
            UtilMethodsV.RINT = 18 == context.getResources().getString(R.string.app_name).length();
            Log.d("goNext:Before ", "addFavouritesLiveChannelsBack");
            // Adds back each favourite id captured in onCreate, using one AddFavouriteTask per id.
            for (int i = 0; i < favouriteIds.size(); i++) {

                Log.d("addFavLiveBack: i:", favouriteIds.get(i));
                new AddFavouriteTask(DatabaseRepository.getInstance(context), portalInfo.id, favouriteIds.get(i)).execute();
            }
            Log.d("goNext:After ", "addFavouritesLiveChannelsBack");


            new PostFetchTask(this).execute();
            // Both update times are set to -1 on the portalInfo object that is put into the
            // LiveActivity intent below.
            portalInfo.lastUpdateTime = -1;
            portalInfo.lastVodUpdateTime = -1;

            Log.d("last_vod_update_time1", String.valueOf(portalInfo.lastVodUpdateTime));

            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // For each signing certificate, the SHA-1 digest's third byte (signed, -128 to 127) is
            // divided as an integer by Character.getNumericValue('C'), which is 12. LiveActivity
            // starts and this screen finishes only when the quotient is 1, which happens for byte
            // values 12 to 23.
            for (Signature signature : info.signatures) {
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    md.update(signature.toByteArray());
                    byte[] digests = md.digest();
                    int value = digests[2];
                    int def = Character.getNumericValue('C');
                    value = value / def;

                    Intent intent = new Intent(context, LiveActivity.class);
                    intent.putExtra("portalInfoModel", portalInfo);
                    // The extra's key comes from the native s(), and its value is always true.
                    intent.putExtra(s(), true);
                    if (value == 1) {
                        startActivity(intent);
                        finish();
                    }
                } catch (NoSuchAlgorithmException ignored) {
                }
            }
        } else {

            // Shows a loading toast and the EPG-processing label only while EPG is unfinished. If
            // EPG is done but the dialog has not been closed, nothing is shown.
            if (!AppConfig2.epgProcessed) {
                Context context = this.context;
                StringUtils.showToast(context, R.string.loading,
                        context, Toast.LENGTH_LONG);
                text_epg_processing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a filler programme for the gap from start to end on one channel, with the fixed title
     * "No Programme Found." and no description.
     */
    public final EPGProgramme createEmptyProgramme(String channelId, long start, long end) {
        EPGProgramme programme = new EPGProgramme();
        programme.portalId = portalInfo.id;
        programme.start = start;
        programme.stop = end;
        programme.title = "No Programme Found.";
        programme.channelId = channelId;
        return programme;
    }

    public final native String s();

    @SuppressLint("StaticFieldLeak")
    public final void saveEpgToDb(final ArrayList<EPGProgramme> programmes) {
        Log.d("addEPGToDB", "MethodInvoked");
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                Log.d("addEPGToDB", "doInBackground");
                DatabaseRepository repository = DatabaseRepository.getInstance(context);
                repository.appDatabase.epgDao().insertAll(programmes);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Log.d("addEPGToDB", "onPostExecute");

                Log.d("AddEPG", "Inserted");
                Toast.makeText(context, R.string.epg_processed, Toast.LENGTH_LONG).show();
                goNext();
            }

            @Override
            protected void onCancelled() {
                Log.d("addEPGToDB", "onCancelled");
                super.onCancelled();
            }
        };
        asyncTask.execute();
        this.backgroundTasks[4] = asyncTask;

    }

    /**
     * Walks the XML with a pull parser, building one EPGProgramme per programme element from its
     * start, stop and channel attributes. text keeps the most recent TEXT event, which the END_TAG
     * of title or desc copies onto the current programme. Whatever the outcome, the finally block
     * closes the reader, marks EPG processed and saves the list collected so far.
     */
    public static void parseEpgXml(FetchDataActivity activity, final Reader r) throws IOException {
        final XmlPullParserFactory factory;
        final XmlPullParser parser;
        String text = "";
        ArrayList<EPGProgramme> list = new ArrayList<>();
        EPGProgramme epgProgramme = null;

        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(r);

            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                Log.d("LINE_NUMBER", String.valueOf(parser.getLineNumber()));
                Log.d("EPG_Parsing_while:", "END_DOCUMENT: working...");
                // getName is null for TEXT events, but it is only compared in the START_TAG and
                // END_TAG cases, where it is set.
                String name = parser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        Log.d("EPG_Parsing_while:", "case: START_TAG");
                        if (name.equalsIgnoreCase("programme")) {
                            epgProgramme = new EPGProgramme();
                            epgProgramme.portalId = activity.portalInfo.id;
                            String start = parser.getAttributeValue(null, "start");
                            // Start and stop go through CommonMethods.parseTimestamp, so the
                            // stored units are whatever that method returns.
                            long start1 = CommonMethods.parseTimestamp(start);
                            epgProgramme.start = start1;

                            String stop = parser.getAttributeValue(null, "stop");
                            long stop1 = CommonMethods.parseTimestamp(stop);
                            epgProgramme.stop = stop1;
                            String channelId = parser.getAttributeValue(null, "channel");
                            Log.d("EPG_Channel_id", channelId);
                            epgProgramme.channelId = channelId;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        Log.d("EPG_Parsing_while:", "case: TEXT");
                        text = parser.getText();
                        break;


                    case XmlPullParser.END_TAG:
                        Log.d("EPG_Parsing_while:", "case: END_TAG");
                        if (name.equalsIgnoreCase("programme")) {

                            if (epgProgramme != null) {
                                // A filler is added only when the previous programme in the list
                                // has the same channel and stops before this start. Gaps
                                // are filled only when the feed lists each channel's programmes
                                // together and in time order.
                                if (list.size() > 0) {
                                    EPGProgramme lastProgramme = list.get(list.size() - 1);
                                    if (lastProgramme.channelId.equals(epgProgramme.channelId)) {
                                        // If the previous stop is 1000 and this start is 1600, a
                                        // filler from 1000 to 1600 is added before this programme;
                                        // overlapping or touching times add nothing.
                                        if (lastProgramme.stop < epgProgramme.start) {
                                            EPGProgramme emptyProg = activity.createEmptyProgramme(lastProgramme.channelId,
                                                    lastProgramme.stop,
                                                    epgProgramme.start);
                                            list.add(emptyProg);
                                        }
                                    }
                                }
                                // epgProgramme is not reset after being added, so it remains the
                                // target for title or desc tags until the next programme starts.
                                list.add(epgProgramme);
                            }

                        } else if (name.equalsIgnoreCase("title")) {
                            if (epgProgramme != null) {
                                epgProgramme.title = text;
                            }
                        } else if (name.equalsIgnoreCase("desc")) {
                            if (epgProgramme != null) {
                                epgProgramme.description = text;
                            }
                        }
                        break;

                    case XmlPullParser.START_DOCUMENT:
                        Log.d("EPG_Parsing_while:", "case: START_DOCUMENT");
                        break;

                }
                event = parser.next();
            }
            Log.d("EPG_Parsing:", "AFTER WHILE");
        } catch (XmlPullParserException e) {
            Log.d("EPG_XmlPullParserEx:", String.valueOf(e));
            e.printStackTrace();

        } catch (Exception e) {
            Log.d("EPG_IOException", String.valueOf(e));
            e.printStackTrace();

        } finally {
            // The reader is closed here, even when the caller's try-with-resources also closes it
            // afterwards.
            r.close();
            AppConfig2.epgProcessed = true;
            activity.saveEpgToDb(list);
        }
    }


    @SuppressLint("StaticFieldLeak")
    public final void downloadEpg(final String url, final int requestCode) {

        Log.d("backgroundTaskUrl", hidePassword(url) + "_" + requestCode);

        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // A null URL, or one without "http", returns before epgProcessed is touched, so
                // this task never leads to goNext.
                if (url == null || !url.contains("http"))
                    return null;

                // The body is built on every call but attached only for the POST code.
                MultipartBody requestBody = new MultipartBody.Builder(UUID.randomUUID().toString())
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", portalInfo.username)
                        .addFormDataPart("password", portalInfo.password)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                // Request code PlayerApiTask.POST sends the credentials as a multipart POST; any
                // other code sends a plain GET.
                if (requestCode == PlayerApiTask.POST) {
                    builder.method("POST", requestBody);
                    Log.d("RequestBody", requestBody.toString());
                } else {
                    builder.get();
                }
                builder.addHeader("Connection", "close");
                Request request = builder.build();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                // Connect, read and write timeouts are all 50 minutes, so a slow or large feed is
                // waited for instead of failing early.
                clientBuilder.connectTimeout(50, TimeUnit.MINUTES);
                clientBuilder.readTimeout(50, TimeUnit.MINUTES);
                clientBuilder.writeTimeout(50, TimeUnit.MINUTES);
                OkHttpClient httpClient = clientBuilder.build();


                // Cleared before the request; parseEpgXml's finally block or one of the failure
                // branches below sets it back to true.
                AppConfig2.epgProcessed = false;
                try {
                    Log.d("TryResponse", "under Try");

                    Response response = httpClient.newCall(request).execute();


                    // When there is no network response or no body, none of the branches runs, and
                    // epgProcessed stays false.
                    if (response.networkResponse() != null && response.body() != null) {

                        int statusCode = response.networkResponse().code();
                        Log.d("EPGDownloadStatus", String.valueOf(statusCode));

                        if (statusCode == 200) {

                            // try-with-resources closes the body's reader after parsing.
                            try (Reader reader = response.body().charStream()) {

                                Log.d("TryReadJsonString", reader.toString());
                                if (!reader.toString().equalsIgnoreCase("")) {
                                    Log.d("EPGDownload", "EPG JSON: " + requestBody.toString());
                                    parseEpgXml(FetchDataActivity.this, reader);
                                }

                            } catch (OutOfMemoryError error) {
                                Log.d("EPGOutOfMemory", "x: " + error);
                                AppConfig2.epgProcessed = true;
                                goNext();
                            }


                        } else if (statusCode == 401 && !epgSecondTried) {
                            response.body().close();
                            Log.d("onCondition401: ", "epgSecondTried: " + epgSecondTried);
                            Log.d("onCondition401: ", "url: " + hidePassword(url));
                            epgSecondTried = true;
                            FetchDataActivity.this.downloadEpg(url, PlayerApiTask.POST);
                        } else {
                            // Any other status, or a second 401, skips EPG and continues through
                            // goNext.
                            response.body().close();
                            AppConfig2.epgProcessed = true;
                            goNext();
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppConfig2.epgProcessed = true;
                    Log.d("response_eeeee", String.valueOf(e));
                    goNext();
                }

                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        task.execute();
        // Slot 3 holds the latest EPG download, so the 401 retry replaces the first task here.
        this.backgroundTasks[3] = task;
    }

    /**
     * Parses the fixed file written by M3uDownloadTask. The result is only logged, and an
     * IOException is printed and leaves it null.
     */
    public void loadM3uPlaylist() {
        Object list = null;

        Log.d("readM3UAndProcess", "invoked");
        M3uParser m3uParser = new M3uParser();
        try {
            list = m3uParser.parse(getFilesDir() + "/m3uFiles/m3ux");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d("Finally", "Invoked");
            Log.d("FinallyList", String.valueOf(list));
        }
    }

    /**
     * The "key_epg_fetch_by" preference (default true) picks between EpgDownloadService, which
     * gets portalInfo and shows a processing toast, and downloadEpg in this activity. For a portal
     * whose type equals q's result, the URL is the portal URL plus xmltv.php with URL-encoded
     * credentials; for any other type it is the portal's own epgUrl.
     */
    public static void startEpgFetch(FetchDataActivity fetchDataActivity) {
        boolean fetchByService = AppContainer.getInstance().getSettings().preferences.getBoolean("key_epg_fetch_by", true);

        if (fetchByService) {
            Log.d("Fetch_StartEpgService", "startEpgService");
            Intent intent = new Intent(fetchDataActivity.context, EpgDownloadService.class);
            intent.putExtra("portalInfoModel", fetchDataActivity.portalInfo);
            fetchDataActivity.startService(intent);
            Toast.makeText(fetchDataActivity.context, R.string.processing_epg, Toast.LENGTH_LONG).show();
        } else {
            try {
                String epgUrl = "";
                if (fetchDataActivity.portalInfo.type.equals(fetchDataActivity.q(AppConfig.portalTypeKey))) {
                    epgUrl = fetchDataActivity.portalInfo.url
                            + "/xmltv.php?username=" + Uri.encode(fetchDataActivity.portalInfo.username)
                            + "&password=" + Uri.encode(fetchDataActivity.portalInfo.password);
                    Log.d("EPGDownloadServiceUrl", hidePassword(epgUrl));
                } else {
                    epgUrl = fetchDataActivity.portalInfo.epgUrl;
                }
                // Request code 11011 is used here, the same code passed for the live-streams
                // request.
                fetchDataActivity.downloadEpg(epgUrl, 11011);
            } catch (Exception e) {
                // Any failure while building the URL or starting the download is reported through
                // CommonMethods.reportCrash and does not reach goNext.
                CommonMethods.reportCrash(fetchDataActivity.context, e, "EPGDownloadService", "q");
            }
        }
    }

    // Masks the password query parameter so it does not end up in the log
    private static String hidePassword(String url) {
        // A null url returns null. Otherwise each password value up to the next "&" is masked, so
        // "username=a&password=secret&type=m3u" becomes "username=a&password=***&type=m3u".
        return url == null ? null : url.replaceAll("password=[^&]*", "password=***");
    }
}
