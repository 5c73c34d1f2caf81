/*
 * closePanels and closeOptions hide views the owner must assign first, then return true to report
 * the close as done. handleKey returns false so the caller handles the key itself.
 */
package app.player.livetv;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A detail panel LiveActivity knows how to close; no screen of this build opens it.
 */
public class DetailPanelFragment extends Fragment {
    public View listPanel, infoPanel, optionsPanel;

    public boolean closePanels() {
        listPanel.setVisibility(View.GONE);
        infoPanel.setVisibility(View.GONE);
        return true;
    }

    public boolean closeOptions() {
        optionsPanel.setVisibility(View.GONE);
        return true;
    }

    public boolean handleKey(int keyCode) {
        return false;
    }
}
