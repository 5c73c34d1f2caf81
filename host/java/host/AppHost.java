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
 * dialog, toast) and stops once nothing has changed for a while, where the app waits for the user.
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

        Activity current = Robolectric.buildActivity(StartupActivity.class).setup().get();
        String last = "";
        int unchanged = 0;
        while (unchanged < 40) {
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
        try (FileWriter writer = new FileWriter(System.getProperty("app.log", "app-screens.txt"))) {
            writer.write(out.toString());
        }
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
