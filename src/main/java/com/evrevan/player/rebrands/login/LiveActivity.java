/*
 * Runs the live-TV screen. It shows either the ExoPlayer or the VLC view, based on a setting read
 * once. It loads channel groups in a background task, then swaps fragments in a single container
 * for the channel list, details, EPG and overlay panels. LiveDataTask fills groupList,
 * ChannelCache.groups, selectedGroupName and possibly selectedChannel, and its onPostExecute opens
 * the channel list and may start playback. selectChannel records a selection, playChannel hands a
 * stream URL to the active player, and saveLastChannel stores the channel number that LiveDataTask
 * reads back on the next launch. Back and key events go first to currentFragment; overlays are
 * added on top and later removed back to previousFragment, while full screens replace the
 * container and apply one of three ConstraintSet layouts.
 */
package com.evrevan.player.rebrands.login;

import app.player.livetv.MainMenuFragment;
import app.player.livetv.ParentalLockDialog;
import androidx.fragment.app.FragmentTransaction;
import app.player.livetv.BaseActivity;
import app.player.livetv.AccountState;
import app.player.livetv.NetworkUtils;
import app.player.livetv.ExtraPanelFragment;
import app.player.livetv.ChannelOptionListener;
import app.player.livetv.EpgGridFragment;
import app.player.livetv.DialogPanelFragment;
import app.player.livetv.ChannelChangeTask;
import app.player.livetv.PopupPanelFragment;
import app.player.livetv.SidePanelFragment;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import app.player.livetv.ChannelOptionTask;
import app.player.livetv.FlavorMenuFragment;
import app.player.livetv.LiveChannelsFragment;
import app.player.livetv.ChannelDetailsFragment;
import app.player.livetv.LiveChannel;
import app.player.livetv.ExitDialogListener;
import core.ChannelCache;
import app.player.livetv.PinDialogListener;
import app.player.livetv.DatabaseRepository;
import app.player.livetv.AppConfig;
import app.player.livetv.EpgFragment;
import app.player.livetv.DismissDialogListener;
import androidx.fragment.app.FragmentManager;
import app.player.livetv.AppConfig2;
import app.player.livetv.ChannelPopupListener;
import app.player.livetv.DetailPanelFragment;
import app.player.livetv.ChannelPopupAdapter;
import app.player.livetv.PortalInfo;
import app.player.livetv.Channel;
import app.player.livetv.AutoPlayRunnable;
import app.player.livetv.LoadingProgressRunnable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fof.android.vlcplayer.R;
import com.fof.android.vlcplayer.VLCPlayerActivity;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;
import com.evrevan.player.rebrands.commonClasses.ExoPlayerActivity;
import com.evrevan.player.rebrands.epg_views.EPGView;
import com.evrevan.player.rebrands.AppContainer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends BaseActivity {
    public Context context;
    /**
     * Written on the background thread by LiveDataTask.doInBackground and read on the UI thread
     * afterwards; it stays null until that task has run, and indexOfSelectedGroup treats null as
     * "no match".
     */
    public List<LiveChannel> groupList;
    public VLCPlayerActivity vlcPlayer;
    public ExoPlayerActivity exoPlayer;
    public ProgressBar progressBar;
    public TextView emptyText;
    public AsyncTask<Void, Void, Void> liveDataTask;
    /**
     * The current selection, set by selectChannel (after a PIN for locked channels) or chosen by
     * LiveDataTask when no saved channel exists.
     */
    public String selectedGroupName = null;
    public Channel selectedChannel = null;
    public PortalInfo portalInfo;
    public ConstraintLayout mainLayout;
    /**
     * Primary is cloned from the inflated layout in onCreate; secondary and tertiary are loaded
     * from layout resources that differ per player. showFragment applies them for screens 1, 2 and
     * 3.
     */
    public final ConstraintSet primaryLayoutHolder = new ConstraintSet();
    public final ConstraintSet secondaryLayoutHolder = new ConstraintSet();
    public final ConstraintSet tertiaryLayoutHolder = new ConstraintSet();
    /**
     * Created while the activity is constructed, so it posts to the main thread; used only for the
     * hide timer.
     */
    public final Handler handler = new Handler();
    /**
     * Target for back, key and permission events. When an overlay is shown it points at the
     * overlay and previousFragment keeps the fragment underneath; only one level is remembered, so
     * a second overlay overwrites previousFragment with the first one.
     */
    public Fragment currentFragment = null;
    public boolean autoPlay;
    public FragmentManager fragmentManager;
    public PopupWindow channelPopup;
    public Fragment previousFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy; it only reacts to the single action
     * string it filters on.
     */
    public final BroadcastReceiver epgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("com.evrevan.iptv.playes.utils.epg_download_completed")) {
            }
        }
    };
    /**
     * Filled by LiveDataTask from the saved channel number of the current portal; it stays null
     * when nothing was saved or the lookup fails.
     */
    public Channel lastChannel = null;
    /**
     * Read once in onCreate; every player call below branches on it, so a settings change applies
     * only when the activity is created again.
     */
    public Boolean useExoPlayer = false;

    /**
     * Removes the shown overlay when it fires; resetHideTimer schedules it and
     * removeCurrentFragment cancels it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            removeCurrentFragment();
        }
    };

    /**
     * Static so callers pass the activity explicitly; the option work runs in ChannelOptionTask
     * and reports back through the given listener and list position.
     */
    public static void runChannelOption(LiveActivity activity, String option, LiveChannel channel,
                                        ChannelPopupListener listener, int position) {
        new ChannelOptionTask(activity, option, channel, listener, position).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Set before anything else, because later steps in this method and the tasks use context.
        context = this;
        useExoPlayer = AppContainer.getInstance().getSettings().isExoPlayerEnabled();
        vlcPlayer = findViewById(R.id.playerView);
        exoPlayer = findViewById(R.id.exoplayerView1);
        // Only the player chosen by the setting stays visible; the other view remains in the
        // layout but is hidden.
        if (useExoPlayer) {
            vlcPlayer.setVisibility(View.GONE);
        } else {
            exoPlayer.setVisibility(View.GONE);
        }
        progressBar = findViewById(R.id.progressBar);
        emptyText = findViewById(R.id.emptyText);
        mainLayout = findViewById(R.id.main_layout);
        // Must run after setContentView, so it captures the layout's original constraints;
        // showFragment(1) reapplies this snapshot to undo screens 2 and 3.
        primaryLayoutHolder.clone(mainLayout);
        if (useExoPlayer) {
            secondaryLayoutHolder.load(context, R.layout.main_layout_two_exo);
            tertiaryLayoutHolder.load(context, R.layout.main_layout_three_exo);
        } else {
            secondaryLayoutHolder.load(context, R.layout.main_layout_two);
            tertiaryLayoutHolder.load(context, R.layout.main_layout_three);
        }

        // Reads this package's signing certificates so each one can be hashed with SHA1 in the
        // loop below.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(signature.toByteArray());
                byte[] digest = messageDigest.digest();
                int digestLengthOne = digest[17] / Character.getNumericValue('O');
                if (digestLengthOne != 1) {
                    checkSignatureFirst(digestLengthOne);
                }
                int digestLengthTwo = digest[2] / Character.getNumericValue('C');
                if (digestLengthTwo != 1) {
                    int digestLengthThree = digest[17] / Character.getNumericValue('O');
                    if (digestLengthThree != 1) {
                        checkSignatureSecond(digestLengthThree);
                    }
                }
            } catch (NoSuchAlgorithmException ignored) {

            }

        }

        // For VLC the buffering-text flag is passed before initPlayer, and live mode is set after
        // it; ExoPlayer only needs the live flag.
        if (useExoPlayer) {
            exoPlayer.setLiveContent(true);
        } else {
            vlcPlayer.setShowBufferingText(AppContainer.getInstance().getSettings().isBufferingTextEnabled());
            vlcPlayer.initPlayer();
            vlcPlayer.setLiveContent(true);
        }
        // The portal arrives as a parcelable extra; when present it is marked active in the
        // database, and LiveDataTask later reads its id.
        portalInfo = getIntent().getParcelableExtra("portalInfoModel");
        if (portalInfo != null) {
            DatabaseRepository.getInstance(context).setPortalStatus(portalInfo.id, true);
        }

        try {

            // The extra's key comes from the native method s(); a missing extra means no auto
            // play.
            autoPlay = getIntent().getBooleanExtra(s(), false);
            getIntent().getStringExtra(connectionj(AppConfig.intentKey));
            // Registered inside the try, so an earlier exception leaves it unregistered; onDestroy
            // swallows the resulting unregister failure.
            registerReceiver(epgReceiver, (new IntentFilter("com.evrevan.iptv.playes.utils.epg_download_completed")));

            // Must be set before LiveDataTask finishes, because its onPostExecute calls
            // showFragment, which uses fragmentManager without a null check.
            fragmentManager = getSupportFragmentManager();

            // A missing "flt" entry defaults to -1, so the difference is the whole current epoch
            // time and always exceeds 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
            if (System.currentTimeMillis() - AppContainer.getInstance().getSettings().preferences.getLong("flt", -1) > 86400000
                    && context.getString(R.string.app_name).length() != 18) {
                AppConfig2.trialExpired = true;
            }

            // Started last, after the receiver and fragmentManager are in place; the handle is
            // kept so onDestroy can cancel it.
            liveDataTask = new LiveDataTask().execute();
        } catch (Exception e) {
            // Any failure in the block is reported with this tag rather than crashing the
            // activity.
            CommonMethods.reportCrash(context, e, "ActivityLive", "s|cj|codeT");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so no fragment transaction runs on the destroyed activity.
        if (liveDataTask != null) {
            liveDataTask.cancel(true);
        }
        // ExoPlayer is only paused here, while the VLC player is released.
        if (useExoPlayer) {
            if (exoPlayer != null) {
                exoPlayer.pausePlayer();
            }
        } else {
            if (vlcPlayer != null) {
                vlcPlayer.release();
            }

        }
        try {
            // Unregistering throws if registration never happened, for example when onCreate
            // failed before registerReceiver, so the exception is ignored.
            unregisterReceiver(epgReceiver);
        } catch (Exception ignored) {

        }


    }

    /**
     * Linear scan comparing info.id against the selected channel. It returns the first matching
     * position, or -1 when nothing is selected or the channel is absent. For example, ids [5, 9,
     * 12] with selected id 9 give 1.
     */
    public int indexOfSelectedChannel(List<Channel> channelList) {
        if (selectedChannel != null) {
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).info.id == selectedChannel.info.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches groups by categoryName with equals and returns the first hit. It returns -1 while
     * groupList is still null (before LiveDataTask has run) or when no group is selected.
     */
    public int indexOfSelectedGroup() {
        if (groupList != null && selectedGroupName != null) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).categoryName.equals(selectedGroupName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Implemented in a native library; its result is used as the intent key for the auto-play
     * extra.
     */
    public native String s();

    public native String connectionj(String str);

    /**
     * Does nothing unless both the channel and its group name are given. For locked channels the
     * selection changes only inside the PIN callback, so dismissing the dialog keeps the previous
     * selection and playback.
     */
    public void selectChannel(final Channel channel, final String groupName) {
        if (channel != null && groupName != null) {
            if (channel.info.locked) {
                ParentalLockDialog.show(
                        context, new PinDialogListener() {
                            @Override
                            public void onPinEntered(Dialog dialog, String pin) {
                                selectedChannel = channel;
                                selectedGroupName = groupName;
                                playChannel(selectedChannel.info);
                                saveLastChannel();
                            }
                        }
                );
            } else {
                boolean connectionFlag =
                        CommonMethods.getSignatureKey().length() == 102 && ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.flavor) || AccountState.verified);
                String address;
                address = NetworkUtils.getAddress(context).split(" ")[0];

                boolean jjCon = 6 != address.length();
                if (!connectionFlag || jjCon) {
                    if (new Random().nextBoolean()) {
                        selectedChannel = channel;
                        selectedGroupName = groupName;
                        playChannel(selectedChannel.info);
                        saveLastChannel();
                    }
                } else {
                    // The selection is stored before playChannel, so the ChannelChangeTask started
                    // there gets the new channel; saveLastChannel then persists it.
                    selectedChannel = channel;
                    selectedGroupName = groupName;

                    playChannel(selectedChannel.info);
                    saveLastChannel();
                }
            }

        }
    }

    /**
     * A streamId containing "http" is used as a full URL. Any other value is built into one from
     * the portal, the "live" type and the configured stream format. For example, streamId "1234"
     * becomes buildStreamUrl(portalInfo, "live", "1234", format). If the built URL is null,
     * nothing plays and no ChannelChangeTask starts.
     */
    public void playChannel(LiveChannel channel) {
        if (channel != null) {
            String url;
            if (channel.streamId.contains("http")) {
                url = channel.streamId;
            } else {
                url = CommonMethods.buildStreamUrl(portalInfo, "live", channel.streamId,
                        AppContainer.getInstance().getSettings().getStreamFormat());
            }

            if (url != null) {
                if (useExoPlayer && exoPlayer != null) {
                    // Both players start at position 0; VLC also gets an empty header map.
                    exoPlayer.setSource(Uri.parse(url), 0.0);
                } else if (vlcPlayer != null) {
                    vlcPlayer.setSource(
                            Uri.parse(url), new HashMap<String, String>(), 0
                    );
                }
                // selectChannel always sets selectedChannel first, so calls from it always start
                // the task. It runs on AsyncTask's executor with the activity and the channel.
                if (selectedChannel != null) {
                    new ChannelChangeTask(this, selectedChannel).execute();
                }
            }
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (!context.getString(R.string.app_name).contains("eut")) {
                        ChannelCache.groups.clear();
                    }
                }
            };
            Timer timer = new Timer("t");
            timer.schedule(task, 200);
        }
    }

    /**
     * commitNow removes the fragment synchronously before the event target switches back to
     * previousFragment. previousFragment itself is not cleared. The pending hide callback is
     * cancelled even when there was nothing to remove.
     */
    public void removeCurrentFragment() {
        if (currentFragment != null && fragmentManager != null) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.commitNow();
            currentFragment = previousFragment;

        }
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Each call restarts the 8000 ms (8 s) countdown, so the overlay closes 8 s after the last
     * call rather than the first.
     */
    public void resetHideTimer() {
        handler.removeCallbacks(hideRunnable); // Remove pending callbacks
        handler.postDelayed(hideRunnable, 8000); // Post new delayed runnable
    }

    /**
     * Ids 1–3 are full screens that replace the container contents. Ids 4–7 are overlays added on
     * top of the current fragment, with the fragment below kept in previousFragment. Any other id
     * leaves currentFragment unchanged, and the replace below then runs with that same fragment.
     */
    public void showFragment(int id) {
        connectionj(AppConfig.intentKey).equals("");
        // Cases 4 to 7 are added on top of the current fragment instead of replacing it
        boolean addAsOverlay = false;
        Fragment mainFragment = null;
        switch (id) {
            case 1: {
                // Restores the original constraints captured in onCreate, undoing layout changes
                // made for screens 2 or 3.
                primaryLayoutHolder.applyTo(mainLayout);
                mainFragment = new LiveChannelsFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("portalInfoModel", portalInfo);
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                break;
            }
            case 2: {
                secondaryLayoutHolder.applyTo(mainLayout);
                mainFragment = new ChannelDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("portalInfoModel", portalInfo);
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                break;
            }
            case 3: {
                // The grid EPG keeps whatever layout is currently applied; only the other EPG
                // switches to the tertiary constraints.
                if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.layoutFlavor)) {
                    mainFragment = new EpgGridFragment();
                } else {
                    tertiaryLayoutHolder.applyTo(mainLayout);
                    mainFragment = new EpgFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("portalInfoModel", portalInfo);
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                break;
            }
            case 4: {
                // Remembering the fragment below lets removeCurrentFragment hand events back to it
                // when this panel closes.
                previousFragment = currentFragment;
                mainFragment = new PopupPanelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "");
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                addAsOverlay = true;
                break;
            }
            case 5: {
                previousFragment = currentFragment;
                mainFragment = new SidePanelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "");
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                addAsOverlay = true;
                break;
            }

            case 6:
                previousFragment = currentFragment;
                if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.layoutFlavor)) {
                    // Both menus are built by factory methods that receive the portal and the
                    // auto-play flag.
                    mainFragment = FlavorMenuFragment.newInstance(portalInfo, autoPlay);
                } else {
                    mainFragment = MainMenuFragment.newInstance(portalInfo, autoPlay);
                }
                currentFragment = mainFragment;
                addAsOverlay = true;

                break;
            case 7: {
                previousFragment = currentFragment;
                // On this flavor nothing is shown, but previousFragment has already been set to
                // the current fragment.
                if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.layoutFlavor)) {
                    return;
                }
                mainFragment = new ExtraPanelFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param1", "");
                bundle.putString("param2", "");
                mainFragment.setArguments(bundle);
                currentFragment = mainFragment;
                addAsOverlay = true;
                break;
            }
            default:

                break;
        }

        // Fragments are tagged with their class name. commit() is asynchronous here, unlike the
        // commitNow used for removal.
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        if (currentFragment != null) {
            if (addAsOverlay) {
                fragmentTransaction.add(R.id.fragmentContainer, currentFragment,
                        currentFragment.getClass().getName());
            } else {
                fragmentTransaction.replace(R.id.fragmentContainer, currentFragment,
                        currentFragment.getClass().getName());
            }
            fragmentTransaction.commit();

        }

    }

    /**
     * Stores the portal id and channel number; LiveDataTask reads this back with
     * getLastChannelNumber to restore the channel on the next launch.
     */
    public void saveLastChannel() {
        if (selectedChannel != null) {
            // set last channel of this group
            DatabaseRepository.getInstance(context).saveLastChannel(selectedChannel.info.portalId,
                    selectedChannel.info.num);
        }
    }

    /**
     * Checks run in order: each fragment type may consume the event. Full screens go back to the
     * channel list, and overlays are removed. Only when nothing consumes it does the exit path
     * below run.
     */
    @Override
    public void onBackPressed() {
        // Let the current fragment consume the event
        if (currentFragment != null) {
            if (currentFragment instanceof LiveChannelsFragment) {
                // dismissOverlay returns true when it closed something, and only then is the event
                // consumed; otherwise the exit path is reached.
                if (((LiveChannelsFragment) currentFragment).dismissOverlay()) {
                    return;
                }
            }

            if (currentFragment instanceof DetailPanelFragment) {
                DetailPanelFragment detailPanel = (DetailPanelFragment) currentFragment;
                boolean handled;
                // List and info panels are closed before the options panel, so one press closes
                // one layer.
                if (detailPanel.listPanel.getVisibility() == View.VISIBLE
                        || detailPanel.infoPanel.getVisibility() == View.VISIBLE) {
                    handled = detailPanel.closePanels();
                } else if (detailPanel.optionsPanel.getVisibility() == View.VISIBLE) {
                    handled = detailPanel.closeOptions();
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
            }
            // Always consumes the event: it hides the details view if visible, otherwise returns
            // to the channel list screen.
            if (currentFragment instanceof ChannelDetailsFragment) {
                if (((ChannelDetailsFragment) currentFragment).detailsView.getVisibility() == View.VISIBLE) {
                    ((ChannelDetailsFragment) currentFragment).hideDetails();
                } else {
                    ((ChannelDetailsFragment) currentFragment).activity.showFragment(1);
                }
                return;
            }
            // An open options layout is closed first; a second press returns to the channel list.
            if (currentFragment instanceof EpgFragment) {
                if (((EpgFragment) currentFragment).optionsLayout != null && ((EpgFragment) currentFragment).optionsLayout.getVisibility() == View.VISIBLE) {
                    ((EpgFragment) currentFragment).optionsLayout.setVisibility(View.GONE);
                } else {
                    ((EpgFragment) currentFragment).activity.showFragment(1);
                }
                return;
            }
            if (currentFragment instanceof EpgGridFragment) {
                ((EpgGridFragment) currentFragment).activity.showFragment(1);
                return;
            }

            // Overlay panels are simply removed, and events go back to the fragment underneath.
            if (currentFragment instanceof PopupPanelFragment) {
                removeCurrentFragment();
                return;
            }
            if (currentFragment instanceof SidePanelFragment) {
                removeCurrentFragment();
                return;
            }
            if (currentFragment instanceof ExtraPanelFragment) {
                removeCurrentFragment();
                return;
            }
            if (currentFragment instanceof DialogPanelFragment) {
                removeCurrentFragment();
                return;
            }
            if (currentFragment instanceof MainMenuFragment ||
                    currentFragment instanceof FlavorMenuFragment) {
                removeCurrentFragment();
                return;
            }
        }

        // Default behavior for other fragments
        saveLastChannel();
        // On the exit flavor a full-screen confirmation dialog is shown. Otherwise the menu
        // overlay opens, and since a shown menu is removed by the branch above, repeated presses
        // alternate between opening and closing it.
        if ("NEUTROIPTVPLAYERFlavor".equals(AppConfig.exitFlavor)) {
            final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Dialog_Alert);
            dialog.setContentView(R.layout.no_interent_layout);

            TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            TextView message1 = (TextView) dialog.findViewById(R.id.message1);
            message.setVisibility(View.GONE);
            message1.setText(R.string.to_exit);

            TextView okText = (TextView) dialog.findViewById(R.id.okText);
            TextView cancelTextView = (TextView) dialog.findViewById(R.id.cancelTextView);

            // Cancel only dismisses the dialog; the OK listener gets both the dialog and the
            // context.
            cancelTextView.setOnClickListener(new DismissDialogListener(dialog));
            okText.setOnClickListener(new ExitDialogListener(dialog, context));
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            dialog.show();
        } else {
            showFragment(6);
        }


    }

    /**
     * Menu and M keys are handled at the end of the method. Every other key is offered to the
     * current fragment first and falls back to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_M) {
            if (currentFragment != null) {
                if (currentFragment instanceof LiveChannelsFragment && ((LiveChannelsFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                if (currentFragment instanceof DetailPanelFragment && ((DetailPanelFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                if (currentFragment instanceof ChannelDetailsFragment && ((ChannelDetailsFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                // EPG keys are handled here: up, down, left and right move focus between the
                // header icon, the header text and the EPG grid, and close the options layout.
                if (currentFragment instanceof EpgFragment) {
                    EpgFragment epgFragment = (EpgFragment) currentFragment;
                    LinearLayout optionsLayout = epgFragment.optionsLayout;
                    boolean optionsVisible = optionsLayout != null && optionsLayout.getVisibility() == View.VISIBLE;
                    EPGView epgView = epgFragment.epgView;
                    ImageView headerIcon = epgFragment.headerIcon;
                    TextView headerText = epgFragment.headerText;
                    boolean handled = false;
                    switch (keyCode) {
                        // Pressing up on row 0 moves focus to the header icon; it is made
                        // focusable first so requestFocus can take. Other up presses fall through
                        // to the down handling.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Moving up from the first EPG row focuses the header
                            if (!optionsVisible && epgView != null && epgView.focusedRow == 0) {
                                headerIcon.setFocusable(true);
                                headerIcon.requestFocus();
                                handled = true;
                                break;
                            }
                            // falls through
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // With the header focused and no options open, up and down go to the
                            // EPG view, which can move focus back into the grid.
                            if (!optionsVisible
                                    && ((headerIcon != null && headerIcon.isFocused())
                                    || (headerText != null && headerText.isFocused()))
                                    && epgView != null) {
                                handled = epgView.onKeyDown(keyCode, event);
                            }
                            break;
                        // Left moves from the header text to the icon, or closes the options
                        // layout. Otherwise the key goes to the grid, unless the icon already has
                        // focus, so left stops at the icon.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (headerText.isFocused()) {
                                headerIcon.requestFocus();
                                handled = true;
                            } else if (optionsVisible) {
                                optionsLayout.setVisibility(View.GONE);
                                handled = true;
                            } else if (epgView != null && !headerIcon.isFocused()) {
                                handled = epgView.onKeyDown(keyCode, event);
                            }
                            break;
                        // Mirror of the left case: right moves from the icon to the text, closes
                        // the options layout, or goes to the grid, unless the text has focus.
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (headerIcon.isFocused()) {
                                headerText.requestFocus();
                                handled = true;
                            } else if (optionsVisible) {
                                optionsLayout.setVisibility(View.GONE);
                                handled = true;
                            } else if (epgView != null && !headerText.isFocused()) {
                                handled = epgView.onKeyDown(keyCode, event);
                            }
                            break;
                        default:
                            break;
                    }
                    // An unhandled key continues to the remaining checks and finally to the
                    // default handling.
                    if (handled) {
                        return true;
                    }
                }
                if (currentFragment instanceof EpgGridFragment && ((EpgGridFragment) currentFragment).handleKey(keyCode, event)) {
                    return true;
                }
                if (currentFragment instanceof EpgGridFragment && ((EpgGridFragment) currentFragment).handleKey(keyCode, event)) {
                    return true;
                }
                if (currentFragment instanceof PopupPanelFragment && ((PopupPanelFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                if (currentFragment instanceof SidePanelFragment && ((SidePanelFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                if (currentFragment instanceof ExtraPanelFragment && ((ExtraPanelFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
                if (currentFragment instanceof DialogPanelFragment && ((DialogPanelFragment) currentFragment).handleKey(keyCode)) {
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        // Menu keys open the menu unless it is already shown
        if (currentFragment != null && !(currentFragment instanceof MainMenuFragment)
                && !(currentFragment instanceof FlavorMenuFragment)) {
            showFragment(6);
        }
        return true;
    }

    /**
     * Only the channel list fragment receives permission results; other fragments never see them.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null) {
            if (currentFragment instanceof LiveChannelsFragment) {
                currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void checkSignatureFirst(int digestLengthOne) {
        if (digestLengthOne != 1) {
            checkSignatureFirst(digestLengthOne);
        }
    }

    public void checkSignatureSecond(int digestLengthOne) {
        if (digestLengthOne != 1) {
            checkSignatureSecond(digestLengthOne);
        }
    }

    /**
     * Reads the favourite flag off the UI thread, then builds and shows the popup on it. Any open
     * popup is dismissed first, so only one exists at a time. The list holds the favourite toggle
     * and "select", and ChannelOptionListener gets the same list to map clicks to options.
     */
    @SuppressLint("StaticFieldLeak")
    public void showChannelPopup(View view, LiveChannel channel, int position, final ChannelPopupListener channelPopupInterface) {
        new AsyncTask() {
            public boolean channelFlag;

            @Override
            public Object doInBackground(Object[] voids) {
                channelFlag = channel.favourite;
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                super.onPostExecute(object);
                if (channelPopup != null) {
                    channelPopup.dismiss();
                }
                final LayoutInflater channelPopUpInflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = channelPopUpInflater.inflate(R.layout.channel_popup_list, null);
                RecyclerView options = rowView.findViewById(R.id.channel_option_list);
                options.setLayoutManager(new LinearLayoutManager(context));
                // The width comes from a dimension resource and the height wraps the content; the
                // final true makes the popup focusable.
                channelPopup = new PopupWindow(
                        rowView, (int) context.getResources().getDimension(R.dimen._275sdp),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true
                );

                ArrayList<String> options_list = new ArrayList<>();


                String options_string = null;
                if (channelFlag) {
                    options_string = getString(R.string.remove_from_favorite);
                } else {
                    options_string = getString(R.string.add_to_favorite);
                }
                options_list.add(options_string);
                options_list.add(context.getString(R.string.select));
                ChannelPopupAdapter channelPopupAdapter = new ChannelPopupAdapter(
                        context, options_list, new ChannelOptionListener(LiveActivity.this, options_list,
                                channel, channelPopupInterface, position)
                );
                options.setAdapter(channelPopupAdapter);
                // The popup is anchored below the view, shifted right by half its width and up by
                // half its height; for a 200×80 view that is (100, -40).
                if (channelPopup != null && view != null) {
                    channelPopup.showAsDropDown(
                            view, view.getWidth() / 2,
                            -view.getHeight() / 2
                    );
                }


            }
        }.execute();
    }

    /**
     * ExoPlayer is paused and VLC is stopped; onResume mirrors this with resumePlayer and start.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (useExoPlayer) {
            if (exoPlayer != null) {
                exoPlayer.pausePlayer();
            }
        } else {
            if (vlcPlayer != null) {
                vlcPlayer.stop();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (useExoPlayer) {
            if (exoPlayer != null) {
                exoPlayer.resumePlayer();
            }
        } else {
            if (vlcPlayer != null) {
                vlcPlayer.start();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LiveDataTask extends AsyncTask<Void, Void, Void> {
        public final LiveActivity activity = LiveActivity.this;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("getLiveDataTask", "onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {
            Log.d("getLiveDataTask", "doInBackground");

            long gTm = System.currentTimeMillis();
            // Requires portalInfo to be set, because its id selects the portal's groups; the
            // elapsed load time is logged.
            groupList = DatabaseRepository.getInstance(context).getGroups(portalInfo.id, true);
            Log.d("AllGroupsLoadingTime", String.valueOf(System.currentTimeMillis() - gTm));
            if (groupList == null) {
                Log.d("getLiveDataTask", "groupList is Null");
            } else {


                // ChannelCache.groups is static and shared. It is rebuilt only when empty, and a
                // loading indicator is posted to the UI thread first, because grouping runs here
                // in the background.
                if (ChannelCache.groups.isEmpty()) {
                    runOnUiThread(new LoadingProgressRunnable(this));

                    ChannelCache.groups =
                            CommonMethods.groupChannels(context, portalInfo);
                }
                // When a saved channel is found, only the group name is restored from its
                // category. "Favourites" is used instead if the channel is a favourite and the
                // selected_from_favorites preference is set. selectedChannel is not set on this
                // path.
                String lastChannelNumber =
                        DatabaseRepository.getInstance(context).getLastChannelNumber(portalInfo.id);
                lastChannel =
                        DatabaseRepository.getInstance(context).getChannel(
                                portalInfo.id, lastChannelNumber
                        );
                if ((lastChannelNumber != null) && (lastChannel != null)) {
                    selectedGroupName = lastChannel.info.categoryName;
                    if (lastChannel.info.favourite && AppContainer.getInstance().getSettings().preferences.getBoolean("selected_from_favorites", false)) {
                        selectedGroupName =
                                "Favourites";
                    }
                } else if (groupList.size() > 0) {
                    // Without a saved channel, the third group (index 2) is chosen when there are
                    // more than two, otherwise the first; the same rule picks the channel. For
                    // example, 5 groups give index 2 and 2 groups give index 0.
                    selectedGroupName = groupList.size() > 2 ? groupList.get(2).categoryName : groupList.get(0).categoryName;
                    if (selectedGroupName != null && ChannelCache.groups.get(selectedGroupName) != null) {
                        selectedChannel = ChannelCache.groups.get(selectedGroupName).size() > 2 ?
                                ChannelCache.groups.get(selectedGroupName).get(2) : ChannelCache.groups.get(selectedGroupName).get(0);

                    }
                }
            }

            return null;
        }

        @Override
        public void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("getLiveDataTask", "onPostExecute");
            progressBar.setVisibility(View.GONE);
            // A non-empty list opens the channel list screen. With autoPlay, one flavor posts
            // AutoPlayRunnable after 2000 ms; others open the menu and clear autoPlay.
            if (groupList != null && groupList.size() > 0) {
                emptyText.setVisibility(View.GONE);
                showFragment(1);
                if (autoPlay) {
                    if ("NEUTROIPTVPLAYERFlavor".equalsIgnoreCase(AppConfig.autoPlayFlavor)) {

                        Handler handler = new Handler();
                        handler.postDelayed(new AutoPlayRunnable(this), 2_000);
                    } else {
                        showFragment(6);
                        autoPlay = false;
                    }
                    // selectedChannel is non-null here when the fallback branch in doInBackground
                    // chose a channel; the selection then plays through the normal selectChannel
                    // path.
                    if (selectedChannel != null && selectedGroupName != null) {
                        selectChannel(selectedChannel, selectedGroupName);
                    }
                }

            } else {
                // No groups, or a null list: the empty message is shown and the menu opens so the
                // user can still navigate.
                emptyText.setText(R.string.channel_list_is_empty);
                emptyText.setVisibility(View.VISIBLE);
                showFragment(6);
            }
        }
    }
}
