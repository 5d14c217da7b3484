// Stand-in for the Android device that hosts the cocos2d-x Lua game: Robolectric plays the host. It starts the
// stand-in server and the game (MyApplication + AppActivity), calls the bridge's login as the game's Lua does,
// logs a player in on the login screen that opens, writes a PNG of each screen to target/ and prints the calls
// that reached Lua. Run it like the demo's start command, with the class stubhost.GameLauncher.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MyApplication;
import org.cocos2dx.lua.SDKHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import vn.com.mimenix.clipvn.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class GameLauncher {

    @Test
    public void run() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_account);
        StubServer server = StubServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
        try {
            DemoLauncher.installSigned();
            server.addAccount("nguoichoi", "matkhau1", 0);
            Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            DemoLauncher.screenshot(game, "target/game.png");

            SDKHelper.getInstance().login();
            Intent next = shadowOf(game).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            DemoLauncher.screenshot(login, "target/game-login.png");
            ((EditText) login.findViewById(R.id.et_login_username)).setText("nguoichoi");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("matkhau1");
            login.findViewById(R.id.btn_login).performClick();
            for (int i = 0; i < 500 && Cocos2dxLuaJavaBridge.getCalls().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            for (String[] call : Cocos2dxLuaJavaBridge.getCalls()) {
                System.out.println("Lua " + call[0] + "(" + call[1] + ")");
            }
        } finally {
            server.stop();
        }
    }
}
