/*
 * Plain fields: the id of the portal the stream belongs to, and the stream's name.
 */
package core;

/**
 * Base of the stream kinds a portal holds (live, VOD, series).
 */
public class StreamItem {
    public long portalId;
    public String name;
}
