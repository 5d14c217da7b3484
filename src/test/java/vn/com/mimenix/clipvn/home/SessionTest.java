/*
 * Exercises the SDK singleton NativeVegaID and the static SDKHelper calls inside Robolectric
 * activities, with the stub server and demo helpers inherited from SdkTestCase. Most tests log a
 * player in through the demo, then start the demo again so the SDK resumes from what it remembered
 * in preferences. State outlives each call: the singleton's fields (mCtx, mAccount, campaign ids),
 * the remembered access token and the server's token lifetimes. Tests that change a lifetime do so
 * before the login that issues the token. Asynchronous results land in one-element holders or
 * toasts and are awaited with waitFor before anything is asserted.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import stubserver.StubServer;
import test.vn.com.vega.examplevegaid.AppContext;
import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Start-up, host activity, review status, notice, time, token expiry, deep link, close, log out and
 * login state, as the demo or a game runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SdkTestCase {

    /**
     * Reads the access token the SDK last remembered for the application context; comparing it
     * before and after a restart shows whether a refresh replaced it.
     */
    private static String token() {
        return PreferenceUtil.getRememberAccessToken(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startUpLoadsTheAppSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        NativeVegaID sdk = NativeVegaID.getInstance();

        assertTrue(app instanceof AppContext);
        assertEquals(app.getString(R.string.client_key), sdk.CLIENT_KEY);
        assertEquals(app.getString(R.string.client_secret), sdk.CLIENT_SECRET);
        assertEquals(app.getString(R.string.merchant_id), sdk.mMerchantId);
        // The service_type resource is an index into the enum's values, so an integer of 1 selects
        // the second constant; an index outside the enum would throw before the comparison.
        assertEquals(SDKHelper.VegaIDServiceType.values()[res.getInteger(R.integer.service_type)], sdk.mServiceType);
        assertEquals(res.getInteger(R.integer.rate_recharge), sdk.mRateRecharge);
        assertEquals(res.getBoolean(R.bool.is_quick_login), sdk.isQuickLogin);
    }

    @Test
    public void hostActivityIsBoundWhileItLives() {
        // setup() runs create, start and resume, and by then the demo must be the context the SDK
        // holds.
        ActivityController<GameDemoActivity> demo = Robolectric.buildActivity(GameDemoActivity.class).setup();
        assertSame(demo.get(), NativeVegaID.getInstance().mCtx);

        // Taking the demo down through destroy must release that context and leave no login
        // behind.
        demo.pause().stop().destroy();
        assertNull(NativeVegaID.getInstance().mCtx);
        assertFalse(SDKHelper.hasLogin());
    }

    @Test
    public void reviewStatusComesFromTheServer() {
        SDKHelper.initContext(Robolectric.buildActivity(Activity.class).setup().get());
        // Anonymous classes can only write through effectively final holders; slot 0 stays null
        // until the callback runs, which is what waitFor polls.
        final Object[] heard = new Object[2];
        SDKHelper.checkStatus(new OnCheckReviewListener() {
            @Override
            public void onResultReview(int result, String message, int isCheckReview) {
                heard[0] = result;
                heard[1] = isCheckReview;
            }
        });
        waitFor(() -> heard[0] != null);

        assertEquals(0, heard[0]);
        assertEquals(0, heard[1]);
        assertEquals(0, SDKHelper.getStatus());
    }

    @Test
    public void noNoticeOnTheServerShowsNoDialog() {
        SDKHelper.initContext(Robolectric.buildActivity(Activity.class).setup().get());
        SDKHelper.showNotice();
        // The notice request is done once something is logged under the "log response" tag; only
        // then does the missing dialog prove the server had no notice.
        waitFor(() -> !ShadowLog.getLogsForTag("log response").isEmpty());

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // fts and tts are epoch seconds, 60 s either side of now: with now = 1000 they are "940"
        // and "1060", a window containing the present that parseJson must report as true.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(SDKHelper.parseJson("{\"from\":\"\",\"fts\":\"" + (now - 60) + "\",\"to\":\"\",\"tts\":\""
                + (now + 60) + "\",\"msg\":\"Bảo trì\"}"));
    }

    @Test
    public void deviceClockReachesTheTimeListener() throws Exception {
        final String[] heard = new String[1];
        // Truncated to whole seconds because the reported time has second precision: 12345.678 s
        // gives 12345000 ms, so a time formatted within that same second still compares at or
        // after it.
        long before = System.currentTimeMillis() / 1000 * 1000;
        SDKUtils.getCurrentTime(RuntimeEnvironment.getApplication(), new OnTimeListener() {
            @Override
            public void onResult(String time) {
                heard[0] = time;
            }
        });
        waitFor(() -> heard[0] != null);

        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(heard[0]).getTime();
        assertTrue(heard[0], time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestResent() {
        // A zero lifetime at login leaves the remembered token expired; the lifetime is restored
        // before the restart so the token the refresh returns is accepted.
        server.setAccessTokenLifetime(0);
        logInDemo("player1", "secret1", 0);
        String expired = token();
        server.setAccessTokenLifetime(3600000);

        GameDemoActivity again = startDemo();
        // The name shows only after the profile request, resent with the refreshed token, has
        // succeeded.
        waitFor(() -> "player1".equals(((TextView) again.findViewById(R.id.tv_name)).getText().toString()));
        assertNotEquals(expired, token());
        assertTrue(SDKHelper.hasLogin());
    }

    @Test
    public void expiredSessionReachesTheTokenExpiredListener() {
        // With both lifetimes zero the refresh cannot rescue the session, so the expiry must reach
        // the demo's listener.
        server.setAccessTokenLifetime(0);
        server.setRefreshTokenLifetime(0);
        logInDemo("player1", "secret1", 0);

        GameDemoActivity again = startDemo();
        // The expected toast is the resource text with the refresh type name appended.
        String expected = again.getString(R.string.phienlamviechethan) + "VGSDK_EXP_AUTO_LOGIN";
        waitFor(() -> ShadowToast.showedToast(expected));
        assertFalse(SDKHelper.hasLogin());
    }

    @Test
    public void unknownTokenReachesTheTokenExpiredListener() throws Exception {
        logInDemo("player1", "secret1", 0);
        // A newly started server on the same port replaces the one that issued the remembered
        // token.
        server.stop();
        server = StubServer.start(server.getPort());

        startDemo();
        // Only the suffix is checked; String.valueOf turns a missing toast into "null", so the
        // wait keeps polling instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("VGSDK_EXP_AUTO_LOGIN"));
        assertFalse(SDKHelper.hasLogin());
        // Ending the session must also clear the account held by the singleton.
        assertNull(NativeVegaID.getInstance().mAccount);
    }

    @Test
    public void deepLinkSetsTheCampaignOfTheHostIntent() {
        // The three values ride in the path joined by '&', and must land as the strings "12", "34"
        // and "56" in the campaign, channel and partner fields.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vegagame://open/campaign_id=12&ads_channelid=34&partnerid=56"));
        Robolectric.buildActivity(GameDemoActivity.class, link).setup();

        NativeVegaID sdk = NativeVegaID.getInstance();
        assertEquals("12", sdk.mCampaignId);
        assertEquals("34", sdk.mChannelId);
        assertEquals("56", sdk.mPartnerId);
    }

    @Test
    public void closeSdkClosesTheOpenScreenAndCloseButtonTellsTheGame() {
        final boolean[] closed = new boolean[1];
        SDKHelper.setOnCloseSDK(new OnCloseSDKListener() {
            @Override
            public void onClose() {
                closed[0] = true;
            }
        });
        GameDemoActivity demo = startDemo();
        // The close button on the home screen must both call the game's close listener and finish
        // the screen in the same click.
        VegaIDActivityHome home = startNext(demo, VegaIDActivityHome.class);
        home.findViewById(R.id.close_navigation_fake).performClick();
        assertTrue(closed[0] && home.isFinishing());

        demo.findViewById(R.id.btn_login_game).performClick();
        VegaIDActivityHome other = startNext(demo, VegaIDActivityHome.class);
        // closeSDK is called from the demo while the second home screen is open; the finish
        // happens later, hence the wait.
        SDKHelper.closeSDK(demo);
        waitFor(() -> other.isFinishing());
    }

    @Test
    public void logoutButtonOfTheDemoEndsTheSession() {
        GameDemoActivity demo = logInDemo("player1", "secret1", 0);
        // Taken before logout, because logout clears mAccount.
        String token = NativeVegaID.getInstance().mAccount.mAccess_Token;

        demo.findViewById(R.id.btn_logout).performClick();
        // The wait ends only once the server refuses the old token, so the logout reached the
        // server, not just local state.
        waitFor(() -> !server.acceptsToken(token));
        assertFalse(SDKHelper.hasLogin());
        assertNull(NativeVegaID.getInstance().mAccount);
        assertEquals(View.VISIBLE, demo.findViewById(R.id.btn_login_game).getVisibility());

        // With the session gone, a fresh demo start leads to the SDK home screen again.
        startNext(startDemo(), VegaIDActivityHome.class);
    }

    @Test
    public void logoutOnTheAccountScreenTellsTheGame() {
        GameDemoActivity demo = logInDemo("player1", "secret1", 0);
        demo.findViewById(R.id.btn_info_user).performClick();
        VegaIDActivityHome account = startNext(demo, VegaIDActivityHome.class);

        account.findViewById(R.id.btn_logout).performClick();
        // Logging out on the account screen finishes it at once and puts the demo back in its
        // logged-out layout.
        assertTrue(account.isFinishing());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.btn_login_game).getVisibility());
        assertEquals(View.GONE, demo.findViewById(R.id.content).getVisibility());
        assertFalse(SDKHelper.hasLogin());
    }

    @Test
    public void loginStateFollowsTheSession() {
        GameDemoActivity first = startDemo();
        first.findViewById(R.id.btn_status_login).performClick();
        // The demo's toast text is compared exactly, spelling included.
        assertEquals("is User logined? : false", ShadowToast.getTextOfLatestToast());

        GameDemoActivity demo = logInDemo("player1", "secret1", 0);
        demo.findViewById(R.id.btn_status_login).performClick();
        assertEquals("is User logined? : true", ShadowToast.getTextOfLatestToast());
    }
}
