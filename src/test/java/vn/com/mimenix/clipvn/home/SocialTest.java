/*
 * Calls the social, share and analytics entry points of SDKHelper while a freshly set-up demo
 * activity is the host. Share results are read from the chooser intent the demo starts, the
 * Facebook invite from its result callback, and the payment event from AppEventsLogger's last
 * event and parameters. The payment test logs a player in first, because the event's parameters
 * come from the current account.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Facebook invite and share, share by chooser, payment and analytics events, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends SdkTestCase {
    private GameDemoActivity mDemo;

    @Before
    public void startGame() {
        mDemo = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
        // Clears whatever setup started, so sharedText sees the first activity the call under test
        // starts.
        shadowOf(mDemo).clearNextStartedActivities();
    }

    /** The text the game's share chooser offers, or fails when no chooser was started. */
    private String sharedText() {
        // getNextStartedActivity takes the intent off the queue and returns null if none was
        // started.
        Intent chooser = shadowOf(mDemo).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as EXTRA_INTENT; the shared text sits in that
        // inner intent's EXTRA_TEXT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    // no invite can be sent through the stand-in; the block hears the failure
    @Test
    public void facebookInviteReportsItsResult() {
        final String[] result = new String[1];
        SDKHelper.FBInviteApp((code, message) -> result[0] = code + " " + message);
        waitFor(() -> result[0] != null);
        // The failure is reported as code 1 with the invite_facebook_fail text.
        assertEquals("1 " + mDemo.getString(R.string.invite_facebook_fail), result[0]);
    }

    @Test
    public void facebookShareOffersTheLink() {
        SDKHelper.shareFacebook("http://127.0.0.1/tran-dau/1");
        // Facebook share is checked only after one wait pass, while the chooser share below is
        // asserted straight after its call.
        waitFor(() -> true);
        assertEquals("http://127.0.0.1/tran-dau/1", sharedText());
    }

    @Test
    public void shareByChooserOffersTheText() {
        SDKHelper.shareWithSelectApp("Vào chơi cùng tôi!");
        assertEquals("Vào chơi cùng tôi!", sharedText());
    }

    @Test
    public void paymentEventCarriesThePlayerTheAmountAndTheTime() {
        server.addAccount("player1", "secret1", 0);
        // Opens the SDK login screen with a listener that ignores the result; the test instead
        // waits until the singleton holds an account.
        SDKHelper.showLoginGame(false, (code, message, account, type) -> { });
        typeAndLogin(startNext(mDemo, VegaIDActivityHome.class), "player1", "secret1");
        waitFor(() -> NativeVegaID.getInstance().mAccount != null);

        // The event's user id and name come from the logged-in account, while the amount and time
        // pass through unchanged as strings.
        SDKHelper.logEventFacebookPayment("Purchase", "2024-01-01 10:00:00", "20000");
        Bundle sent = AppEventsLogger.getLastParameters();
        assertEquals("Purchase", AppEventsLogger.getLastEventName());
        assertEquals(NativeVegaID.getInstance().mAccount.mId, sent.getString("User ID"));
        assertEquals("player1", sent.getString("User Name"));
        assertEquals("20000", sent.getString("money"));
        assertEquals("2024-01-01 10:00:00", sent.getString("date time"));
    }
}
