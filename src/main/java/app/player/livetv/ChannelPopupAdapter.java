/*
 * Gives a RecyclerView one text row per option string, inflated from channel_popup_item. Tapping a
 * row's text forwards that row's position to the ChannelOptionListener, which does the work.
 */
package app.player.livetv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.R;

import java.util.ArrayList;

/**
 * The option rows of the channel popup.
 */
public class ChannelPopupAdapter extends RecyclerView.Adapter<ChannelPopupAdapter.OptionHolder> {
    private final Context context;
    private final ArrayList<String> options;
    private final ChannelOptionListener listener;

    public ChannelPopupAdapter(Context context, ArrayList<String> options, ChannelOptionListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(context).inflate(R.layout.channel_popup_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionHolder holder, int position) {
        holder.text.setText(options.get(position));
        // A new click listener is set on each bind, replacing the one from the view's earlier use,
        // so a recycled view never reports its old option.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right if rows moved since binding.
                listener.onOptionClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Keeps the option_text view so binding does not look it up each time.
     */
    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public OptionHolder(View view) {
            super(view);
            text = view.findViewById(R.id.option_text);
        }
    }
}
