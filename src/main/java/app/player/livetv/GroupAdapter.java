/*
 * Binds a list of LiveChannel rows, used only for their categoryName, to item_group views in a
 * RecyclerView. The selected name is a final field, so showing a different selection needs a new
 * adapter. Clicks are passed by adapter position to GroupClickListener.onGroupClick.
 */
package app.player.livetv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.R;

import java.util.List;

/**
 * Rows of the group grid: one category name each, the selected group shown activated.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    public final Context context;
    public final List<LiveChannel> groups;
    public final String selectedGroupName;
    public final GroupClickListener clickListener;

    public GroupAdapter(Context context, List<LiveChannel> groups, String selectedGroupName, GroupClickListener clickListener) {
        this.context = context;
        this.groups = groups;
        this.selectedGroupName = selectedGroupName;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupViewHolder holder, int position) {
        String name = groups.get(position).categoryName;
        holder.nameText.setText(name);
        // The activated state marks the chosen group. A null name is never activated, and the
        // comparison is case-sensitive.
        holder.view.setActivated(name != null && name.equals(selectedGroupName));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so the
                // index stays correct if rows move. It can be NO_POSITION (-1), which onGroupClick
                // rejects.
                clickListener.onGroupClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView nameText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            nameText = itemView.findViewById(R.id.group_item_name);
        }
    }
}
