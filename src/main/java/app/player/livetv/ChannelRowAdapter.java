/*
 * Array adapter of Channel rows for the list panels, plus static helpers they share. load reads a
 * group's channels, programmeAt finds a guide entry by time, and describe turns one entry into a
 * line of text. Each row's programme is looked up when the row is drawn, so a redraw shows the
 * programme on now.
 */
package app.player.livetv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fof.android.vlcplayer.R;
import com.evrevan.player.rebrands.commonClasses.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One row per channel (number and name, then the programme on now), shared by the list panels.
 */
public class ChannelRowAdapter extends ArrayAdapter<Channel> {

    public ChannelRowAdapter(Context context) {
        // Starts with its own empty list; the panels fill it through clear and addAll.
        super(context, R.layout.panel_channel_row, R.id.row_title, new ArrayList<Channel>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row and sets row_title from the item's toString;
        // both texts are overwritten below.
        View view = super.getView(position, convertView, parent);
        Channel channel = getItem(position);
        ((TextView) view.findViewById(R.id.row_title)).setText(channel.info.num + "  " + channel.info.name);
        EPGProgramme now = programmeAt(channel, CommonMethods.getServerTimeMillis(), 0);
        ((TextView) view.findViewById(R.id.row_programme)).setText(now == null ? "" : now.title);
        return view;
    }

    /**
     * The programme on at the given time, or the one that many places after it (1 = next); null
     * when the guide has none.
     */
    public static EPGProgramme programmeAt(Channel channel, long time, int after) {
        if (channel == null || channel.programs == null) {
            return null;
        }
        for (int i = 0; i < channel.programs.size(); i++) {
            EPGProgramme programme = channel.programs.get(i);
            // Start is inclusive and stop exclusive, so at a boundary the following programme
            // counts as on. With programmes at 10–11, 11–12 and 12–13, time 10:30 with after 1
            // gives the 11–12 one. With after 3 it gives null, since index 3 is past the end.
            if (programme.start <= time && time < programme.stop) {
                // The offset counts list places, so 1 means the next programme only because
                // EpgDaoImpl returns programmes in start order.
                return i + after < channel.programs.size() ? channel.programs.get(i + after) : null;
            }
        }
        return null;
    }

    /**
     * The programme's times and title, or the no-programme text for none.
     */
    public static String describe(Context context, EPGProgramme programme) {
        if (programme == null) {
            return context.getString(R.string.panel_no_programme);
        }
        SimpleDateFormat format = CommonMethods.getTimeFormat(context);
        return format.format(programme.start) + " - " + format.format(programme.stop) + "  " + programme.title;
    }

    /**
     * The channels of a group of the portal ("All" when no group is chosen yet).
     */
    public static List<Channel> load(Context context, PortalInfo portalInfo, String group) {
        List<Channel> channels = portalInfo == null ? null : DatabaseRepository.getInstance(context)
                .getChannels(portalInfo.id, group == null ? "All" : group);
        // A missing portal and a null result both give an empty, modifiable list, so callers never
        // get null.
        return channels == null ? new ArrayList<Channel>() : channels;
    }
}
