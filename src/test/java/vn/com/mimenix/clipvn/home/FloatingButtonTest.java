/*
 * Tests the floating button service that the SDK starts for the demo. tapFloatingButton plays the
 * system's part: it hands each service intent the demo sent to one FloatingButton controller,
 * which is created on the first intent and kept in mService for the rest of the test. It then
 * finds the single overlay window by its layout params and clicks that window's first child. The
 * tests pause and resume the demo around SDK screens, as happens when another activity covers it,
 * and grant the overlay permission through ShadowSettings.setCanDrawOverlays, either before or
 * after start.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.floating.FloatingButton;

import wei.mark.standout.StandOutWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo's floating button opens the login screen when logged out and the account screen when
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest extends SdkTestCase {

    /**
     * Created once, on the first intent, so every later intent reaches the same service.
     */
    private ServiceController<FloatingButton> mService;

    /** Hands the service the intents the SDK sent it, as the system would, and taps its window. */
    private void tapFloatingButton(GameDemoActivity demo) {
        Intent sent;
        // Drains every queued service intent in order, so show and close commands apply in the
        // order the SDK sent them.
        while ((sent = shadowOf(demo).getNextStartedService()) != null) {
            assertEquals(FloatingButton.class.getName(), sent.getComponent().getClassName());
            if (mService == null) {
                mService = Robolectric.buildService(FloatingButton.class, sent).create();
            }
            mService.withIntent(sent).startCommand(0, 1);
        }
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only StandOutWindow's own windows count; other views the window manager holds are
            // ignored.
            if (view.getLayoutParams() instanceof StandOutWindow.StandOutLayoutParams) {
                windows.add(view);
            }
        }
        // Exactly one such window must be shown, so the tap below cannot hit the wrong one.
        assertEquals(1, windows.size());
        ((ViewGroup) windows.get(0)).getChildAt(0).performClick();
        // Lets the click's work on the main looper run, including any activity it starts.
        waitFor(() -> true);
    }

    @Test
    public void tapOpensLoginWhenLoggedOutAndAccountWhenLoggedIn() {
        server.addAccount("player1", "secret1", 0);
        // Overlays are allowed before start, so the demo can show the button without asking.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<GameDemoActivity> game = Robolectric.buildActivity(GameDemoActivity.class).setup();
        GameDemoActivity demo = game.get();
        waitFor(() -> true);
        // The demo is paused while the login screen it opened on start is in front, and that
        // screen is then closed with its close view.
        game.pause();
        startNext(demo, VegaIDActivityHome.class).findViewById(R.id.close_navigation_fake).performClick();
        game.resume();

        // While logged out, the tap must open the login screen.
        tapFloatingButton(demo);
        game.pause();
        VegaIDActivityHome login = startNext(demo, VegaIDActivityHome.class);
        // The screen to show travels as the "screen show" extra.
        assertEquals("show login game", login.getIntent().getStringExtra("screen show"));
        typeAndLogin(login, "player1", "secret1");
        // A successful login closes the login screen.
        waitFor(() -> login.isFinishing());
        game.resume();
        // Back in the demo, its content shows once the player is logged in.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.content).getVisibility());

        tapFloatingButton(demo);
        // While logged in, the same tap opens the account screen.
        VegaIDActivityHome account = startNext(demo, VegaIDActivityHome.class);
        assertEquals("show account information", account.getIntent().getStringExtra("screen show"));
    }

    @Test
    public void onceTheOverlayPermissionIsGrantedFromTheSdkDialogATapOpensOneScreen() {
        ActivityController<GameDemoActivity> game = Robolectric.buildActivity(GameDemoActivity.class).setup();
        GameDemoActivity demo = game.get();

        // At start, the SDK's dialog asks for the overlay permission, and its positive button
        // leads to settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        game.pause();
        // The permission is granted while the demo is paused, as if the user turned it on in
        // settings, so the resume sees it.
        ShadowSettings.setCanDrawOverlays(true);
        game.resume();
        // the login screen of the start and the permission settings
        shadowOf(demo).clearNextStartedActivities();

        tapFloatingButton(demo);
        startNext(demo, VegaIDActivityHome.class);
        // The tap starts only one screen; nothing follows the login screen.
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    // the permission screen opens the overlay setting and starts the button once it is allowed
    @Test
    public void permissionScreenAsksForTheOverlaySettingThenStartsTheButton() {
        ActivityController<RequestPermissionActivity> ask = Robolectric.buildActivity(RequestPermissionActivity.class).setup();
        // On create, the permission screen asks for the overlay setting for a result.
        Intent setting = shadowOf(ask.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is cancelled, yet the button still starts, because what counts is that
        // the overlay permission is now granted.
        shadowOf(ask.get()).receiveResult(setting, Activity.RESULT_CANCELED, null);
        assertTrue(ask.get().isFinishing());
        assertEquals(FloatingButton.class.getName(), shadowOf(ask.get()).getNextStartedService().getComponent().getClassName());
    }
}
