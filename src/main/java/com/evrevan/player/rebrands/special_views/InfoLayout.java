/*
 * A LinearLayout kept as its own type for the log-in layout; it adds no behaviour of its own.
 */
package com.evrevan.player.rebrands.special_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The brand's information panel on the log-in screen (shown instead of the footer text for the
 * brand that asks for it). It lays its children out like a LinearLayout.
 */
public class InfoLayout extends LinearLayout {

    public InfoLayout(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor is the one used when the view is inflated from XML.
     */
    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
