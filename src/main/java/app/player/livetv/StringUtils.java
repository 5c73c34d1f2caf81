/*
 * Static helpers. concat and builderOf build new text from parts, while append and appendToString
 * add parts to a builder the caller owns and change it in place.
 */
package app.player.livetv;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Small text helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static int textLength(TextView view) {
        return view.getText().length();
    }

    public static String concat(String... parts) {
        // For example, concat("a", "b", "c") returns "abc".
        return builderOf(parts).toString();
    }

    public static void append(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    /**
     * The builder keeps the appended parts after the call.
     */
    public static String appendToString(StringBuilder builder, String... parts) {
        append(builder, parts);
        return builder.toString();
    }

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        append(builder, parts);
        return builder;
    }

    /** Shows the string resId of resources (from its own context) as a toast in context. */
    public static void showToast(Context context, int resId, Context resources, int duration) {
        Toast.makeText(context, resources.getString(resId), duration).show();
    }
}
