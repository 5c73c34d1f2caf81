/*
 * Shows the main menu entries, all handled by this fragment's onClick, which maps each entry id to
 * an activity fragment number or an action. Arguments go through withArguments, so subclasses such
 * as FlavorMenuFragment share the same Bundle keys and change only orientation(). The activity's
 * hide runnable is cancelled when the menu opens and on each click, and it is rescheduled only
 * when the menu is opened in auto-play mode.
 */
package app.player.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.login.FetchDataActivity;
import com.evrevan.player.rebrands.login.LiveActivity;

import core.ChannelCache;

/**
 * Fragment 6: the main menu over the player, leading to the channels, the guide, the history,
 * the search, a refresh of the portal's channels, and out. Opened by auto-play at start, it hides
 * itself after the activity's hide delay.
 */
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    public LiveActivity activity;
    public PortalInfo portalInfo;
    public boolean autoPlay;

    public static MainMenuFragment newInstance(PortalInfo portalInfo, boolean autoPlay) {
        return withArguments(new MainMenuFragment(), portalInfo, autoPlay);
    }

    /**
     * Generic, so a subclass's factory gets its own type back. The keys written here are the ones
     * onCreateView reads.
     */
    public static <T extends MainMenuFragment> T withArguments(T fragment, PortalInfo portalInfo, boolean autoPlay) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("portalInfoModel", portalInfo);
        bundle.putBoolean("autoPlay", autoPlay);
        fragment.setArguments(bundle);
        return fragment;
    }

    public int orientation() {
        return LinearLayout.VERTICAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LiveActivity) getActivity();
        portalInfo = getArguments().getParcelable("portalInfoModel");
        autoPlay = getArguments().getBoolean("autoPlay");
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_main_menu, container, false);
        LinearLayout entries = view.findViewById(R.id.menu_entries);
        // orientation() is a hook: VERTICAL here and HORIZONTAL in FlavorMenuFragment.
        entries.setOrientation(orientation());
        // Every child of menu_entries gets this listener, so a new entry needs only a case in
        // onClick.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).setOnClickListener(this);
        }
        // The first entry takes focus, so the layout needs at least one child.
        entries.getChildAt(0).requestFocus();
        // The pending hide is cancelled so that an opened menu stays up; only an auto-play start
        // lets the menu hide itself.
        activity.handler.removeCallbacks(activity.hideRunnable);
        if (autoPlay) {
            activity.resetHideTimer();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        activity.handler.removeCallbacks(activity.hideRunnable);
        switch (view.getId()) {
            case R.id.menu_channels:
                activity.showFragment(1);
                break;
            case R.id.menu_guide:
                activity.showFragment(3);
                break;
            case R.id.menu_history:
                activity.showFragment(4);
                break;
            case R.id.menu_search:
                activity.showFragment(5);
                break;
            case R.id.menu_refresh: {
                // Clears the in-memory groups cache before FetchDataActivity runs for the same
                // portal, and this activity finishes so it is not left behind.
                ChannelCache.groups.clear();
                Intent intent = new Intent(activity, FetchDataActivity.class);
                intent.putExtra("portalInfoModel", portalInfo);
                startActivity(intent);
                activity.finish();
                break;
            }
            case R.id.menu_exit:
                // The playing channel is saved before finishing, the only exit path here that does
                // so.
                activity.saveLastChannel();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
