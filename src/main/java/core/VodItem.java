/*
 * Marks a stream entry as video on demand, adding nothing to StreamItem.
 */
package core;

public class VodItem extends StreamItem {
}
