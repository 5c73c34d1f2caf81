/*
 * The layout id goes to the Fragment(int) constructor, which inflates it as the page's view.
 */
package core;

import androidx.fragment.app.Fragment;

/**
 * One intro page MainActivity shows in its "mains" container. Each page is a Fragment with its
 * own layout; the page's Continue button calls MainActivity.Continue through android:onClick.
 */
public class Page extends Fragment {

    /**
     * Subclasses pass their layout from a no-argument constructor, as PreferencesPage does.
     */
    public Page(int layoutId) {
        super(layoutId);
    }
}
