/*
 * Reads the stored values into the controls when the view is created and writes them back in
 * onPause with a single commit, so leaving the page saves the edits. onPause uses the control
 * fields, which only onViewCreated sets.
 */
package core;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrevan.player.rebrands.AppContainer;
import com.fof.android.vlcplayer.R;

import java.util.Arrays;
import java.util.List;

/**
 * The second intro page: one control for each setting the app reads (Exo player, buffering
 * text, stream format, time offset, parental PIN). The controls show the stored values and are
 * saved through AppSettings when the page is left.
 */
public class PreferencesPage extends Page {
    public CheckBox exoPlayerCheck;
    public CheckBox bufferingTextCheck;
    public RadioGroup streamFormatGroup;
    public Spinner timeOffsetSpinner;
    public EditText parentalPinInput;
    /**
     * The spinner's entries, kept to find the index of the stored offset.
     */
    public List<String> timeOffsets;

    public PreferencesPage() {
        super(R.layout.page_preferences);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppSettings settings = AppContainer.getInstance().getSettings();
        exoPlayerCheck = view.findViewById(R.id.exo_player_check);
        bufferingTextCheck = view.findViewById(R.id.buffering_text_check);
        streamFormatGroup = view.findViewById(R.id.stream_format_group);
        timeOffsetSpinner = view.findViewById(R.id.time_offset_spinner);
        parentalPinInput = view.findViewById(R.id.parental_pin_input);
        exoPlayerCheck.setChecked(settings.isExoPlayerEnabled());
        bufferingTextCheck.setChecked(settings.isBufferingTextEnabled());
        // Any stored value other than "m3u8" checks the mpegts button.
        streamFormatGroup.check("m3u8".equals(settings.getStreamFormat()) ? R.id.format_m3u8 : R.id.format_mpegts);
        timeOffsets = Arrays.asList(getResources().getStringArray(R.array.time_offsets));
        timeOffsetSpinner.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, timeOffsets));
        // indexOf gives -1 for a stored offset that is not in the array, and Math.max turns that
        // into the first entry; a stored "+7" that the array lacks selects item 0.
        timeOffsetSpinner.setSelection(Math.max(0, timeOffsets.indexOf(settings.getTimeOffset())));
        String pin = settings.getParentalPin();
        // No PIN shows as an empty field.
        parentalPinInput.setText(pin == null ? "" : pin);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppSettings settings = AppContainer.getInstance().getSettings();
        settings.editor.putBoolean(AppSettings.KEY_EXO_PLAYER, exoPlayerCheck.isChecked());
        settings.editor.putBoolean(AppSettings.KEY_BUFFERING_TEXT, bufferingTextCheck.isChecked());
        // Only the m3u8 button saves "m3u8"; anything else saves "mpegts", the two values
        // getStreamFormat expects.
        settings.editor.putString(AppSettings.KEY_STREAM_FORMAT,
                streamFormatGroup.getCheckedRadioButtonId() == R.id.format_m3u8 ? "m3u8" : "mpegts");
        // The adapter holds strings, so the cast returns the offset text in the form it is stored.
        settings.editor.putString(AppSettings.KEY_TIME_OFFSET, (String) timeOffsetSpinner.getSelectedItem());
        // An empty field saves "", which getParentalPin reads as no PIN.
        settings.editor.putString(AppSettings.KEY_PARENTAL_PIN, parentalPinInput.getText().toString());
        // One commit writes all five values together, along with anything else pending on the
        // shared editor.
        settings.editor.commit();
    }
}
