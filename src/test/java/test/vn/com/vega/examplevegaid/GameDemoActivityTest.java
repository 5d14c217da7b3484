/*
 * Checks that on a fresh install the demo opens the login screen: startDemo runs it, startNext
 * builds the VegaIDActivityHome it asked for, and the fragment in R.id.container must be
 * VegaIDFragmentLogin.
 */
package test.vn.com.vega.examplevegaid;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameDemoActivityTest extends SdkTestCase {

    @Test
    public void freshInstallOpensTheLoginScreen() {
        VegaIDActivityHome home = startNext(startDemo(), VegaIDActivityHome.class);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        // If the check fails, String.valueOf names the fragment that was found, or null.
        assertTrue(String.valueOf(shown), shown instanceof VegaIDFragmentLogin);
    }
}
