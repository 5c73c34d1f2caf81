/*
 * Search panel built on ChannelListPanel. The fragment listens to its own search field and calls
 * refresh after every edit. loadChannels queries DatabaseRepository with the trimmed text of that
 * field.
 */
package app.player.livetv;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fof.android.vlcplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 5: search. Lists the portal's channels whose name contains the typed text.
 */
public class SidePanelFragment extends ChannelListPanel implements TextWatcher {
    public EditText searchText;

    @Override
    public int layoutId() {
        return R.layout.fragment_search_panel;
    }

    @Override
    public void onPanelCreated(View view) {
        searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the field on each resume so typing can start at once; this needs
        // searchText to have been set already by onPanelCreated.
        searchText.requestFocus();
    }

    @Override
    public List<Channel> loadChannels() {
        String text = searchText.getText().toString().trim();
        // Blank or spaces-only text, such as "  ", returns an empty list without querying the
        // database.
        if (text.isEmpty()) {
            return new ArrayList<>();
        }
        return DatabaseRepository.getInstance(activity).searchChannels(activity.portalInfo.id, text);
    }

    @Override
    public void afterTextChanged(Editable s) {
        refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
