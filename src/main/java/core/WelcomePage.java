/*
 * Defines the greeting page, which passes its layout resource to Page and adds nothing else.
 */
package core;

import com.fof.android.vlcplayer.R;

/**
 * The first intro page: a greeting and a Continue button.
 */
public class WelcomePage extends Page {

    public WelcomePage() {
        super(R.layout.page_welcome);
    }
}
