/*
 * A StreamItem for series that adds nothing to the inherited portalId and name.
 */
package core;

public class SeriesItem extends StreamItem {
}
