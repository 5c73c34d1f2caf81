/*
 * handleKey always returns false, so the caller handles every key itself.
 */
package app.player.livetv;

import androidx.fragment.app.Fragment;

/**
 * A dialog panel LiveActivity passes keys to; no screen of this build opens it.
 */
public class DialogPanelFragment extends Fragment {

    public boolean handleKey(int keyCode) {
        return false;
    }
}
