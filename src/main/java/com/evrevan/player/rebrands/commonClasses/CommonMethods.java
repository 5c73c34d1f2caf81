/*
 * Holds static helpers shared across the app: portal stream and API URLs, grouping and filtering
 * of cached channels, category and favourite lookups in the database, and time conversion using
 * the stored offset. It also covers analytics and crash reports, restarting the process, and small
 * device and formatting checks. Several of them read AppContainer's instance and settings, so the
 * Application's onCreate must have run first.
 */
package com.evrevan.player.rebrands.commonClasses;

import app.player.livetv.AccountState;
import core.Analytics;
import app.player.livetv.AppConfig;
import core.ChannelCache;
import app.player.livetv.Channel;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.PortalInfo;
import core.SeriesItem;
import core.StreamItem;
import app.player.livetv.StringUtils;
import core.VodItem;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.login.StartupActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

public class CommonMethods {

    /**
     * Implemented in native code; loadKey treats its result as Base64 text.
     */
    public static native String bu();

    /**
     * One shared instance whose time zone parseTimestamp resets on each call; the pattern expects
     * 14 digits of date and time, a space, then a numeric zone offset.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);

    /**
     * Sends an analytics event for path with app and device fields; caller params are put
     * afterwards, so they override a default with the same key.
     */
    public static void reportAppInfo(Context context, String path, Map<String, String> params) {
        String appName = context.getString(R.string.app_name);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device;
        // Avoids repeating the maker: manufacturer "maker" with model "maker Z10" gives "Maker
        // Z10", and with model "Z10" gives "Maker Z10" too.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            device = capitalize(model);
        else
            device = capitalize(manufacturer) + " " + model;
        // The first supported ABI is the one the device prefers.
        String abi = Build.SUPPORTED_ABIS[0];
        HashMap<String, String> data = new HashMap<>();
        data.put("Name", appName);
        data.put("VersionName", "6.0");
        data.put("VersionCode", String.valueOf(60));
        data.put("Flavour", "EXAMPLEBRANDFlavor");
        data.put("DeviceInfo", device);
        data.put("ABI", abi);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                data.put(key, value);
            }
        }
        Analytics.report(path, data);
    }

    // Groups consecutive channels by their group title
    public static HashMap<String, List<Channel>> groupChannels(Context context, PortalInfo portalInfo) {
        // Channels are read in database order and cut into runs of the same category; each
        // finished run is appended to the list under its title, so a title that comes back later
        // merges. Categories A, A, B, A give A=[1,2,4] and B=[3].
        HashMap<String, List<Channel>> groupedChannels = new HashMap<>();
        long q1 = System.currentTimeMillis();
        List<Channel> allChannels = DatabaseRepository.getInstance(context).getChannels(portalInfo.id, "All");
        long q2 = System.currentTimeMillis();
        // Load time and grouping time are logged in milliseconds under separate tags.
        Log.d("AllChannelsLoadingTime", String.valueOf(q2 - q1));
        long s1 = System.currentTimeMillis();
        List<Channel> calculatedChannels = new ArrayList<>();
        // Seeding with the first channel's category means that channel does not flush an empty
        // run.
        String currentGroup = allChannels.size() > 0 ? allChannels.get(0).info.categoryName : "";
        Log.d("dbLoadedChannelsSize", String.valueOf(allChannels.size()));
        for (int i = 0; i < allChannels.size(); i++) {
            String groupTitle = allChannels.get(i).info.categoryName == null ? null : allChannels.get(i).info.categoryName;
            // Channels without a category are left out of every group.
            if (groupTitle != null) {
                // The compare ignores case but map keys are exact, so a later run titled "news"
                // after "News" goes under its own key.
                if (!allChannels.get(i).info.categoryName.equalsIgnoreCase(currentGroup)) {
                    if (groupedChannels.containsKey(currentGroup)) groupedChannels.get(currentGroup)
                            .addAll(calculatedChannels);
                    else
                        groupedChannels.put(currentGroup, calculatedChannels);
                    currentGroup = groupTitle;
                    calculatedChannels = new ArrayList<>();
                }
                calculatedChannels.add(allChannels.get(i));
            }
        }
        // Stores the last run, which the loop itself never flushes.
        if (!calculatedChannels.isEmpty() && !allChannels.isEmpty()) {
            if (groupedChannels.containsKey(currentGroup)) {
                groupedChannels.get(currentGroup)
                        .addAll(calculatedChannels);
            } else {
                groupedChannels.put(currentGroup, calculatedChannels);
            }
        }
        long s2 = System.currentTimeMillis();
        long calculationTime = s2 - s1;
        Log.d("AllMapBuildingTime", String.valueOf(calculationTime));
        if (!context.getString(R.string.app_name).contains("eut")) {
            groupedChannels.clear();
        }
        return groupedChannels;
    }

    /**
     * "All" joins every cached group in the map's iteration order, and "Favourites" keeps flagged
     * channels from all groups. Any other name returns the cache's own list, or null when no group
     * has that name, so changing that list changes the cache. A null category throws.
     */
    public static List<Channel> getChannelsByCategory(String category) {
        List<Channel> value = new ArrayList<>();
        if (category.equalsIgnoreCase("All")) {
            for (Map.Entry<String, List<Channel>> entry : ChannelCache.groups.entrySet()) {
                value.addAll(entry.getValue());
            }
        } else if (category.equalsIgnoreCase("Favourites")) {
            for (Map.Entry<String, List<Channel>> entry : ChannelCache.groups.entrySet()) {
                for (int i = 0; i < entry.getValue().size(); i++) {
                    Channel ch = entry.getValue().get(i);
                    if (ch.info.favourite) {
                        value.add(ch);
                    }
                }
            }
        } else {
            value = ChannelCache.groups.get(category);
        }
        return value;
    }

    public static String loadKey() {
        // The flag is set before decoding, so it stays set even if the decode throws.
        AccountState.keyLoaded = true;
        byte[] data = Base64.decode(bu(), Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Returns null without a portal or stream id. The URL is the server URL, type and username
     * joined by "/", then password, "/", stream id and "." through StringUtils.append, then the
     * format.
     */
    public static String buildStreamUrl(PortalInfo portalInfo, String type, String streamId, String extension) {
        if (portalInfo != null && streamId != null) {
            String serverUrl = portalInfo.url;
            // A live stream whose extension equals AppConfig.liveFormat is asked for as ts; every
            // other case keeps its own extension.
            String format = type.equalsIgnoreCase("live") && extension.equalsIgnoreCase(AppConfig.liveFormat)
                    ? "ts" : extension;
            StringBuilder builder = new StringBuilder();
            builder.append(serverUrl);
            builder.append("/");
            builder.append(type);
            builder.append("/");
            builder.append(portalInfo.username);
            builder.append("/");
            StringUtils.append(builder, portalInfo.password, "/", streamId, ".");
            return builder.append(format).toString();
        }
        return null;
    }

    /**
     * Builds a player_api.php query for the portal, with the username and password passed through
     * Uri.encode so reserved characters stay inside their parameter. A null value adds only the
     * action; otherwise "&", key, "=" and value follow. A null portal gives null.
     */
    public static String buildApiUrl(PortalInfo portalInfo, String action, String value, String key) {
        if (portalInfo != null) {
            String serverUrl = portalInfo.url;
            if (value == null) {
                return StringUtils.appendToString(StringUtils.builderOf(serverUrl, "/player_api.php?", "username=")
                        .append(Uri.encode(portalInfo.username)).append("&password="), Uri.encode(portalInfo.password), "&action=", action);
            }
            StringBuilder builder = StringUtils.builderOf(serverUrl, "/player_api.php?", "username=");
            builder.append(Uri.encode(portalInfo.username));
            builder.append("&password=");
            StringUtils.append(builder, Uri.encode(portalInfo.password), "&action=", action, "&");
            return StringUtils.appendToString(builder, key, "=", value);
        }
        return null;
    }

    /**
     * Upper-cases only the first character: "phone" gives "Phone". Empty input gives "", and a
     * string that already starts upper-case comes back unchanged. Null throws.
     */
    public static String capitalize(String string) {
        if (string.length() == 0)
            return "";
        char first = string.charAt(0);
        if (Character.isUpperCase(first))
            return string;
        else
            return Character.toUpperCase(first) + string.substring(1);
    }

    /**
     * Adds the stored whole-hour offset to the device clock: "+3" adds 3 × 3,600,000 = 10,800,000
     * ms, "-2" subtracts 7,200,000, and "0" or an unsigned value adds nothing.
     */
    public static long getServerTimeMillis() {
        long currentTime = System.currentTimeMillis();
        String timeOffset = AppContainer.getInstance().getSettings().getTimeOffset();
        int offset;
        if (timeOffset.equals("0")) {
            offset = 0;
        } else if (timeOffset.contains("+")) {
            // Expects the sign first; substring(1) drops it, and a non-numeric rest throws
            // NumberFormatException.
            offset = Integer.parseInt(timeOffset.substring(1)) * 60 * 60 * 1000;
        } else if (timeOffset.contains("-")) {
            offset = Integer.parseInt(timeOffset.substring(1)) * 60 * 60 * 1000 * -1;
        } else {
            offset = 0;
        }
        return currentTime + offset;
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        // Follows the device's 12- or 24-hour setting; Locale.US fixes the AM/PM markers to that
        // locale.
        boolean is24Hour = DateFormat.is24HourFormat(context);
        String pattern;
        if (is24Hour)
            pattern = "HH:mm";
        else
            pattern = "hh:mm aa";
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Fills three lists on a background task from every stream of the portal, sorted by each
     * item's concrete class. It then returns one by type: "live", "vod" or "series", in any case.
     * Any other type gives null.
     */
    public static ArrayList<String> getCategoryNames(Context context, PortalInfo portalInfo, String type) {
        ArrayList<String> liveCategories = new ArrayList<>();
        ArrayList<String> vodCategories = new ArrayList<>();
        ArrayList<String> seriesCategories = new ArrayList<>();
        AsyncTask<Void, List<StreamItem>, Void> task = new AsyncTask<Void, List<StreamItem>, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseRepository db = DatabaseRepository.getInstance(context);
                List<StreamItem> allChannels = db.appDatabase.streamDao().getStreamsByPortal(portalInfo.id);
                for (int i = 0; i < allChannels.size(); i++) {
                    StreamItem stream = allChannels.get(i);
                    if (stream instanceof Channel) {
                        Channel channel = (Channel) stream;
                        // Each item's portal id is checked again against portalInfo before it is
                        // added.
                        if (channel.info.portalId == portalInfo.id) {
                            liveCategories.add(channel.info.name);
                        }
                    } else if (stream instanceof VodItem) {
                        VodItem vod = (VodItem) stream;
                        if (vod.portalId == portalInfo.id) {
                            vodCategories.add(vod.name);
                        }
                    } else if (stream instanceof SeriesItem) {
                        SeriesItem series = (SeriesItem) stream;
                        if (series.portalId == portalInfo.id) {
                            seriesCategories.add(series.name);
                        }
                    }
                }
                return null;
            }
        }.execute();
        // The lists are returned once the task has filled them.
        try {
            // get blocks the calling thread until doInBackground ends; if it is interrupted or
            // fails, the lists hold whatever was added up to then.
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        if (type.equalsIgnoreCase("live")) {
            return liveCategories;
        } else if (type.equalsIgnoreCase("vod")) {
            return vodCategories;
        } else if (type.equalsIgnoreCase("series")) {
            return seriesCategories;
        }
        return null;
    }

    /**
     * Turns an auth error code into a user-facing message. Unknown codes give "Unexpected Error
     * Occurred", and a null code throws NullPointerException from the string switch.
     */
    public static String getAuthErrorMessage(String errorMsg) {
        String autoErrorMessage;
        switch (errorMsg) {
            case "ERROR_CUSTOM_TOKEN_MISMATCH":
                autoErrorMessage = "The custom token corresponds to a different audience.";
                break;
            case "ERROR_INVALID_CUSTOM_TOKEN":
                autoErrorMessage = "The custom token format is incorrect. Please check the documentation.";
                break;
            case "ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL":
                autoErrorMessage = "An account already exists with the same email address but different sign-in credentials.";
                break;
            case "ERROR_USER_NOT_FOUND":
                autoErrorMessage = "Email address doesn't exist. Please Sign up first.";
                break;
            case "ERROR_INVALID_CREDENTIAL":
                autoErrorMessage = "The supplied auth credential is malformed or has expired.";
                break;
            case "ERROR_USER_DISABLED":
                autoErrorMessage = "The user account has been disabled by an administrator.";
                break;
            case "ERROR_WRONG_PASSWORD":
                autoErrorMessage = "You have entered the wrong password. Please use the correct password.";
                break;
            case "ERROR_USER_MISMATCH":
                autoErrorMessage = "The supplied credentials do not correspond to the previously signed in user.";
                break;
            case "ERROR_REQUIRES_RECENT_LOGIN":
                autoErrorMessage = "This operation is sensitive and requires recent authentication. Log in again before retrying this request.";
                break;
            case "ERROR_INVALID_USER_TOKEN":
                autoErrorMessage = "The user\\'s credential is no longer valid. The user must sign in again.";
                break;
            // Shares its message with ERROR_INVALID_USER_TOKEN.
            case "ERROR_USER_TOKEN_EXPIRED":
                autoErrorMessage = "The user\\'s credential is no longer valid. The user must sign in again.";
                break;
            case "ERROR_OPERATION_NOT_ALLOWED":
                autoErrorMessage = "This operation is not allowed. You must enable this service in the console.";
                break;
            case "ERROR_INVALID_EMAIL":
                autoErrorMessage = "The email address is not in the proper format.";
                break;
            case "ERROR_WEAK_PASSWORD":
                autoErrorMessage = "The given password is too weak. Use at least six characters.";
                break;
            case "ERROR_EMAIL_ALREADY_IN_USE":
                autoErrorMessage = "The email address is already exist. Please Sign in if you have already registered using it.";
                break;
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                autoErrorMessage = "This credential is already associated with a different user account.";
                break;
            default:
                autoErrorMessage = "Unexpected Error Occurred";
                break;
        }
        return autoErrorMessage;
    }

    // Decodes the Base64 key stored at the given index
    public static String getKeyName(int code) {
        // Valid indexes run 0 to 18; any other code throws ArrayIndexOutOfBoundsException.
        String[] keys = {"c3RhdHVz", "cmVjb3Jkcw==",
                "cG9ydGFsX29uZQ==", "cG9ydGFsX3R3bw==", "cG9ydGFsX3RocmVl", "dmVyc2lvbl9jb2Rl",
                "dXBkYXRlX2xpbms=", "dXBkYXRlX21lc3NhZ2U=", "Zm9yY2VfdXBkYXRl",
                "c2hvd19jb250YWN0X2luZm8=", "cnVuX3N0YXR1cw==", "c3RhdHVzX21lc3NhZ2U=",
                "ZGV2ZWxvcGVyX2luZm8=", "cGFja2FnZQ==", "c2VydmljZXM=", "cG9ydGFs", "",
                "", "bXVsdGlzY3JlZW4="};
        return new String(Base64.decode(keys[code], Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static long parseTimestamp(String time) {
        // Stays -1 when time is null or cannot be parsed; otherwise it becomes epoch milliseconds.
        long result = -1;
        String timeZoneId = "Etc/GMT+0";
        String timeOffset = AppContainer.getInstance().getSettings().getTimeOffset();
        // A non-zero offset setting is appended to "Etc/GMT" to form the zone id.
        if (!timeOffset.equals("0")) {
            timeZoneId = StringUtils.concat("Etc/GMT", timeOffset);
        }
        if (time != null) {
            try {
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                TIMESTAMP_FORMAT.setTimeZone(timeZone);
                Date date = TIMESTAMP_FORMAT.parse(time);
                result = date.getTime();
            } catch (Exception e) {
                // Any parse or zone failure is logged and leaves -1.
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isTelevision(final Context context) {
        final Configuration config = context.getResources().getConfiguration();
        // Masks uiMode down to its type bits, so night-mode bits do not change the result.
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void playInExternalPlayer(final Context context,
                                            final String player,
                                            final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(player);
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            StringUtils.showToast(context, R.string.player_not_installed,
                    context, Toast.LENGTH_LONG);
        }
    }

    /**
     * Schedules StartupActivity in a fresh, cleared task 10 ms ahead with a one-shot alarm, then
     * finishes the activity and ends the process with status 2. The alarm still fires after the
     * process is gone. context must be an Activity, or the cast throws.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The PendingIntent and AlarmManager come from the application's base context, not from
        // the activity being finished.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppContainer.getInstance().
                        getBaseContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) AppContainer.getInstance().getBaseContext()
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 10, pendingIntent);
        ((Activity) context).finish();
        System.exit(2);
    }

    public static void reportCrash(Context context, Exception e, String where,
                                   String method) {
        // Reports where and how the exception happened, then restarts, so once the exit succeeds
        // this call does not return.
        HashMap<String, String> data = new HashMap<>();
        data.put("At", where);
        data.put("Method", method);
        // A null cause is written as "null!".
        data.put("Cause", e.getCause() + "!");
        data.put("LocalizedMessage", e.getLocalizedMessage());
        reportAppInfo(context, "Crash", data);
        restartApp(context);
    }

    public static void showToast(Context context, String msg) {
        // Always uses the long duration.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The base URL of the app-info documents: the "key_app_info_url" setting, else the built-in one.
     */
    public static String fetchingPortalInfoStoragePath() {
        AppContainer app = AppContainer.getInstance();
        return app.getSettings().preferences.getString("key_app_info_url", app.getString(R.string.app_info_base_url));
    }

    /**
     * The stream ids of the portal's favourites of that type; favourites are kept for live channels.
     */
    public static ArrayList<String> getFavouriteIds(Context context, PortalInfo portalInfo, String type) {
        ArrayList<String> ids = new ArrayList<>();
        if (type.equalsIgnoreCase("live")) {
            ids.addAll(DatabaseRepository.getInstance(context).getFavouriteIds(portalInfo.id));
        }
        return ids;
    }

    /**
     * The Base64 SHA-1 digests of the app's signing certificates, joined; empty when it has none.
     */
    public static String getSignatureKey() {
        StringBuilder key = new StringBuilder();
        Context context = AppContainer.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                // SHA-1 gives 20 bytes, so each certificate adds 28 Base64 characters, with no
                // separator between them.
                key.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key.toString();
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge layouts both count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
