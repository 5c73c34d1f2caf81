/*
 * Runs one HTTP call on an AsyncTask with a shared OkHttpClient, using the ApiCallback both to
 * supply headers and body and to receive results. onPreExecute shows the optional progress bar and
 * calls onStart. doInBackground builds and runs the request and returns an error text or null.
 * onPostExecute or onCancelled then hides the bar and reports the outcome. An AsyncTask instance
 * can be executed only once, so each call needs a new task.
 */
package app.player.livetv;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one request and reports it to an {@link ApiCallback}: request code {@link #POST} sends
 * the callback's body as a POST, any other code a GET. A 200 answer goes to onResponse on the
 * worker thread and then onFinish on the main thread; any other answer or a failure to connect
 * goes to onError instead.
 */
public class PlayerApiTask extends AsyncTask<Void, Void, String> {
    /**
     * Request code that selects POST; RetryDialogHelper passes 11011, so its call is a GET.
     */
    public static final int POST = 11111;
    /**
     * One client serves all tasks, so connections and threads are pooled across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final int code;
    private final String url;
    private final ProgressBar progressBar;
    private final ApiCallback callback;

    public PlayerApiTask(Context context, int code, String url, ProgressBar progressBar, ApiCallback callback) {
        this.code = code;
        this.url = url;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        showProgress(View.VISIBLE);
        callback.onStart();
    }

    /** Returns null on success, else the error message. */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            HashMap<String, String> headers = callback.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            if (code == POST) {
                RequestBody body = callback.getRequestBody();
                // OkHttp requires a body for a POST, so a null body from the callback becomes an
                // empty one.
                builder.post(body != null ? body : RequestBody.create(null, new byte[0]));
            }
            // try-with-resources closes the response on every path, including the non-200 return.
            try (Response response = CLIENT.newCall(builder.build()).execute()) {
                if (response.code() != 200) {
                    // For example, a 404 answer gives "HTTP 404 Not Found", with the status text
                    // the server sent.
                    return "HTTP " + response.code() + " " + response.message();
                }
                String body = response.body().string();
                // When the task is cancelled while the body is read, onResponse is skipped.
                // AsyncTask then calls onCancelled instead of onPostExecute, so this null is never
                // reported as success.
                if (isCancelled()) {
                    return null;
                }
                callback.onResponse(body);
                return null;
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException comes from a malformed URL in Request.Builder.url. An
            // exception without a message falls back to its toString.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        showProgress(View.GONE);
        if (error == null) {
            callback.onFinish();
        } else {
            callback.onError(error);
        }
    }

    @Override
    protected void onCancelled(String error) {
        showProgress(View.GONE);
        callback.onCancelled();
    }

    private void showProgress(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    public interface ApiCallback {
        void onStart();

        /** Called on the worker thread with the body of a 200 answer. */
        void onResponse(String body);

        void onFinish();

        void onError(String message);

        void onCancelled();

        HashMap<String, String> getHeaders();

        RequestBody getRequestBody();
    }
}
