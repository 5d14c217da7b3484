// Stand-in for the Android device that hosts the demo: Robolectric plays the host. It starts the
// stand-in server, starts the demo's launcher activity (AppContext + GameDemoActivity), then the
// activity the demo asks the system to start (the SDK's login screen), and writes a PNG of each
// screen to target/. Run it with the README's start command.
package stubhost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubserver.StubServer;
import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DemoLauncher {

    @Test
    public void run() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_account);
        StubServer server = StubServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        try {
            installSigned();
            Activity demo = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            screenshot(demo, "target/demo.png");
            Intent next = shadowOf(demo).getNextStartedActivity();
            if (next != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper();
                screenshot(screen, "target/login.png");
            }
        } finally {
            server.stop();
        }
    }

    /** An installed app is signed; Robolectric's package has no signature until the host gives it one. */
    public static void installSigned() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
    }

    static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + " written to " + file);
    }
}
