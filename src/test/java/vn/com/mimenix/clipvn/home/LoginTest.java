/*
 * Tests logging in through the demo and through direct SDKHelper calls, with accounts added on the
 * test server. Most tests start the demo, take the VegaIDActivityHome it opened with startNext,
 * and type into it. The outcome is read from toasts, the demo's name view, SDKHelper.hasLogin or a
 * listener. Field checks answer at once with a toast, while server answers arrive on the main
 * looper and need waitFor.
 */
package vn.com.mimenix.clipvn.home;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Auto-login, log in on the login screen (the demo's and the ZenId one) and quick play: as the demo or
 * a game runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestCase {

    /**
     * The demo shows the logged-in account's name in R.id.tv_name.
     */
    private static String shownName(GameDemoActivity demo) {
        return ((TextView) demo.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void logInOnTheLoginScreenReachesTheGame() {
        GameDemoActivity demo = logInDemo("player1", "secret1", 0);

        assertEquals("player1", shownName(demo));
        assertTrue(SDKHelper.hasLogin());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsGiveTheirMessages() {
        server.addAccount("player1", "secret1", 0);
        VegaIDActivityHome home = startNext(startDemo(), VegaIDActivityHome.class);

        typeAndLogin(home, "", "secret1");
        // An empty name, a space in the name and an empty password are each answered before any
        // reply arrives, so these toasts are read without waiting.
        assertEquals(home.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        typeAndLogin(home, "player 1", "secret1");
        assertEquals(home.getString(R.string.username_has_space), ShadowToast.getTextOfLatestToast());
        typeAndLogin(home, "player1", "");
        assertEquals(home.getString(R.string.pass_empty), ShadowToast.getTextOfLatestToast());

        typeAndLogin(home, "player1", "wrong");
        // For a wrong password the server answers with code -2, which is shown after the code
        // label and followed by its message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-2"));
        assertEquals(home.getString(R.string.code) + " -2 - Sai tên đăng nhập hoặc mật khẩu",
                ShadowToast.getTextOfLatestToast());
        // The screen stays open for another try.
        assertFalse(home.isFinishing());
    }

    @Test
    public void serverOutOfReachGivesTheConnectionError() {
        VegaIDActivityHome home = startNext(startDemo(), VegaIDActivityHome.class);
        // Stopping the server after the screen has opened leaves nothing listening on its port.
        server.stop();

        typeAndLogin(home, "player1", "secret1");
        // A failed connection is shown as code -404; only the prefix is checked, because the text
        // after it comes from the error.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(home.getString(R.string.code) + " -404 - "));
        assertFalse(home.isFinishing());
        assertFalse(SDKHelper.hasLogin());
    }

    @Test
    public void googleAccountThatGoogleRefusesGivesTheSocialLoginFailure() {
        VegaIDActivityHome home = startNext(startDemo(), VegaIDActivityHome.class);
        home.findViewById(R.id.btn_login_google).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // An empty account name handed back by the account chooser must end the Google login with
        // the social-login failure message.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ""));
        waitFor(() -> home.getString(R.string.login_social_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedSessionLogsInWithoutTheLoginScreen() {
        // The first login leaves a saved session behind.
        logInDemo("player1", "secret1", 0);

        GameDemoActivity again = startDemo();
        // The second start shows the name without opening the login screen, so no activity start
        // is queued.
        waitFor(() -> "player1".equals(shownName(again)));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void closingTheZenIdLoginScreenTellsItsCloseListener() {
        GameDemoActivity demo = startDemo();
        // Drops the login screen the demo opened on start, so the next started activity is the one
        // showLoginZenId asks for.
        shadowOf(demo).getNextStartedActivity();
        boolean[] closed = new boolean[1];
        // The login listener does nothing, because only the close listener matters here.
        SDKHelper.showLoginZenId(demo, (message, account, type) -> { }, () -> closed[0] = true);

        startNext(demo, VegaIDActivityHome.class).findViewById(R.id.close_navigation_fake).performClick();
        // Tapping the close view must call the close listener.
        assertTrue(closed[0]);
    }

    @Test
    public void quickPlayLogsInWithTheDevice() {
        // The device id ends up in the quick-play account name: a1b2c3 gives device_a1b2c3.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        // A plain Activity plays a game that does not use the demo.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK must be given the game's activity before showLoginGame, which starts its screen
        // from it.
        SDKHelper.initContext(game);
        final Object[] heard = new Object[3];
        SDKHelper.showLoginGame(false, new OnVegaIDLoginGameListener() {
            @Override
            public void onLogin(int status, String msg, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type) {
                heard[0] = status;
                heard[1] = account.mName;
                heard[2] = type;
            }
        });
        VegaIDActivityHome home = startNext(game, VegaIDActivityHome.class);

        // Quick play needs no typing, and the screen closes once the device login succeeds.
        home.findViewById(R.id.btn_play_fast).performClick();
        waitFor(() -> home.isFinishing());

        // The listener must have heard status 0, the device-based name and LOGIN_QUICK as the
        // type.
        assertArrayEquals(new Object[] {0, "device_a1b2c3", SDKHelper.VegaIDLoginType.LOGIN_QUICK}, heard);
    }
}
