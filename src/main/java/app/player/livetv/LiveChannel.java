/*
 * Plain data holder for one live stream. LiveChannelDaoImpl maps each field to a snake_case column
 * of the same name, with favourite and locked stored as 0 or 1. id is filled in by the database on
 * insert.
 */
package app.player.livetv;

/**
 * One row of the live channels table, as FetchDataActivity fills it from get_live_streams.
 */
public class LiveChannel {
    public long id;
    public long portalId;
    public long num;
    public String name;
    public String streamType;
    public String streamId;
    public String streamIcon;
    public String epgChannelId;
    public String added;
    public String categoryId;
    public String categoryName;
    public int categoryOrder;
    public String customSid;
    public String tvArchive;
    public String directSource;
    public String tvArchiveDuration;
    public boolean favourite;
    public boolean locked;
}
