/*
 * Text watcher that copies the whole URL text into the activity after every change. The field
 * keeps the text exactly as typed, with no trimming or checks.
 */
package app.player.livetv;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrevan.player.rebrands.login.LoginActivity;

/**
 * Keeps LoginActivity.rawUrl equal to the text of the URL field.
 */
public class UrlTextWatcher implements TextWatcher {
    public final LoginActivity activity;

    public UrlTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.rawUrl = s.toString();
    }
}
