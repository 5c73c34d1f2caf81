package app.player.livetv;

import java.io.IOException;

import okhttp3.Call;

/**
 * Runs an OkHttp call on the calling thread.
 */
public final class RealHttpCall implements HttpCall {
    private final Call call;

    RealHttpCall(Call call) {
        this.call = call;
    }

    @Override
    public HttpResponse execute() throws IOException {
        return new HttpResponse(call.execute());
    }
}
