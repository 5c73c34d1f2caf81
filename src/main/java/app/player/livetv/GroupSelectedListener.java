/*
 * Follows the leanback grid's selection. Each selection restarts the hide timer, clears the
 * selected state of the previous row view and sets it on the new one.
 */
package app.player.livetv;

import android.view.View;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Marks the focused row of the group grid as selected, and only that one.
 */
public class GroupSelectedListener extends OnChildViewHolderSelectedListener {
    public final LiveChannelsFragment fragment;
    /**
     * The only row view currently marked selected; it is null before the first selection or after
     * the selection is cleared.
     */
    private View lastSelected;

    public GroupSelectedListener(LiveChannelsFragment fragment, List<LiveChannel> groups) {
        this.fragment = fragment;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        fragment.resetHideTimer();
        if (lastSelected != null) {
            lastSelected.setSelected(false);
        }
        // child can be null when nothing is selected, which leaves no row marked.
        lastSelected = child != null ? child.itemView : null;
        if (lastSelected != null) {
            lastSelected.setSelected(true);
        }
    }
}
