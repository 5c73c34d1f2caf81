package app.player.livetv;

import com.getkeepsafe.relinker.ReLinkerInstance;

/**
 * Loads the app's native helper library through ReLinker.
 */
public class ModuleLoader extends ReLinkerInstance {
    public ModuleLoader() {
        super();
    }
}
