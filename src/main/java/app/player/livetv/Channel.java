/*
 * Extends StreamItem with its stored row and a guide list created empty, so programs is never null
 * unless reassigned.
 */
package app.player.livetv;

import core.StreamItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A live channel with its guide: info is the stored row, programs its programmes in start order.
 */
public class Channel extends StreamItem {
    public LiveChannel info;
    public List<EPGProgramme> programs = new ArrayList<>();
}
