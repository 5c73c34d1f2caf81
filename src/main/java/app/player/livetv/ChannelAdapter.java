/*
 * Binds a list of Channel objects to RecyclerView rows and forwards taps and long presses to an
 * OnChannelActionListener, together with the row's stored LiveChannel. The list is held by
 * reference, so its owner must call the notify methods after changing it or selectedChannel. As a
 * ChannelPopupListener the adapter also rebinds a row when the popup changes that channel's
 * favourite flag.
 */
package app.player.livetv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fof.android.vlcplayer.R;

import java.util.List;

/**
 * Rows of the live channel list: number, logo, name, and the favourite and lock marks. The row
 * of the playing channel is shown activated.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> implements ChannelPopupListener {
    public final Context context;
    public final List<Channel> channels;
    /**
     * Matched against rows by LiveChannel id rather than by object, so a fresh copy of the playing
     * channel still marks its row; null marks none.
     */
    public Channel selectedChannel;
    /** Shows each channel's category under its name (lists that mix groups). */
    public final boolean showCategory;
    public final OnChannelActionListener listener;

    public interface OnChannelActionListener {
        void onChannelClick(RecyclerView.ViewHolder holder, LiveChannel channel, int position);

        void onChannelLongClick(RecyclerView.ViewHolder holder, LiveChannel channel, int position);
    }

    public ChannelAdapter(Context context, List<Channel> channels, Channel selectedChannel, boolean showCategory,
                          OnChannelActionListener listener) {
        this.context = context;
        this.channels = channels;
        this.selectedChannel = selectedChannel;
        this.showCategory = showCategory;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ChannelViewHolder holder, int position) {
        final LiveChannel channel = channels.get(position).info;
        holder.numberText.setText(String.valueOf(channel.num));
        // With showCategory the category name goes on a second line of the same text.
        holder.nameText.setText(showCategory ? channel.name + "\n" + channel.categoryName : channel.name);
        // GONE rather than INVISIBLE, so hidden marks take no space in the row.
        holder.favouriteIcon.setVisibility(channel.favourite ? View.VISIBLE : View.GONE);
        holder.lockIcon.setVisibility(channel.locked ? View.VISIBLE : View.GONE);
        // Recomputed on every bind because rows are reused for other channels.
        holder.view.setActivated(selectedChannel != null && selectedChannel.info.id == channel.id);
        // One image serves as both placeholder and error, so a reused row never keeps the previous
        // channel's logo while loading or when the logo fails.
        Glide.with(context).load(channel.streamIcon)
                .apply(new RequestOptions().placeholder(R.drawable.no_epg_logo).error(R.drawable.no_epg_logo))
                .into(holder.logoImage);
        // The channel is captured at bind time but the position is read at tap time, so it follows
        // moves made since binding; getAdapterPosition() gives -1 (NO_POSITION) for a row being
        // removed.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelClick(holder, channel, holder.getAdapterPosition());
            }
        });
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onChannelLongClick(holder, channel, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * The channel popup changed the favourite state of the channel at this position.
     */
    @Override
    public void onFavouriteChanged(int position, boolean favourite) {
        // Positions outside the list, including -1, are ignored; the flag is set on the shared
        // LiveChannel and only that row is rebound.
        if (position >= 0 && position < channels.size()) {
            channels.get(position).info.favourite = favourite;
            notifyItemChanged(position);
        }
    }

    /**
     * Finds the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView numberText;
        public final TextView nameText;
        public final ImageView logoImage;
        public final ImageView favouriteIcon;
        public final ImageView lockIcon;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            numberText = itemView.findViewById(R.id.channel_item_number);
            nameText = itemView.findViewById(R.id.channel_item_name);
            logoImage = itemView.findViewById(R.id.channel_item_logo);
            favouriteIcon = itemView.findViewById(R.id.channel_item_favourite);
            lockIcon = itemView.findViewById(R.id.channel_item_lock);
        }
    }
}
