package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevan.player.rebrands.login.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's host for the start command (build/start.sh): runs the app in Robolectric from its
 * launcher. It does only what Android would do: gives the unsigned app an empty signature list,
 * points the app-info setting at the stub server (-Dapp.server), starts each activity the app
 * asks for and runs the main looper. It prints each screen it reaches (activity, visible texts,
 * dialog, toast). When nothing has changed for a while the app waits for the user: the host then
 * does the user's next step from -Dapp.steps (given to build/start.sh), or stops. A step is the
 * text of a button to tap, or view_id=text to type into a field ({SERVER} stands for the server).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final StringBuilder out = new StringBuilder();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[0];
        String base = System.getProperty("app.server", "http://127.0.0.1:8080")
                + "/v1/projects/local/databases/(default)/documents/" + System.getProperty("app.collection", "app_info") + "/";
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("key_app_info_url", base).commit();

        try {
            Activity current = Robolectric.buildActivity(StartupActivity.class).setup().get();
            String last = "";
            int unchanged = 0;
            java.util.ArrayDeque<String> steps = new java.util.ArrayDeque<>();
            for (String step : System.getProperty("app.steps", "").split("\\|")) {
                if (!step.isEmpty()) {
                    steps.add(step.replace("{SERVER}", System.getProperty("app.server", "")));
                }
            }
            while (unchanged < 40) {
                if (unchanged >= 12 && !steps.isEmpty()) {
                    String step = steps.poll();
                    print(">> user: " + step);
                    act(current, step);
                    unchanged = 0;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(100);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(type, next).setup().get();
                }
                String screen = describe(current);
                if (screen.equals(last)) {
                    unchanged++;
                } else {
                    print(screen);
                    last = screen;
                    unchanged = 0;
                }
            }
            print("-- the app waits for the user --");
        } finally {
            try (FileWriter writer = new FileWriter(System.getProperty("app.log", "app-screens.txt"))) {
                writer.write(out.toString());
            }
        }
    }

    private void act(Activity activity, String step) {
        int split = step.indexOf('=');
        if (split > 0) {
            int id = activity.getResources().getIdentifier(step.substring(0, split), "id", activity.getPackageName());
            ((TextView) activity.findViewById(id)).setText(step.substring(split + 1));
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View button = find(root, step);
        if (button == null) {
            throw new IllegalStateException("no visible \"" + step + "\" to tap");
        }
        button.performClick();
    }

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

    private String describe(Activity activity) {
        StringBuilder s = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        texts(activity.getWindow().getDecorView(), s, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            s.append("   [dialog]\n");
            texts(dialog.getWindow().getDecorView(), s, "      ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            s.append("   [toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return s.toString();
    }

    private void texts(View view, StringBuilder s, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) {
                value = "(" + text.getHint() + ")";
            }
            if (!value.isEmpty()) {
                s.append(indent).append(value.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), s, indent);
            }
        }
    }

    private void print(String text) {
        System.out.println(text);
        out.append(text).append('\n');
    }
}
