/*
 * Custom LinearLayout that builds the guide rows itself from a list of channels and shows focus by
 * background colour rather than child focus. setChannels rebuilds every row and keeps
 * rowProgrammes parallel to the rows, so row r's programmes are rowProgrammes.get(r). moveTo and
 * the key handler track focus as row and column indexes into those lists, and choose reports the
 * focused pair to the listener.
 */
package com.evrevan.player.rebrands.epg_views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.livetv.Channel;
import app.player.livetv.EPGProgramme;

import com.fof.android.vlcplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide grid: one row per channel, its name then its programmes across a three-hour window
 * that starts half an hour before now, each as wide as its time in the window. Up and down move
 * the focused row, left and right the focused programme, centre chooses the row.
 */
public class EPGView extends LinearLayout {
    /**
     * Three hours in milliseconds; the window runs from half an hour before now to two and a half
     * hours after.
     */
    public static final long WINDOW = 3 * 60 * 60 * 1000L;
    public static final int ROW_COLOR = Color.parseColor("#CC1E2A38");
    public static final int FOCUS_COLOR = Color.parseColor("#FF2F80ED");

    public interface OnRowChosenListener {
        void onRowChosen(Channel channel, EPGProgramme programme);
    }

    public int focusedRow = 0;
    /**
     * Column counts programmes, not cells. The channel-name cell sits before them, so column c is
     * child c + 1 of the row.
     */
    public int focusedColumn = 0;
    public List<Channel> channels = new ArrayList<>();
    /**
     * Holds only the programmes that overlap the window, in the order their cells were added, so
     * the indexes line up with the cells.
     */
    public final List<List<EPGProgramme>> rowProgrammes = new ArrayList<>();
    public OnRowChosenListener listener;

    public EPGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setChannels(List<Channel> channels, long now) {
        this.channels = channels;
        removeAllViews();
        rowProgrammes.clear();
        long windowStart = now - 30 * 60 * 1000L;
        for (int i = 0; i < channels.size(); i++) {
            final int row = i;
            Channel channel = channels.get(i);
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.addView(cell(channel.info.num + " " + channel.info.name), new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.epg_channel_width), LayoutParams.MATCH_PARENT));
            List<EPGProgramme> shown = new ArrayList<>();
            for (EPGProgramme programme : channel.programs) {
                long start = Math.max(programme.start, windowStart);
                long stop = Math.min(programme.stop, windowStart + WINDOW);
                if (stop > start) {
                    shown.add(programme);
                    // The width weight is the clipped duration. With now at 12:00 the window is
                    // 11:30 to 14:30. A programme from 11:00 to 12:00 gets a weight of 30 minutes
                    // and one from 12:00 to 13:30 gets 90 minutes, so the second cell is three
                    // times as wide.
                    rowView.addView(cell(programme.title), new LayoutParams(0, LayoutParams.MATCH_PARENT, stop - start));
                }
            }
            if (shown.isEmpty()) {
                // A row with no programme in the window still gets a placeholder cell, but its
                // rowProgrammes entry stays empty, so getFocusedProgramme returns null for it.
                rowView.addView(cell(getContext().getString(R.string.panel_no_programme)),
                        new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            rowProgrammes.add(shown);
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap focuses the row's first programme before choosing it.
                    moveTo(row, 0);
                    choose();
                }
            });
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.epg_row_height)));
        }
        // Keeps the previous row when it still exists and otherwise clamps to the last row; an
        // empty list gives row 0.
        moveTo(Math.min(focusedRow, Math.max(channels.size() - 1, 0)), 0);
    }

    public TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setSingleLine(true);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    public void moveTo(int row, int column) {
        focusedRow = row;
        focusedColumn = column;
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout rowView = (LinearLayout) getChildAt(r);
            for (int c = 0; c < rowView.getChildCount(); c++) {
                // Every cell is repainted on each move, so only one cell carries the focus colour.
                rowView.getChildAt(c).setBackgroundColor(r == row && c == column + 1 ? FOCUS_COLOR : ROW_COLOR);
            }
        }
        View rowView = getChildAt(row);
        if (rowView != null) {
            // Asks the parent scroll container to bring the whole focused row into view.
            requestRectangleOnScreen(new Rect(0, rowView.getTop(), rowView.getWidth(), rowView.getBottom()));
        }
    }

    public Channel getFocusedChannel() {
        return focusedRow < channels.size() ? channels.get(focusedRow) : null;
    }

    public EPGProgramme getFocusedProgramme() {
        // Null when the row has no programmes in the window or when no rows exist.
        if (focusedRow >= rowProgrammes.size() || focusedColumn >= rowProgrammes.get(focusedRow).size()) {
            return null;
        }
        return rowProgrammes.get(focusedRow).get(focusedColumn);
    }

    public void choose() {
        if (listener != null && getFocusedChannel() != null) {
            listener.onRowChosen(getFocusedChannel(), getFocusedProgramme());
        }
    }

    /**
     * A key while the view lacks focus only brings focus in. Up on the first row is left to the
     * caller (it moves to the header).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (channels.isEmpty()) {
            return false;
        }
        // The first key only takes focus and is consumed, so it does not also move the focus.
        if (!hasFocus() && requestFocus()) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (focusedRow == 0) {
                    return false;
                }
                moveTo(focusedRow - 1, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down on the last row is consumed without moving, so the key does not leave the
                // grid downward.
                if (focusedRow < channels.size() - 1) {
                    moveTo(focusedRow + 1, 0);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (focusedColumn > 0) {
                    moveTo(focusedRow, focusedColumn - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // On a row without programmes the limit is -1, so right never moves there.
                if (focusedColumn < rowProgrammes.get(focusedRow).size() - 1) {
                    moveTo(focusedRow, focusedColumn + 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                choose();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
