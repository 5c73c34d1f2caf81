/*
 * Immutable pair of a version label and its note lines; the array passed in is stored as is, not
 * copied.
 */
package app.player.livetv;

/**
 * One version's entry in the What's New dialog.
 */
public class VersionNotes {
    public final String version;
    public final String[] notes;

    public VersionNotes(String version, String[] notes) {
        this.version = version;
        this.notes = notes;
    }
}
