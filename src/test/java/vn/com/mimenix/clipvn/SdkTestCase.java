package vn.com.mimenix.clipvn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubhost.DemoLauncher;
import stubserver.StubServer;
import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the stand-in server: starts it on the port of the url_account setting,
 * signs the installed package as a device would, and forgets the SDK's process-wide state after each
 * test (Robolectric keeps static fields between tests; a real process starts fresh).
 */
public abstract class SdkTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_account);
        server = StubServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        DemoLauncher.installSigned();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        reset("vn.com.mimenix.clipvn.NativeVegaID", "instance");
        reset("vn.com.mimenix.clipvn.util.TransportData", "instant");
        reset("vn.com.mimenix.projectbase.network.api.RequestUtil", "instant");
        reset("org.cocos2dx.lua.SDKHelper", "instance");
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; replies from the server arrive on it. Each round
     * lets a frame's time pass, so layout and posted work run as on a device.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Starts, as the system would, the activity that the given activity asked for last. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** Starts the demo, as a player does, and lets its start-up requests come back. */
    protected static GameDemoActivity startDemo() {
        GameDemoActivity demo = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
        waitFor(() -> true);
        return demo;
    }

    /** Types the user name and password on the login screen and taps log in. */
    protected static void typeAndLogin(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * An account with that wallet balance logs in on the login screen the demo opens on a fresh
     * install; returns the demo once the SDK holds the account.
     */
    protected GameDemoActivity logInDemo(String name, String password, int balance) {
        server.addAccount(name, password, balance);
        GameDemoActivity demo = startDemo();
        typeAndLogin(startNext(demo, VegaIDActivityHome.class), name, password);
        waitFor(() -> NativeVegaID.getInstance().mAccount != null);
        return demo;
    }

    /** Plays the payment page the web view was given, as a browser would; returns the link the page ends on. */
    protected static String followPaymentPage(Activity billing) throws Exception {
        waitFor(() -> billing.findViewById(R.id.wvContent) != null);
        WebView web = billing.findViewById(R.id.wvContent);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String link = page.getHeaderField("Location");
        page.disconnect();
        // Robolectric's WebView loads nothing: its client is handed the link the page ends on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        waitFor(() -> true);
        return link;
    }
}
