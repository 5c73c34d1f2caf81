/*
 * One static map shared by the whole process; it keeps its contents until they are replaced or the
 * process ends.
 */
package core;

import app.player.livetv.Channel;

import java.util.HashMap;
import java.util.List;

/**
 * The live channels of the open portal by category name, filled once by LiveActivity.
 */
public class ChannelCache {
    public static HashMap<String, List<Channel>> groups = new HashMap<>();
}
