package app.player.livetv;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An answer: its status code, the answer as received from the network, and its body.
 */
public final class HttpResponse {
    public final int code;
    public final HttpResponse networkResponse;
    public final ResponseBody body;

    HttpResponse(Response response) {
        code = response.code();
        body = response.body();
        Response network = response.networkResponse();
        networkResponse = network == null ? null : new HttpResponse(network);
    }
}
