/*
 * Runs on the IntentService worker thread. It builds the xmltv.php URL from the portal's
 * credentials and downloads and parses the whole guide. It then deletes the portal's stored
 * programmes, inserts the new ones and broadcasts the completion. A failure before the delete
 * leaves the stored guide untouched, and an exception at any step is logged with no broadcast
 * sent.
 */
package com.evrevan.player.rebrands.services;

import app.player.livetv.DatabaseRepository;
import app.player.livetv.EPGProgramme;
import app.player.livetv.EpgDaoImpl;
import app.player.livetv.FrameworkSqlStatement;
import app.player.livetv.PortalInfo;
import app.player.livetv.SqlStatement;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evrevan.player.rebrands.commonClasses.CommonMethods;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Downloads the XMLTV guide of the portal given as "portalInfoModel", replaces that portal's
 * programmes with it and announces the end with ACTION_EPG_DOWNLOAD_COMPLETED.
 */
public class EpgDownloadService extends IntentService {
    public static final String ACTION_EPG_DOWNLOAD_COMPLETED = "com.evrevan.iptv.playes.utils.epg_download_completed";

    public EpgDownloadService() {
        super("EpgDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra ends the job with nothing done.
        PortalInfo portalInfo = intent == null ? null : intent.getParcelableExtra("portalInfoModel");
        if (portalInfo == null) {
            return;
        }
        // Username and password are URL-encoded, so characters such as & or spaces cannot break
        // the query string.
        String url = portalInfo.url + "/xmltv.php?username=" + Uri.encode(portalInfo.username)
                + "&password=" + Uri.encode(portalInfo.password);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 is logged and returns before the database is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("EpgDownloadService", "HTTP " + connection.getResponseCode());
                return;
            }
            ArrayList<EPGProgramme> programmes;
            // Parsing finishes and the stream is closed before the delete, so a broken download
            // never empties the stored guide.
            try (InputStream input = connection.getInputStream()) {
                programmes = parseProgrammes(new InputStreamReader(input, StandardCharsets.UTF_8), portalInfo.id);
            }
            EpgDaoImpl epgDao = DatabaseRepository.getInstance(this).appDatabase.epgDao();
            // The pooled statement is released in the finally block, so it returns to the pool
            // even when binding or executing throws.
            SqlStatement statement = epgDao.deleteByPortalStatement.acquire();
            try {
                ((FrameworkSqlStatement) statement).delegate.bindLong(1, portalInfo.id);
                statement.executeUpdateDelete();
            } finally {
                epgDao.deleteByPortalStatement.release(statement);
            }
            epgDao.insertAll(programmes);
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(ACTION_EPG_DOWNLOAD_COMPLETED).setPackage(getPackageName()));
        } catch (Exception e) {
            Log.d("EpgDownloadService", String.valueOf(e));
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return and caught exceptions.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads each programme element's start, stop and channel attributes and its title and desc.
     */
    private static ArrayList<EPGProgramme> parseProgrammes(Reader reader, long portalId) throws Exception {
        ArrayList<EPGProgramme> programmes = new ArrayList<>();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(reader);
        EPGProgramme programme = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("programme")) {
                programme = new EPGProgramme();
                programme.portalId = portalId;
                programme.start = CommonMethods.parseTimestamp(parser.getAttributeValue(null, "start"));
                programme.stop = CommonMethods.parseTimestamp(parser.getAttributeValue(null, "stop"));
                programme.channelId = parser.getAttributeValue(null, "channel");
                // The programme is added as soon as its tag opens; the title and description are
                // set later through the same reference.
                programmes.add(programme);
            } else if (programme != null && name.equalsIgnoreCase("title")) {
                // nextText reads the element's text and leaves the parser on its end tag, where
                // the loop's next call continues.
                programme.title = parser.nextText();
            } else if (programme != null && name.equalsIgnoreCase("desc")) {
                programme.description = parser.nextText();
            }
        }
        return programmes;
    }
}
