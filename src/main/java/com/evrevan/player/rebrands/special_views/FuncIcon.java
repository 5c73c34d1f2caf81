/*
 * Builds its two children in code, so it needs no layout file; callers then fill them through
 * setIconAndTitle.
 */
package com.evrevan.player.rebrands.special_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fof.android.vlcplayer.R;

/**
 * A menu button of the live screen: an icon over its title, focusable for the remote.
 */
public class FuncIcon extends LinearLayout {
    public final ImageView iconView;
    public final TextView titleView;

    public FuncIcon(Context context) {
        // Delegates so the children are built once, in the two-argument constructor.
        this(context, null);
    }

    public FuncIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Focusable and clickable, so D-pad focus can land on it and the centre key fires its
        // click.
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.func_icon_background);
        // 32 dp in pixels, truncated to int; at density 2.0 the icon is 64 x 64 px.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        // Opaque white in ARGB.
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the icon and title; the description, when given, is read out instead of the title.
     */
    public void setIconAndTitle(Drawable icon, String title, String description) {
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        // A null description falls back to the title, so there is always text to read out.
        setContentDescription(description != null ? description : title);
    }
}
