/*
 * Reuses MainMenuFragment entirely and overrides only orientation(), which onCreateView applies to
 * the entries layout, so the entries are laid out horizontally.
 */
package app.player.livetv;

import android.widget.LinearLayout;

/**
 * Fragment 6 of the other layout flavor: the same entries in one row.
 */
public class FlavorMenuFragment extends MainMenuFragment {

    public static FlavorMenuFragment newInstance(PortalInfo portalInfo, boolean autoPlay) {
        return withArguments(new FlavorMenuFragment(), portalInfo, autoPlay);
    }

    @Override
    public int orientation() {
        return LinearLayout.HORIZONTAL;
    }
}
