/*
 * Drives the overlay above live playback: a side panel listing the selected group's channels, a
 * group grid that opens beside it, a function menu over a dimmed backdrop, now/next programme
 * details and a box for typed channel numbers. Keys enter through handleKey and clicks through
 * onClick, and both restart an 8-second timer that closes overlays through dismissOverlay and
 * hideChannelList. Whether sidePanel, menuLayout, overlayLayout and channelGrid are visible is the
 * state most methods read to decide what a key does. Channel lists come from ChannelCache or
 * background tasks, while the selected channel and group live on the hosting LiveActivity.
 */
package app.player.livetv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.login.LiveActivity;
import com.evrevan.player.rebrands.login.MultiScreenActivity;
import com.evrevan.player.rebrands.special_views.FuncIcon;
import com.evrevan.player.rebrands.special_views.LiveVerticalGridView;

import core.ChannelCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host must be a LiveActivity, since onCreate casts to it. The fragment itself is the click
 * listener for every button, icon and tappable view bound in onCreateView, and onClick tells them
 * apart by view id.
 */
public class LiveChannelsFragment extends Fragment implements android.view.View.OnClickListener {
    /**
     * Used only as index 0 into the one-element array that the selection listener in
     * populateChannels writes through.
     */
    public static final int DEFAULT_FLAG = 0;
    public ProgressBar progressBar;
    public TextView programNameText;
    public TextView noEpgText;
    public RelativeLayout menuLayout, overlayLayout;
    public FrameLayout sidePanel;
    public TextView emptyText;
    public PortalInfo portalInfo;
    public LinearLayout infoContainer;
    public ImageView logoImage;
    public TextView titleText;
    public FuncIcon mainMenuButton, multiScreenButton, channelsButton, previewButton, epgButton, historyButton,
            settingsButton, searchButton, lockButton, subtitleButton, audioButton, aspectButton, favouriteButton, recordButton;
    public ImageView infoIcon;
    public LiveVerticalGridView channelGrid;
    public LiveVerticalGridView channelList;
    public ChannelAdapter channelAdapter;
    public TextView nowTimeText;
    public TextView nowTitleText;
    public TextView laterTimeText;
    public TextView laterTitleText;
    public LinearLayout detailContainer;
    public TextView hintText;
    /**
     * The latest background job started by loadChannel or stepChannel. Both cancel it first if it
     * is still RUNNING, and onDestroy does the same.
     */
    public AsyncTask<Void, Void, Void> loadTask;
    /**
     * Group whose channels loadChannel last fetched from ChannelCache. A repeat request for the
     * same name skips the reload and only rewrites the title. The database path does not set it.
     */
    public String lastLoadedName;
    public RelativeLayout numberLayout;
    public TextView numberText;
    /**
     * Set in onCreate from getActivity(). Most methods use it without a null check, so they must
     * run after onCreate.
     */
    public LiveActivity playerActivity;
    public ImageView programImage;
    public TextView channelNumberText;
    public View indicatorView, backView;
    public ImageView closeIcon;
    /**
     * Digits typed on the remote, appended as text, so pressing 1 then 2 gives "12". While it is
     * empty, the next digit reopens the number box and schedules ChannelNumberResetRunnable.
     */
    public String channelNumberInput = "";
    /**
     * Used only to post and remove hideRunnable, so removeCallbacks on it cancels exactly the
     * pending auto-hide.
     */
    public final Handler hideHandler = new Handler();

    /**
     * Fires after 8 seconds with no key or click, because resetHideTimer reposts it on every key
     * and click.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The two calls together can close both layers in one timeout. In the default flavor,
            // dismissOverlay reaches goBack, which hides the group grid and focuses the list.
            // hideChannelList then finds list focus and hides the side panel. In the unified
            // flavor, the first pass moves focus from grid to list and the second hides both.
            dismissOverlay();
            hideChannelList();
        }
    };

    /**
     * Cancels the pending auto-hide first, so it cannot fire again after a manual close. The side
     * panel and grid take priority over the menu: hideMenu is tried only when neither is visible.
     * Returns false when nothing was open, leaving the key to the caller.
     */
    public boolean dismissOverlay() {
        hideHandler.removeCallbacks(hideRunnable);

        if (channelGrid != null && (channelGrid.getVisibility() == View.VISIBLE || sidePanel.getVisibility() == View.VISIBLE)) {
            return goBack();
        } else if (menuLayout.getVisibility() == View.VISIBLE || overlayLayout.getVisibility() == View.VISIBLE) {
            return hideMenu();
        }
        return false;
    }

    /**
     * Returns true when the key was consumed. What a key does depends on which layers are open and
     * on the flavor fields in AppConfig. Keys not listed return false.
     */
    public boolean handleKey(int key) {
        // Every key restarts the 8-second auto-hide, even one that ends up unconsumed.
        resetHideTimer();
        boolean used = false;

        switch (key) {
            // D and CHANNEL_DOWN step to the previous channel number. The key counts as consumed
            // only while the side panel is gone, because previousChannel does nothing otherwise.
            case KeyEvent.KEYCODE_D:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                used = previousChannel();
                break;
            case KeyEvent.KEYCODE_U:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                used = nextChannel();
                break;
            // Up and down zap or open a fragment only while both the side panel and the menu are
            // gone. Otherwise they return false and are left for normal focus movement.
            case KeyEvent.KEYCODE_DPAD_UP:
                used = handleDpadUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                used = handleDpadDown();
                break;
            // When the channels button has focus, focus jumps to the main menu button first,
            // whichever branch below then runs.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (channelsButton != null && channelsButton.isFocused()) {
                    mainMenuButton.requestFocus();
                }
                // The horizontal-zapping flavor reuses the up logic, so left acts as next channel.
                // The right-key case mirrors this with the down logic.
                if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.HORIZONTAL_ZAPPING_FLAVOR)) {
                    used = handleDpadUp();
                } else if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.UNIFIED_FLAVOR)
                        && channelGrid.getVisibility() == View.GONE) {
                    // Same fragment index the main menu button opens. It is reached only in the
                    // unified flavor while the group grid is hidden.
                    playerActivity.showFragment(6);
                    used = true;
                } else if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.ARROW_MENU_FLAVOR)) {
                    // The null checks make a missing layout count as not consumed rather than
                    // opening fragment 2.
                    boolean canShowFragment = sidePanel != null && sidePanel.getVisibility() == View.GONE &&
                            menuLayout != null && menuLayout.getVisibility() == View.GONE;

                    if (canShowFragment) {
                        playerActivity.showFragment(2);
                        used = true;
                    } else {
                        used = false;
                    }
                } else {
                    // Default: opens the side panel, or the group grid if the panel is already
                    // open (see showChannelGrid).
                    used = showChannelGrid();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.HORIZONTAL_ZAPPING_FLAVOR)) {
                    used = handleDpadDown();
                } else if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.ARROW_MENU_FLAVOR)) {
                    // In the arrow-menu flavor, right opens fragment 3 (the index the EPG button
                    // uses) only with side panel and menu both gone. Otherwise used stays false.
                    if (sidePanel.getVisibility() == View.GONE && menuLayout.getVisibility() == View.GONE) {
                        playerActivity.showFragment(3);
                        used = true;
                    }
                } else {
                    // Default: right closes the topmost open layer through goBack.
                    used = goBack();
                }
                break;
            case KeyEvent.KEYCODE_C:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Outside the unified flavor, center opens the menu. It is consumed only when the
                // menu actually opened, which showMenu allows only with side panel and menu both
                // gone.
                if (!("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.UNIFIED_FLAVOR))) {
                    used = showMenu();
                } else {
                    // The first call's result is dropped. Starting with everything hidden, it
                    // opens the side panel and focuses the list. The second call then finds the
                    // panel visible and opens the group grid, supplying the result. That happens
                    // only when some view holds focus, the list is visible and the grid is still
                    // gone.
                    showChannelGrid();
                    used = playerActivity.getCurrentFocus() != null && channelList.getVisibility() == View.VISIBLE && channelGrid.getVisibility() == View.GONE ? showChannelGrid() : false;
                }
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Only the first digit of an entry (box hidden or input empty) clears the menu,
                // dim, side panel, indicator and hint, shows the box and schedules the reset 3
                // seconds later. Later digits only extend the text.
                if (numberLayout.getVisibility() == View.GONE || TextUtils.isEmpty(channelNumberInput)) {
                    menuLayout.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    sidePanel.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    indicatorView.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    // Posted on a new Handler rather than hideHandler, so neither resetHideTimer
                    // nor onDestroy removes it.
                    new Handler().postDelayed(new ChannelNumberResetRunnable(this), 3000);
                }
                // Maps the key code to its numeric value, which is then appended to
                // channelNumberInput as a character.
                int digit = -1;
                switch (key) {
                    case KeyEvent.KEYCODE_0: digit = 0; break;
                    case KeyEvent.KEYCODE_1: digit = 1; break;
                    case KeyEvent.KEYCODE_2: digit = 2; break;
                    case KeyEvent.KEYCODE_3: digit = 3; break;
                    case KeyEvent.KEYCODE_4: digit = 4; break;
                    case KeyEvent.KEYCODE_5: digit = 5; break;
                    case KeyEvent.KEYCODE_6: digit = 6; break;
                    case KeyEvent.KEYCODE_7: digit = 7; break;
                    case KeyEvent.KEYCODE_8: digit = 8; break;
                    case KeyEvent.KEYCODE_9: digit = 9; break;
                }
                if (digit != -1) {
                    channelNumberInput += digit;
                    numberText.setText(channelNumberInput);
                }
                // Digit keys are always consumed, whether or not the box was already open.
                used = true;
                break;
        }
        return used;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to LiveActivity; any other host fails here with a
        // ClassCastException.
        playerActivity = (LiveActivity) getActivity();
        if (getArguments() != null) {
            // Read under the same "portalInfoModel" key that onClick uses when it hands the portal
            // to MultiScreenActivity.
            portalInfo = getArguments().getParcelable("portalInfoModel");
            getArguments().getString("param2");
        }
    }

    /**
     * Fills the side panel for a group and always closes the menu first. A null name changes
     * nothing else. The same name as last time keeps the current list and only refreshes the
     * title.
     */
    public final void loadChannel(String selectedGroupName) {
        hideMenu();
        if (selectedGroupName != null) {
            titleText.setText(String.format(playerActivity.getString(R.string.msg_group), selectedGroupName));
            if (lastLoadedName != null && lastLoadedName.equals(selectedGroupName)) {
                // do nothing
            } else {
                // With cached groups the work runs synchronously here. Without them it moves to
                // LoadChannelsTask.
                if (ChannelCache.groups != null && ChannelCache.groups.size() > 0) {
                    List<Channel> channels = CommonMethods.getChannelsByCategory(selectedGroupName);
                    // Recorded before the empty check, so a cached group with no channels is also
                    // skipped on the next call with that name.
                    this.lastLoadedName = selectedGroupName;

                    if (channels != null && channels.size() > 0) {
                        // Runs only when the activity has no selection yet. It falls back to
                        // lastChannel, or else to the first channel of this group. The activity is
                        // told to select it under its own selectedGroupName, not the argument.
                        if (playerActivity.selectedChannel == null) {
                            playerActivity.selectedChannel = playerActivity.lastChannel == null ?
                                    channels.get(0) : playerActivity.lastChannel;
                            playerActivity.selectChannel(playerActivity.selectedChannel, playerActivity.selectedGroupName);
                        }
                    }

                    // updateProgramInfo ignores a null selection, so the info area keeps its old
                    // content when nothing is selected.
                    updateProgramInfo(playerActivity.selectedChannel);
                    populateChannels(channels, selectedGroupName);

                    // The list takes focus only while the group grid is hidden and skipNextFocus
                    // is unset. The flag is one-shot and is cleared right after, so it suppresses
                    // focus for a single load.
                    if (channelGrid.getVisibility() == View.GONE && !AccountState.skipNextFocus) {
                        channelList.requestFocus();
                    }
                    if (AccountState.skipNextFocus) {
                        AccountState.skipNextFocus = false;
                    }
                } else {
                    Toast.makeText(playerActivity, "FROM DB", Toast.LENGTH_LONG).show();
                    // Only a RUNNING task is cancelled; the field is replaced by the new task
                    // either way.
                    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                    }
                    // lastLoadedName is not set on this path, so a later call for the same group
                    // runs it again.
                    loadTask = new LoadChannelsTask(this, selectedGroupName).execute();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is bound before the first loadChannel below, which writes titleText,
        // channelList and the info views.
        View inflatedView = inflater.inflate(R.layout.fragment_others, container, false);
        RelativeLayout channelLayout = inflatedView.findViewById(R.id.layout_channels);
        backView = inflatedView.findViewById(R.id.back_background);
        ProgressBar loadingBar = inflatedView.findViewById(R.id.progress_bar);
        infoContainer = inflatedView.findViewById(R.id.info_container);
        logoImage = inflatedView.findViewById(R.id.channel_logo_secondary);
        titleText = inflatedView.findViewById(R.id.title_text);
        channelGrid = inflatedView.findViewById(R.id.channel_grid);
        channelList = inflatedView.findViewById(R.id.channel_list);
        sidePanel = inflatedView.findViewById(R.id.side_panel);
        emptyText = inflatedView.findViewById(R.id.empty_text);
        channelsButton = inflatedView.findViewById(R.id.button_channels);
        previewButton = inflatedView.findViewById(R.id.button_preview);
        epgButton = inflatedView.findViewById(R.id.button_epg);
        historyButton = inflatedView.findViewById(R.id.button_history);
        settingsButton = inflatedView.findViewById(R.id.button_settings);
        searchButton = inflatedView.findViewById(R.id.button_search);
        lockButton = inflatedView.findViewById(R.id.button_lock);
        subtitleButton = inflatedView.findViewById(R.id.button_subtitle);
        audioButton = inflatedView.findViewById(R.id.button_audio);
        aspectButton = inflatedView.findViewById(R.id.button_aspect);
        favouriteButton = inflatedView.findViewById(R.id.button_favourite);
        recordButton = inflatedView.findViewById(R.id.button_record);
        mainMenuButton = inflatedView.findViewById(R.id.unified_mainmenu);
        multiScreenButton = inflatedView.findViewById(R.id.unified_multiscreen);
        menuLayout = inflatedView.findViewById(R.id.layout_menu);
        overlayLayout = inflatedView.findViewById(R.id.overlay_dim);
        detailContainer = inflatedView.findViewById(R.id.detail_container);
        programImage = inflatedView.findViewById(R.id.program_image);
        channelNumberText = inflatedView.findViewById(R.id.channel_number_text);
        programNameText = inflatedView.findViewById(R.id.program_name_text);
        progressBar = inflatedView.findViewById(R.id.progress);
        RelativeLayout progressLayout = inflatedView.findViewById(R.id.layout_progress);
        closeIcon = inflatedView.findViewById(R.id.icon_close);
        infoIcon = inflatedView.findViewById(R.id.icon_info);
        nowTimeText = inflatedView.findViewById(R.id.now_time_text);
        nowTitleText = inflatedView.findViewById(R.id.now_title_text);
        laterTimeText = inflatedView.findViewById(R.id.later_time_text);
        laterTitleText = inflatedView.findViewById(R.id.later_title_text);
        noEpgText = inflatedView.findViewById(R.id.no_epg_text);
        numberLayout = inflatedView.findViewById(R.id.layout_number);
        numberText = inflatedView.findViewById(R.id.numeric_text);
        indicatorView = inflatedView.findViewById(R.id.indicator_view);
        hintText = inflatedView.findViewById(R.id.hint_text);

        // Each FuncIcon gets its drawable and label here. updateProgramInfo later swaps the
        // favourite and lock icons to match the selected channel.
        mainMenuButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_mainmenu_24), "Main Menu", null);
        multiScreenButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_multiscreen_new), "Multi Screen", null);
        channelsButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_channels_24), "Channels", null);
        epgButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_epg_24), "EPG", null);
        historyButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_history_24), "History", null);
        settingsButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_settings_24), "Settings", null);
        searchButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_search_24), "Search", null);
        lockButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_lock_24), "Lock", null);
        audioButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_audio_track), "Audio", null);
        aspectButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_aspect_ratio_24), "Aspect Ratio", null);
        previewButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_preview), "Preview", null);
        subtitleButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_subtitles_24), "Subtitles", null);
        favouriteButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_outline_favourite_24), "Favourite", null);
        recordButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_record_24), "Recording", null);

        // All these views report to onClick, which switches on the view id.
        channelsButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        aspectButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        infoIcon.setOnClickListener(this);

        mainMenuButton.setOnClickListener(this);
        multiScreenButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        backView.setOnClickListener(this);
        detailContainer.setOnClickListener(this);

        // Starts with the menu closed and the list already filled for the activity's current
        // group, so the panel has content the first time it opens.
        hideMenu();
        loadChannel(playerActivity.selectedGroupName);

        // open the classic channel list once if requested
        if (AppContainer.getInstance().getSettings().preferences.getBoolean("to_show_classic_fragment", false)) {
            hideMenu();
            playerActivity.showFragment(2);
            AppContainer.getInstance().getSettings().setShowClassicFragment(false);
        }

        // Settings and recording are always hidden. Preview and EPG are made visible unless the
        // no-preview flavor matches, and multi-screen is hidden when the no-multi-screen flavor
        // matches.
        settingsButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        if (!"NEUTROIPTVPLAYERFlavor".equals(AppConfig.NO_PREVIEW_FLAVOR)) {
            previewButton.setVisibility(View.VISIBLE);
            epgButton.setVisibility(View.VISIBLE);
        }

        if (("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.NO_MULTI_SCREEN_FLAVOR))) {
            multiScreenButton.setVisibility(View.GONE);
        }

        return inflatedView;
    }

    /**
     * Remove-then-post keeps at most one pending auto-hide, so the 8000 ms always count from the
     * latest key or click.
     */
    public void resetHideTimer() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 8000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-hide so it cannot reach views after destruction, and stops a list
        // or zapping task that is still running.
        hideHandler.removeCallbacks(hideRunnable);
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * Refreshes the info area for one channel: number, name, favourite and lock icons, logo, and
     * the now/next EPG lines. A null channel or host leaves everything as it was.
     */
    public final void updateProgramInfo(Channel channelItem) {
        if (channelItem != null && playerActivity != null) {
            LiveChannel channel = channelItem.info;
            channelNumberText.setText(String.valueOf(channel.num));
            programNameText.setText(channel.name);

            if (channelItem.info.favourite) {
                favouriteButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_fill_favourite_24), "Favourite", null);
            } else {
                favouriteButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_outline_favourite_24), "Favourite", null);
            }

            if (channelItem.info.locked) {
                lockButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_lock_fill_24), "Lock", null);
            } else {
                lockButton.setIconAndTitle(playerActivity.getDrawable(R.drawable.ic_baseline_lock_open_24), "Lock", null);
            }

            // Glide shows no_epg_logo while the stream icon loads and when it fails to load.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.placeholder(R.drawable.no_epg_logo);
            options.error(R.drawable.no_epg_logo);
            Glide.with(playerActivity).load(channel.streamIcon).apply(options).into(programImage);

            if (channelItem.programs != null && channelItem.programs.size() > 0) {
                noEpgText.setVisibility(View.GONE);
                laterTitleText.setVisibility(View.VISIBLE);
                laterTimeText.setVisibility(View.VISIBLE);
                nowTimeText.setVisibility(View.VISIBLE);
                nowTitleText.setVisibility(View.VISIBLE);

                SimpleDateFormat timeFormat = CommonMethods.getTimeFormat(playerActivity);
                // Programmes are taken in list order, and counter counts those not yet ended. The
                // first becomes "now" and the second "later", then the method returns. Example:
                // programmes end at 10:00, 11:00 and 12:00 and server time is 10:30. The first is
                // skipped, the 11:00 one is now and the 12:00 one is later.
                int counter = 0;
                for (int i = 0; i < channelItem.programs.size(); i++) {
                    EPGProgramme currProgram = channelItem.programs.get(i);
                    // Server time from CommonMethods, not the device clock, decides which
                    // programmes have ended.
                    if (currProgram.stop > CommonMethods.getServerTimeMillis()) {
                        if (counter == 0) {
                            counter++;
                            nowTitleText.setText(currProgram.title);
                            nowTimeText.setText(String.format("%s - %s",
                                    timeFormat.format(currProgram.start), timeFormat.format(currProgram.stop)));
                            // The progress bar max is the program length and progress is time
                            // since its start. Example: a 3,600,000 ms program viewed 900,000 ms
                            // after its start shows 25%.
                            long liveDuration = currProgram.stop - currProgram.start;
                            long elapsedTime = CommonMethods.getServerTimeMillis() - currProgram.start;
                            progressBar.setMax((int) liveDuration);
                            progressBar.setProgress((int) elapsedTime);
                        } else if (counter == 1) {
                            laterTitleText.setText(currProgram.title);
                            laterTimeText.setText(String.format("%s - %s",
                                    timeFormat.format(currProgram.start), timeFormat.format(currProgram.stop)));
                            return;
                        }
                    }
                }
            } else {
                // With no programmes, a single message replaces all four lines. Its text depends
                // on AppConfig2.moviesMode.
                noEpgText.setText(getString(!AppConfig2.moviesMode ? R.string.no_epg : R.string.no_movies_msg));
                noEpgText.setVisibility(View.VISIBLE);
                laterTitleText.setVisibility(View.GONE);
                laterTimeText.setVisibility(View.GONE);
                nowTimeText.setVisibility(View.GONE);
                nowTitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens one layer deeper and returns whether it did. With side panel and menu both gone, it
     * opens the side panel. With the menu open and the panel gone, it closes the menu and opens
     * the panel only if the progress layout holds focus; otherwise it returns false. With the
     * panel open and a focused view, it opens the group grid, or returns false if the grid already
     * shows.
     */
    public final boolean showChannelGrid() {
        if (sidePanel.getVisibility() != View.GONE || menuLayout.getVisibility() != View.GONE) {
            if (sidePanel.getVisibility() != View.GONE || playerActivity.getCurrentFocus() == null ||
                    playerActivity.getCurrentFocus().getId() != R.id.layout_progress) {
                if (sidePanel.getVisibility() == View.VISIBLE && playerActivity.getCurrentFocus() != null && channelGrid.getVisibility() == View.GONE) {
                    List<LiveChannel> groupList = playerActivity.groupList;
                    if (groupList != null) {
                        // A new GroupAdapter is built on every open and marked with the activity's
                        // current group. GroupClickListener and GroupSelectedListener receive the
                        // same list.
                        GroupAdapter groupAdapter = new GroupAdapter(playerActivity, groupList, playerActivity.selectedGroupName,
                                new GroupClickListener(this, groupList));
                        // Large screens set the grid to one column; others get a plain vertical
                        // LinearLayoutManager. populateChannels makes the same choice for the
                        // channel list.
                        if (CommonMethods.isLargeScreen(playerActivity)) {
                            channelGrid.setNumColumns(1);
                        } else {
                            channelGrid.setLayoutManager(new LinearLayoutManager(playerActivity));
                        }
                        channelGrid.setLoop(false);
                        channelGrid.setAdapter(groupAdapter);
                        // -1 means the current group is not in the list, and the grid then keeps
                        // its default position.
                        int indexOfSelectedGroup = playerActivity.indexOfSelectedGroup();
                        if (indexOfSelectedGroup != -1) {
                            channelGrid.setSelectedPosition(indexOfSelectedGroup);
                        }
                        channelGrid.setOnChildViewHolderSelectedListener(new GroupSelectedListener(this, groupList));
                    }
                    // If groupList is null, the grid still opens with whatever adapter it held
                    // before.
                    logoImage.setVisibility(View.GONE);
                    channelGrid.setVisibility(View.VISIBLE);
                    channelGrid.requestFocus();
                    return true;
                }
                return false;
            }
            menuLayout.setVisibility(View.GONE);
        }
        overlayLayout.setVisibility(View.GONE);
        // Goes through loadChannel, which skips the fetch when the group is unchanged, before
        // revealing the panel and handing focus to the list.
        loadChannel(playerActivity.selectedGroupName);
        logoImage.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        sidePanel.setVisibility(View.VISIBLE);
        channelList.requestFocus();
        return true;
    }

    /**
     * Restarts the auto-hide on every click. Cases that break instead of returning end in
     * showMenu: the detail container, the info icon, and the back background when the side panel
     * is not visible.
     */
    @Override
    public void onClick(View view) {
        resetHideTimer();
        switch (view.getId()) {
            case R.id.detail_container:
            case R.id.icon_info:
                break;
            case R.id.button_aspect:
                // Each player action goes to the ExoPlayer wrapper when useExoPlayer is set,
                // otherwise to the VLC one.
                if (playerActivity.useExoPlayer) {
                    playerActivity.exoPlayer.changeAspectRatio();
                    return;
                }
                playerActivity.vlcPlayer.setVLCPlayerAspectRatio();
                return;
            case R.id.button_audio:
                hideMenu();
                if (playerActivity.useExoPlayer) {
                    playerActivity.exoPlayer.showTrackSelection("audio");
                    return;
                }
                playerActivity.vlcPlayer.getTrackInfo("audio");
                return;
            case R.id.button_channels:
                hideMenu();
                // The "key_list_type" preference chooses between fragment 2 and the side panel.
                // The menu is closed first, so showChannelGrid opens the panel when it is hidden.
                if (AppContainer.getInstance().getSettings().preferences.getString("key_list_type", "Normal").equals("Classic")) {
                    playerActivity.showFragment(2);
                    return;
                }
                showChannelGrid();
                return;
            case R.id.button_epg:
                hideMenu();
                playerActivity.showFragment(3);
                return;
            case R.id.button_favourite: {
                // Nothing happens without a selected channel. The channel's current favourite flag
                // picks FavouriteTask "remove" or "add".
                if (playerActivity.selectedChannel == null) return;
                LiveChannel channel = playerActivity.selectedChannel.info;
                if (channel.favourite) {
                    new FavouriteTask(this, "remove", channel).execute();
                    return;
                }
                new FavouriteTask(this, "add", channel).execute();
                return;
            }
            case R.id.button_history:
                hideMenu();
                playerActivity.showFragment(4);
                return;
            case R.id.button_lock: {
                if (playerActivity.selectedChannel == null) return;
                LiveChannel channel = playerActivity.selectedChannel.info;
                // Both locking and unlocking go through the PIN check in changeParentalLock, with
                // the action chosen by the current locked flag.
                changeParentalLock(channel.locked ? "remove_parental_control" : "add_parental_control", channel);
                return;
            }
            case R.id.button_preview:
                hideMenu();
                playerActivity.showFragment(2);
                return;
            case R.id.button_search:
                hideMenu();
                playerActivity.showFragment(5);
                return;
            case R.id.button_subtitle:
                hideMenu();
                if (playerActivity.useExoPlayer) {
                    playerActivity.exoPlayer.showTrackSelection("subtitle");
                    return;
                }
                playerActivity.vlcPlayer.getTrackInfo("subtitle");
                return;
            case R.id.icon_close:
                // Closing menu and dim first makes showChannelGrid open the side panel, or the
                // group grid if the panel is already showing.
                menuLayout.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                showChannelGrid();
                return;
            case R.id.unified_mainmenu:
                hideMenu();
                playerActivity.showFragment(6);
                return;
            case R.id.unified_multiscreen: {
                Intent intent = new Intent(playerActivity, MultiScreenActivity.class);
                // Passes the portal under the same key onCreate reads back.
                intent.putExtra("portalInfoModel", portalInfo);
                startActivity(intent);
                return;
            }
            case R.id.back_background:
                if (sidePanel.getVisibility() == View.VISIBLE) {
                    goBack();
                    return;
                }
                break;
            case R.id.title_text:
                // The title toggles the group grid: goBack closes it when shown, otherwise
                // showChannelGrid opens the next layer.
                if (channelGrid.getVisibility() == View.VISIBLE) {
                    goBack();
                    return;
                }
                showChannelGrid();
                return;
            default:
                return;
        }
        showMenu();
    }

    /**
     * Opens menu and dim only when neither the side panel nor the menu is showing, so the menu
     * never stacks over the panel. Returns whether it opened.
     */
    public final boolean showMenu() {
        if (sidePanel.getVisibility() == View.GONE && menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.VISIBLE);
            overlayLayout.setVisibility(View.VISIBLE);
            focusMenuIfIdle();
            return true;
        }

        return false;
    }

    /**
     * Focuses the main menu button only if nothing inside the visible menu already has focus, so
     * an item the user is on keeps it.
     */
    public final void focusMenuIfIdle() {
        if (menuLayout.getVisibility() == View.VISIBLE && menuLayout.getFocusedChild() == null) {
            mainMenuButton.requestFocus();
        }
    }

    /**
     * Hides menu and dim together. Returns true if either was visible and false if both were
     * already hidden.
     */
    public final boolean hideMenu() {
        boolean result = false;
        if (menuLayout.getVisibility() == View.VISIBLE || overlayLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * Closes in two steps. With the group grid focused, it only moves focus back to the list and
     * the grid stays showing. With the list focused, it hides grid, panel and info together.
     * Returns false when focus is elsewhere.
     */
    public final boolean hideChannelList() {
        if (channelGrid.getVisibility() == View.VISIBLE && channelGrid.getFocusedChild() != null) {
            channelList.requestFocus();
            return true;
        }
        if (channelList.getFocusedChild() != null) {
            channelGrid.setVisibility(View.GONE);
            sidePanel.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Closes the topmost layer and returns whether anything happened. The unified flavor delegates
     * to hideChannelList. Otherwise the order is group grid, then side panel, then fragment 7 when
     * nothing is open.
     */
    public final boolean goBack() {
        if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.UNIFIED_FLAVOR)) {
            return hideChannelList();
        }
        // Hiding the grid brings back the logo that showChannelGrid hid when it opened the grid.
        if (channelGrid.getVisibility() == View.VISIBLE) {
            channelGrid.setVisibility(View.GONE);
            logoImage.setVisibility(View.VISIBLE);
            channelList.requestFocus();
            return true;
        }
        if (sidePanel.getVisibility() == View.VISIBLE) {
            sidePanel.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
            return true;
        }
        // With panel and menu both gone there is nothing left to close here, so control moves to
        // fragment 7.
        if (sidePanel.getVisibility() == View.GONE && menuLayout.getVisibility() == View.GONE) {
            menuLayout.setVisibility(View.GONE);
            overlayLayout.setVisibility(View.GONE);
            playerActivity.showFragment(7);
            return true;
        }
        // Reached when the panel is not visible and the panel or menu is not gone. If the panel is
        // gone, only focus on the progress layout leads to fragment 7; otherwise the result is
        // false.
        if (sidePanel.getVisibility() == View.GONE) {
            View currentFocus = playerActivity.getCurrentFocus();
            if (currentFocus.getId() == R.id.layout_progress) {
                menuLayout.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                playerActivity.showFragment(7);
                return true;
            }
        }
        return false;
    }

    /**
     * Consumed whenever side panel and menu are both gone, even when arrowKeysEnabled is off and
     * nothing happens. With arrow keys on, zapping mode steps to the previous channel and
     * otherwise fragment 3 opens.
     */
    public final boolean handleDpadDown() {
        if (sidePanel.getVisibility() == View.GONE && menuLayout.getVisibility() == View.GONE) {
            if (AppConfig2.arrowKeysEnabled) {
                if (AppContainer.getInstance().getSettings().isChannelZappingMode()) {
                    previousChannel();
                } else {
                    playerActivity.showFragment(3);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors handleDpadDown with the opposite step; null layouts count as not consumed.
     */
    public final boolean handleDpadUp() {
        if (sidePanel == null || sidePanel.getVisibility() != View.GONE || menuLayout == null || menuLayout.getVisibility() != View.GONE) {
            return false;
        }

        if (AppConfig2.arrowKeysEnabled) {
            if (AppContainer.getInstance().getSettings().isChannelZappingMode()) {
                nextChannel();
            } else {
                // Up opens fragment 2 where down opens fragment 3.
                playerActivity.showFragment(2);
            }
        }
        return true;
    }

    /**
     * Rebuilds the channel list for a group. A null or empty list hides the list and shows the
     * empty text instead. The adapter gets the activity's selected channel as it is at build time.
     */
    public final void populateChannels(final List<Channel> channels, final String selectedGroupName) {
        // A one-element array lets the anonymous selection listener replace the remembered row
        // view, which a captured local variable could not.
        final View[] lastSelectedChannelView = {null};

        if (channels != null && channels.size() > 0) {
            this.channelList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            channelAdapter = new ChannelAdapter(playerActivity, channels, playerActivity.selectedChannel, false,
                    new ChannelAdapter.OnChannelActionListener() {
                        @Override
                        public void onChannelClick(RecyclerView.ViewHolder holder, LiveChannel channel, int position) {
                            resetHideTimer();

                            // Clicking the channel that is already selected (same streamId) closes
                            // a layer instead of reselecting it.
                            if (playerActivity.selectedChannel != null && playerActivity.selectedChannel.info.streamId.equals(channel.streamId)) {
                                goBack();
                            } else {
                                String groupName = channel.categoryName;
                                // Inside the Favourites group, the selection keeps "Favourites" as
                                // its group name instead of the channel's category. The settings
                                // flag records which of the two cases applied.
                                if (selectedGroupName.equalsIgnoreCase("Favourites")) {
                                    groupName = "Favourites";
                                    AppContainer.getInstance().getSettings().setFavouritesGroupSelected(true);
                                } else {
                                    AppContainer.getInstance().getSettings().setFavouritesGroupSelected(false);
                                }
                                // Uses channels.get(position), so the full Channel with its
                                // programmes reaches both the activity and the info area.
                                playerActivity.selectChannel(channels.get(position), groupName);
                                updateProgramInfo(channels.get(position));
                            }
                        }

                        @Override
                        public void onChannelLongClick(RecyclerView.ViewHolder holder, LiveChannel channel, int position) {
                            playerActivity.showChannelPopup(holder.itemView, channel, position, channelAdapter);
                        }
                    });

            channelList.setLoop(false);
            if (CommonMethods.isLargeScreen(playerActivity)) {
                channelList.setNumColumns(1);
            } else {
                channelList.setLayoutManager(new LinearLayoutManager(playerActivity));
            }
            channelList.setAdapter(channelAdapter);
            channelList.setOnChildSelectedListener(new OnChildSelectedListener() {
                @Override
                public void onChildSelected(ViewGroup parent, View view, int position, long id) {

                }
            });
            // -1 means the selected channel is not in this group, and the list then keeps its
            // default position.
            int indexOfSelectedChannel = playerActivity.indexOfSelectedChannel(channels);
            if (indexOfSelectedChannel != -1) {
                channelList.setSelectedPosition(indexOfSelectedChannel);
            }
            // In the unified flavor the list takes focus unless the group grid holds it.
            if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.UNIFIED_FLAVOR)) {
                if (!channelGrid.hasFocus()) {
                    channelList.requestFocus();
                }
            }
            // The previously marked row view is unselected before the newly selected holder's view
            // is marked, so at most one remembered row carries the selected state.
            channelList.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                @Override
                public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                    if (lastSelectedChannelView[DEFAULT_FLAG] != null) {
                        lastSelectedChannelView[DEFAULT_FLAG].setSelected(false);
                    }
                    ChannelAdapter.ChannelViewHolder viewHolder = (ChannelAdapter.ChannelViewHolder) child;
                    lastSelectedChannelView[DEFAULT_FLAG] = viewHolder.view;
                    lastSelectedChannelView[DEFAULT_FLAG].setSelected(true);
                }
            });
        } else {
            this.channelList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a granted permission, records the selected channel. The file name is the channel name
     * plus ".mp4", so a channel named "News" gives "News.mp4". The URL comes from portalInfo, the
     * "live" type, the stream id and the configured stream format. The new helper is also stored
     * in PermissionHelper.instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        (PermissionHelper.instance = new PermissionHelper(playerActivity)).handle(requestCode, grantResults, new PermissionHelper.GrantedCallback() {
            @Override
            public void onGranted() {
                String outputPath = playerActivity.selectedChannel.info.name + ".mp4";
                String url = CommonMethods.buildStreamUrl(portalInfo, "live",
                        playerActivity.selectedChannel.info.streamId, AppContainer.getInstance().getSettings().getStreamFormat());
                DialogHelper.startRecording(playerActivity, outputPath, url);
            }
        });
    }

    /**
     * Zapping works only while the side panel is gone. True means a step was started; the switch
     * itself happens later, asynchronously, in stepChannel.
     */
    public final boolean previousChannel() {
        boolean result = false;
        if (sidePanel.getVisibility() == View.GONE) {
            stepChannel(playerActivity.selectedGroupName, AppConfig.DIRECTION_PREVIOUS);
            result = true;
        }
        return result;
    }

    public final boolean nextChannel() {
        boolean result = false;
        if (sidePanel.getVisibility() == View.GONE) {
            stepChannel(playerActivity.selectedGroupName, AppConfig.DIRECTION_NEXT);
            result = true;
        }
        return result;
    }

    /**
     * Steps to a neighbouring channel number within a group. Numbers are collected in the
     * background and the target is chosen on the main thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public final void stepChannel(final String groupName, final String dir) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        loadTask = new AsyncTask<Void, Void, Void>() {
            private List<Channel> channels;
            private ArrayList<Long> channelNumberArrayList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // With no portalInfo the list stays empty and onPostExecute does nothing.
                if (portalInfo != null) {
                    if (ChannelCache.groups != null && ChannelCache.groups.size() > 0) {
                        // Same source rule as loadChannel: ChannelCache when its groups are
                        // loaded, otherwise the database for this portal id and group.
                        channels = CommonMethods.getChannelsByCategory(groupName);
                    } else {
                        DatabaseRepository repository = DatabaseRepository.getInstance(playerActivity);
                        channels = repository.getChannels(portalInfo.id, groupName);
                    }
                    if (channels != null) {
                        for (int i = 0; i < channels.size(); i++) {
                            // Only the numbers are kept; switchChannel later works from the chosen
                            // number alone.
                            channelNumberArrayList.add(channels.get(i).info.num);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // An empty or missing group leaves the current channel unchanged.
                if (channelNumberArrayList.isEmpty()) return;
                // The current number is read from the activity's selection when the task finishes,
                // not when it started.
                long channelNumber = playerActivity.selectedChannel.info.num;
                // Sorting lets get(0) and the last element act as the lowest and highest numbers,
                // and lets indexOf find neighbours.
                Collections.sort(channelNumberArrayList);

                //noinspection ConstantConditions
                if (dir.equalsIgnoreCase(AppConfig.DIRECTION_NEXT)) {
                    // Next takes current+1 if present. If current+1 is at or beyond the highest
                    // number, it requests current+1 anyway. Otherwise it takes the number after
                    // the current one in sorted order. With [1, 2, 5, 9]: from 2 it picks 5, and
                    // from 9 it requests 10.
                    if (channelNumberArrayList.contains(channelNumber + 1)) {
                        switchChannel(LiveChannelsFragment.this, channelNumber + 1);
                    } else if ((channelNumber + 1) >= channelNumberArrayList.get(channelNumberArrayList.size() - 1)) {
                        switchChannel(LiveChannelsFragment.this, channelNumber + 1);
                    } else {
                        int position = channelNumberArrayList.indexOf(channelNumber);
                        switchChannel(LiveChannelsFragment.this, channelNumberArrayList.get(position + 1));
                    }
                } else if (dir.equals(AppConfig.DIRECTION_PREVIOUS)) {
                    // Previous mirrors next. It takes current−1 if present, requests current−1
                    // when that is at or below the lowest number, and otherwise takes the number
                    // before the current one. With [1, 2, 5, 9]: from 5 it picks 2, and from 1 it
                    // requests 0.
                    if (channelNumberArrayList.contains(channelNumber - 1)) {
                        switchChannel(LiveChannelsFragment.this, channelNumber - 1);
                    } else if ((channelNumber - 1) <= channelNumberArrayList.get(0)) {
                        switchChannel(LiveChannelsFragment.this, channelNumber - 1);
                    } else {
                        // If the current number is absent, position - 1 picks the last entry.
                        int position = channelNumberArrayList.indexOf(channelNumber);
                        if (position < 0) position = channelNumberArrayList.size();
                        switchChannel(LiveChannelsFragment.this, channelNumberArrayList.get(position - 1));
                    }
                }
            }
        }.execute();
    }

    /**
     * Applies the lock change only after the PIN is confirmed. With no PIN stored, it shows a
     * message and does nothing else.
     */
    public final void changeParentalLock(final String funcId, final LiveChannel channel) {
        if (AppContainer.getInstance().getSettings().getParentalPin() != null) {
            hideMenu();
            ParentalLockDialog.show(playerActivity, new PinDialogListener() {
                @Override
                public void onPinEntered(Dialog dialog, String enteredPin) {
                    // The stored PIN is compared in its String.valueOf form, so the entered text
                    // must match that string exactly.
                    String storedPin = String.valueOf(AppContainer.getInstance().getSettings().getParentalPin());
                    if (enteredPin != null && storedPin.equals(enteredPin)) {
                        // funcId passes straight through: onClick sends "add_parental_control" or
                        // "remove_parental_control".
                        new ParentalControlTask(LiveChannelsFragment.this, funcId, channel).execute();
                    } else {
                        Toast.makeText(playerActivity, "Incorrect PIN", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(playerActivity, playerActivity.getString(R.string.msg_no_pin_enabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches to the channel with this number; stepChannel passes numbers from its list.
     */
    public static void switchChannel(LiveChannelsFragment fragment, long number) {
        // Each call starts its own SwitchChannelTask, which is not kept in loadTask, so
        // stepChannel's cancel does not reach a switch already started.
        new SwitchChannelTask(fragment, number).execute();
    }
}
