/*
 * RecyclerView adapter over a fixed list of VersionNotes. Each row inflates item_whats_new, puts
 * the formatted version label in txtVersion and puts the joined note lines in txtNotes. Holder
 * looks up both text views once per inflated row, so binding only sets text.
 */
package app.player.livetv;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The What's New list: one row per version, its notes as bullet lines (empty notes left out).
 */
public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.Holder> {
    private final Context context;
    private final List<VersionNotes> notes;

    public WhatsNewAdapter(Context context, ArrayList<VersionNotes> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_whats_new, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VersionNotes item = notes.get(position);
        // version_label is a format string, and the version text fills its argument.
        holder.txtVersion.setText(context.getString(R.string.version_label, item.version));
        List<String> lines = new ArrayList<>();
        // Example: notes {"Faster start", "", "Fixes"} give the text "• Faster start\n• Fixes". An
        // empty note is skipped, and each note must be non-null for isEmpty.
        for (String note : item.notes) {
            if (!note.isEmpty()) {
                lines.add("\u2022 " + note);
            }
        }
        holder.txtNotes.setText(TextUtils.join("\n", lines));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView txtVersion;
        final TextView txtNotes;

        Holder(View view) {
            super(view);
            txtVersion = view.findViewById(R.id.txtVersion);
            txtNotes = view.findViewById(R.id.txtNotes);
        }
    }
}
