package app.player.livetv;

import java.io.IOException;

/**
 * A request ready to run.
 */
public interface HttpCall {
    HttpResponse execute() throws IOException;
}
