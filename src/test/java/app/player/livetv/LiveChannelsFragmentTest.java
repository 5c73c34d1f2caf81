/*
 * Drives LiveChannelsFragment inside a started LiveActivity over four News channels of portal 1
 * whose numbers have gaps. The selected channel and group are held on the activity, so select and
 * the tests set activity.selectedChannel or selectedGroupName directly before pressing a key or
 * button. Every key press or click is followed by idle, so work posted to the main looper has run
 * before the fragment's views or the database are checked.
 */
package app.player.livetv;

import static com.evrevan.player.rebrands.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evrevan.player.rebrands.AppContainer;
import com.evrevan.player.rebrands.TestHost;
import com.evrevan.player.rebrands.login.LiveActivity;
import com.fof.android.vlcplayer.R;

import core.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * LiveChannelsFragment inside LiveActivity over stored channels of one group, numbered 1, 2, 5, 12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveChannelsFragmentTest {
    private DatabaseRepository repository;
    private LiveActivity activity;
    private LiveChannelsFragment fragment;

    @Before
    public void setUp() {
        repository = TestHost.live();
        List<LiveChannel> channels = new ArrayList<>();
        // The numbers 1, 2, 5 and 12 leave gaps, so channel up and down must step over numbers
        // that are missing.
        for (long num : new long[]{1, 2, 5, 12}) {
            channels.add(TestHost.channel(1, num, "Channel " + num, "s" + num, "News"));
        }
        repository.insertLiveChannels(channels);

        PortalInfo portal = new PortalInfo();
        portal.id = 1;
        portal.url = "http://127.0.0.1:1";
        portal.username = "user";
        portal.password = "pass";
        activity = TestHost.startLive(portal, false);
        // startLive with false leaves this fragment as the activity's current fragment, as the
        // cast requires.
        fragment = (LiveChannelsFragment) activity.currentFragment;
    }

    @After
    public void tearDown() {
        activity.finish();
        TestHost.reset();
    }

    private void key(int code) {
        // Calls onKeyDown directly rather than dispatching the event, then idles so the handler's
        // posted work runs.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    private void select(String number) {
        // Takes the stored channel by its number as a string key; this does not run the activity's
        // own channel change.
        activity.selectedChannel = repository.getChannel(1, number);
    }

    private List<String> listedStreams() {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's current channels, which is what the list shows after the last load.
        ChannelAdapter adapter = (ChannelAdapter) fragment.channelList.getAdapter();
        for (Channel c : adapter.channels) {
            ids.add(c.info.streamId);
        }
        return ids;
    }

    @Test
    public void opensOnTheGroupFromTheDatabaseWithItsFirstChannel() {
        assertEquals("News", activity.selectedGroupName);
        assertEquals("s1", activity.selectedChannel.info.streamId);
        assertEquals("1", fragment.channelNumberText.getText().toString());
        assertEquals(4, listedStreams().size());
    }

    @Test
    public void favouriteButtonTogglesTheChannelInFavourites() {
        select("5");
        // The first click marks channel 5 as a favourite in the database.
        fragment.favouriteButton.performClick();
        idle();
        assertTrue(repository.getChannel(1, "5").info.favourite);

        // Loading the Favourites group shows only the channel just added.
        fragment.loadChannel("Favourites");
        idle();
        assertEquals(1, listedStreams().size());
        assertEquals("s5", listedStreams().get(0));

        // A second click removes the favourite. The shown group is then empty, so the list is
        // hidden and the empty text is shown.
        fragment.favouriteButton.performClick();
        idle();
        assertFalse(repository.getChannel(1, "5").info.favourite);
        assertEquals(View.GONE, fragment.channelList.getVisibility());
        assertEquals(View.VISIBLE, fragment.emptyText.getVisibility());
    }

    @Test
    public void typedDigitsSwitchToThatNumberAfterThreeSeconds() {
        key(KeyEvent.KEYCODE_1);
        key(KeyEvent.KEYCODE_2);
        // Typed digits collect in numberText, but the playing channel stays at 1 until the delay
        // passes.
        assertEquals("12", fragment.numberText.getText().toString());
        assertEquals(View.VISIBLE, fragment.numberLayout.getVisibility());
        assertEquals("1", fragment.channelNumberText.getText().toString());

        // Advancing the main looper by 3000 ms runs the delayed switch to channel 12. It also
        // clears the typed input and hides the number box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("12", fragment.channelNumberText.getText().toString());
        assertEquals("Channel 12", fragment.programNameText.getText().toString());
        assertEquals("", fragment.channelNumberInput);
        assertEquals(View.GONE, fragment.numberLayout.getVisibility());
    }

    @Test
    public void channelUpAndDownStepOverGapsInTheNumbers() {
        select("2");
        // From 2, channel up skips the missing 3 and 4 and lands on 5.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("5", fragment.channelNumberText.getText().toString());

        select("12");
        // From 12, channel down skips 6 to 11 and lands on 5.
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("5", fragment.channelNumberText.getText().toString());
    }

    @Test
    public void stepsAndMenuButtonsHoldWhenTheChannelIsNotInTheGroup() {
        // The playing number is not in the group: a step back goes to the group's last channel.
        Channel outside = repository.getChannel(1, "5");
        // Only this in-memory object is changed, so number 8 exists nowhere in the group.
        outside.info.num = 8;
        activity.selectedChannel = outside;
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("12", fragment.channelNumberText.getText().toString());

        // An empty group gives no step, and with no channel chosen the favourite and lock buttons do nothing.
        activity.selectedGroupName = "Favourites";
        // Favourites holds no channels, so channel up leaves channel 12 shown.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals("12", fragment.channelNumberText.getText().toString());
        activity.selectedChannel = null;
        fragment.favouriteButton.performClick();
        fragment.lockButton.performClick();
        idle();
        // With no selected channel, the favourite click added nothing.
        assertTrue(repository.getChannels(1, "Favourites").isEmpty());
    }

    @Test
    public void lockAsksForTheStoredPin() {
        select("2");
        fragment.lockButton.performClick();
        // No PIN is stored yet, so the lock button only shows this toast.
        assertEquals(activity.getString(R.string.msg_no_pin_enabled), ShadowToast.getTextOfLatestToast());

        // commit writes the PIN at once, so the next click finds it.
        AppContainer.getInstance().getSettings().editor.putString(AppSettings.KEY_PARENTAL_PIN, "1234").commit();
        enterPin("0000");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the channel unlocked in the database.
        assertFalse(repository.getChannel(1, "2").info.locked);

        enterPin("1234");
        assertTrue(repository.getChannel(1, "2").info.locked);
        // The correct PIN locks the channel both in the database and on the activity's selected
        // channel object.
        assertTrue(activity.selectedChannel.info.locked);
    }

    private void enterPin(String pin) {
        // With a PIN stored, the click opens the PIN dialog; the latest dialog is taken as that
        // one.
        fragment.lockButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pin_input)).setText(pin);
        dialog.findViewById(R.id.pin_ok).performClick();
        idle();
    }
}
