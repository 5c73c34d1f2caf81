/*
 * Plain data row. start and stop use the same milliseconds as server time, and stop is exclusive.
 */
package app.player.livetv;

/**
 * One programme of the guide; channelId is the channel's epg_channel_id.
 */
public class EPGProgramme {
    public long id;
    public long portalId;
    public String channelId;
    public long start;
    public long stop;
    public String title;
    public String description;
}
