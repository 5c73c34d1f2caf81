package app.player.livetv;

import okhttp3.Request;

/**
 * A request to send through {@link HttpClient}.
 */
public final class HttpRequest {
    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public static final class Builder {
        public HttpHeaders.Builder headers = new HttpHeaders.Builder();
        private String url;
        private String method = "GET";
        private ApiBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method, ApiBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder get() {
            return method("GET", null);
        }

        public HttpRequest build() {
            return new HttpRequest(new Request.Builder()
                    .url(url)
                    .headers(headers.build())
                    .method(method, body == null ? null : body.requestBody)
                    .build());
        }
    }
}
