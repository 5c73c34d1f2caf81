/*
 * Shared setup and teardown for the Robolectric tests: it launches the stub portal server process
 * once per JVM, clears the app's signatures, loads the native library, hands out the repository
 * singleton and drops the singletons after each test. It also builds PortalInfo and LiveChannel
 * records, launches LiveActivity with the extras the app uses, and advances the main looper either
 * at once with idle or by polling with await while worker threads finish. The live() variant must
 * run before LiveActivity starts, because it makes AsyncTasks run inline and clears the cached
 * channel groups.
 */
package com.evrevan.player.rebrands;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import app.player.livetv.DatabaseRepository;
import app.player.livetv.LiveChannel;
import app.player.livetv.PortalInfo;
import com.evrevan.player.rebrands.login.LiveActivity;
import core.ChannelCache;
import core.LocaleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the host's part for the tests: the app stays unsigned (an empty signature list, never a chosen
 * signature), the stub server listens on 127.0.0.1 port 0, and each test starts from a fresh app state.
 */
public final class TestHost {
    /**
     * Null until the first server() call; static, so one server serves every test in the JVM.
     */
    private static String server;

    private TestHost() {
    }

    /** The base URL of stubs/server/PortalServer.java, started once on a free port and stopped when the JVM exits. */
    public static String server() throws IOException {
        if (server == null) {
            // Runs the server as a single source file with the running JVM's own java binary; port
            // 0 lets the system pick a free port.
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/PortalServer.java", "0", "stubs/server/data").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            server = line.substring(line.indexOf("http://"));
        }
        return server;
    }

    public static void unsigned() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty signature array leaves the package with no signatures at all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
    }

    /** The unsigned app with the native stand-in loaded; returns its repository. */
    public static DatabaseRepository app() {
        // The library is loaded before the repository is first obtained.
        System.loadLibrary("AdvancedHelper");
        unsigned();
        return DatabaseRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /** As app(), with AsyncTasks run at once and no cached channel groups, as LiveActivity tests need. */
    public static DatabaseRepository live() {
        // Each AsyncTask's background work then runs on the calling thread, so its results are in
        // place before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChannelCache.groups.clear();
        return app();
    }

    /** AppContainer builds the LocaleManager once per process and the repository is a singleton: drops both. */
    public static void reset() {
        LocaleManager.instance = null;
        // The database is closed before the singleton is dropped, so the next getInstance opens a
        // fresh one; the null check covers tests that never opened it.
        if (DatabaseRepository.instance != null) {
            DatabaseRepository.instance.appDatabase.close();
            DatabaseRepository.instance = null;
        }
    }

    /** Starts LiveActivity with the portal, as FetchDataActivity.goNext does. */
    public static LiveActivity startLive(PortalInfo portal, boolean autoPlay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("portalInfoModel", portal).putExtra("s", autoPlay);
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static PortalInfo storePortal(DatabaseRepository repository) {
        PortalInfo portal = new PortalInfo();
        portal.name = "Portal";
        portal.url = "http://portal.test";
        portal.username = "user";
        portal.password = "pass";
        repository.appDatabase.portalDao().insert(portal);
        return portal;
    }

    public static LiveChannel channel(long portalId, long num, String name, String streamId, String category) {
        LiveChannel c = new LiveChannel();
        c.portalId = portalId;
        c.num = num;
        c.name = name;
        c.streamId = streamId;
        c.categoryName = category;
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the worker threads run until done holds (asked once per turn: it may consume). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // At most 400 turns, each moving the looper clock 20 ms and sleeping 25 ms of real time
        // for workers, so about 10 seconds in all; ok is set inside the condition so done is asked
        // once per turn.
        for (int i = 0; i < 400 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
        assertTrue(ok);
    }
}
