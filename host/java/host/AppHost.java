/*
 * Drives the app under Robolectric as a scripted user and records what each screen shows. run()
 * polls in a loop: it idles the main looper, brings in whatever activity, service or permission
 * request the app started, and compares the text snapshot from describe() with the previous one.
 * After 12 unchanged rounds act() performs the next queued step, and after 40 the run ends.
 * print() and out carry the transcript, and permissionRequest is the state that the loop sets,
 * describe() shows and act() answers.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevan.player.rebrands.login.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host for the start command (build/start.sh): runs the app in Robolectric from its
 * launcher. It does only what Android would do: gives the unsigned app an empty signature list,
 * points the app-info setting at the stub server (-Dapp.server), starts each activity the app
 * asks for (pausing and stopping the one it leaves, destroying it if it is finishing), creates and
 * starts each service the app starts (destroying it once it stops itself), asks the user each
 * permission the app requests and runs the main looper. Intents for other apps are printed as the
 * system screen they would open. It prints each screen it reaches (activity, visible texts, field
 * errors, dialog, toast, permission request). When nothing has changed for a while the app waits
 * for the user: the host then does the user's next step from -Dapp.steps (given to build/start.sh),
 * or stops. A step is the text of a button or list row to tap, view_id=text to type into a field
 * ({SERVER} stands for the server), or Allow / Deny to answer a permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * The whole transcript; print() appends to it and run() writes it to the app.log file in its
     * finally block, so a run that throws still leaves its log.
     */
    private final StringBuilder out = new StringBuilder();
    /**
     * The permission request the app made that has not been answered yet, null when none is
     * pending; an Allow or Deny step counts as an answer only while this is set.
     */
    private Intent permissionRequest;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[0];
        // The app-info URL is the server (by default a local server on port 8080), a fixed
        // documents path and the collection name (default app_info), ending in a slash.
        String base = System.getProperty("app.server", "http://127.0.0.1:8080")
                + "/v1/projects/local/databases/(default)/documents/" + System.getProperty("app.collection", "app_info") + "/";
        // Written with commit() into the app's default preferences file before the first activity
        // is built, so StartupActivity already finds the URL when it starts.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("key_app_info_url", base).commit();

        try {
            // setup() takes StartupActivity through create, start and resume, so the first screen
            // is live before the loop begins; controller and current always refer to the
            // foreground activity.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
            Activity current = controller.get();
            List<ServiceController<? extends Service>> services = new ArrayList<>();
            // Index of the next broadcast to print; nothing here clears the list of sent
            // broadcasts, so counting up through it prints each broadcast once.
            int broadcasts = 0;
            String last = "";
            // last is the previous snapshot and unchanged counts the rounds since it last changed
            // or a step was taken.
            int unchanged = 0;
            java.util.ArrayDeque<String> steps = new java.util.ArrayDeque<>();
            // Steps are separated by '|' and empty pieces are dropped, so an unset property gives
            // no steps and "a||b" gives two; {SERVER} becomes app.server, or nothing if that is
            // unset.
            for (String step : System.getProperty("app.steps", "").split("\\|")) {
                if (!step.isEmpty()) {
                    steps.add(step.replace("{SERVER}", System.getProperty("app.server", "")));
                }
            }
            // Each round advances looper time by 250 ms and sleeps 100 ms of real time so
            // background threads such as ApkDownloader's can post back; once no steps remain, 40
            // rounds without a change (10 s of looper time) end the run.
            while (unchanged < 40) {
                // A step waits for 12 quiet rounds (3 s of looper time, about 1.2 s of sleep) so
                // the app has settled; the step runs before this round's idling, and resetting
                // unchanged gives its effects a fresh 12 rounds before the next step.
                if (unchanged >= 12 && !steps.isEmpty()) {
                    String step = steps.poll();
                    print(">> user: " + step);
                    act(current, step);
                    unchanged = 0;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(100);
                // Each call takes one started intent off the queue, so several intents started at
                // once are handled over successive rounds.
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent naming a component is taken as one of the app's own activities and
                // loaded by its class name.
                if (next != null && next.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // The leaving activity is paused before the new one is set up and stopped only
                    // after it, then destroyed only if it called finish(); otherwise it stays
                    // stopped.
                    ActivityController<? extends Activity> left = controller.pause();
                    controller = Robolectric.buildActivity(type, next).setup();
                    current = controller.get();
                    left.stop();
                    if (left.get().isFinishing()) {
                        left.destroy();
                    }
                } else if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    permissionRequest = next;
                } else if (next != null) {
                    print("== [system] opens " + next.getAction() + " " + next.getData() + " (" + next.getType() + ")");
                }
                // Any visible change, even a single text, counts as a new screen, prints the whole
                // snapshot and restarts the quiet count.
                String screen = describe(current);
                if (screen.equals(last)) {
                    unchanged++;
                } else {
                    print(screen);
                    last = screen;
                    unchanged = 0;
                }
                // Services, like activities, are taken one per round: each is created, sent one
                // start command and kept until it stops itself.
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                    print("   [service] " + type.getSimpleName() + " started");
                    services.add(Robolectric.buildService(type, service).create().startCommand(0, 1));
                }
                // Iterates over a copy because stopped services are removed from the list inside
                // the loop.
                for (ServiceController<? extends Service> running : new ArrayList<>(services)) {
                    if (shadowOf(running.get()).isStoppedBySelf()) {
                        running.destroy();
                        services.remove(running);
                        print("   [service] " + running.get().getClass().getSimpleName() + " stopped");
                    }
                }
                for (; broadcasts < shadowOf(app).getBroadcastIntents().size(); broadcasts++) {
                    print("   [broadcast] " + shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());
                }
            }
            // Reached only after 40 quiet rounds; an exception from a step ends run() before this
            // line, but the transcript is still written.
            print("-- the app waits for the user --");
        } finally {
            try (FileWriter writer = new FileWriter(System.getProperty("app.log", "app-screens.txt"))) {
                writer.write(out.toString());
            }
        }
    }

    /**
     * Does one user step on the given activity, trying in order a permission answer, typing into a
     * field, then tapping a visible text.
     */
    private void act(Activity activity, String step) {
        // Allow or Deny answers every permission of the pending request at once; with no request
        // pending the word falls through and is tapped as text.
        if (permissionRequest != null && (step.equals("Allow") || step.equals("Deny"))) {
            String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, step.equals("Allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Allow also grants the permissions on the application, so the app's later permission
            // checks succeed.
            if (step.equals("Allow")) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            // The answer returns as the result of the recorded request intent, carrying the names
            // and one result per name.
            shadowOf(activity).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            // Cleared so describe() stops showing the request and a later Allow or Deny is tapped
            // instead.
            permissionRequest = null;
            return;
        }
        // A '=' after at least one character means view_id=text: for "name=abc" the id name is
        // "name" and "abc" replaces the field's text; only the first '=' splits, and a step
        // starting with '=' is tapped as text.
        int split = step.indexOf('=');
        if (split > 0) {
            int id = activity.getResources().getIdentifier(step.substring(0, split), "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setText(step.substring(split + 1));
            return;
        }
        // While the latest dialog is showing, only its window is searched, so texts of the
        // activity behind it cannot be tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View button = find(root, step);
        if (button == null) {
            throw new IllegalStateException("no visible \"" + step + "\" to tap");
        }
        // Climbs from the match toward the root; if some ancestor is a row of an AdapterView, the
        // tap becomes an item click at that row's position, because list rows answer through the
        // list's item listener rather than a click on the text.
        for (View row = button; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Outside any AdapterView the matched view itself is clicked.
        button.performClick();
    }

    /**
     * Depth-first search in child order for a visible TextView whose text equals the step,
     * ignoring case; the first match wins, a hidden view hides its whole subtree, and buttons and
     * fields match because they are TextViews.
     */
    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the snapshot that run() compares between rounds: a header with the activity's class
     * name and whether it is finishing, its visible texts, then the showing dialog, the latest
     * toast and any pending permission request.
     */
    private String describe(Activity activity) {
        StringBuilder s = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        texts(activity.getWindow().getDecorView(), s, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            s.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), s, "      ");
        }
        // The latest toast stays in every snapshot until another toast is shown, so by itself it
        // does not keep the screen changing.
        if (ShadowToast.getTextOfLatestToast() != null) {
            s.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        if (permissionRequest != null) {
            s.append("   [system] permission request:");
            for (String permission : permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) {
                // Names lose their android.permission. prefix, so android.permission.CAMERA is
                // listed as CAMERA.
                s.append(' ').append(permission.replace("android.permission.", ""));
            }
            s.append('\n');
        }
        return s.toString();
    }

    /**
     * Appends one line per non-empty visible text in tree order at a single indent, skipping
     * hidden subtrees; nested groups are not indented further.
     */
    private void texts(View view, StringBuilder s, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            // An empty EditText is listed by its hint in parentheses, so empty fields still appear
            // in the snapshot.
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) {
                value = "(" + text.getHint() + ")";
            }
            if (!value.isEmpty()) {
                // Line breaks become spaces so each text stays on one line of the transcript.
                s.append(indent).append(value.replace('\n', ' ')).append('\n');
            }
            // A field error set with setError() is listed under its text, marked with '!'.
            if (text.getError() != null) {
                s.append(indent).append("  ! ").append(text.getError()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), s, indent);
            }
        }
    }

    /**
     * Echoes to standard output at once and keeps a copy for the log file.
     */
    private void print(String text) {
        System.out.println(text);
        out.append(text).append('\n');
    }
}
