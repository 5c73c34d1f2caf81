package app.player.livetv;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * An HTTP client with its own timeouts; OkHttp does the wire work.
 */
public final class HttpClient {
    private final OkHttpClient client;

    public HttpClient(Builder builder) {
        client = builder.builder.build();
    }

    public HttpCall newCall(HttpRequest request) {
        return new RealHttpCall(client.newCall(request.request));
    }

    public static final class Builder {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }
    }
}
