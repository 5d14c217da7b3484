/*
 * Tests that drive the demo activity and the SDK's VegaIDActivityHome through Robolectric,
 * checking Facebook and Google sign-in, registering by user name or by phone or email with a code,
 * and forgot password. openLoginScreen must run first, because it sets mDemo and mHome, which
 * every helper below reads. The helpers act on whichever fragment sits in R.id.container. Each
 * user step is followed by waitFor, which is inherited from SdkTestCase, because the screen
 * changes and server replies arrive later. The inherited server is used to seed accounts and to
 * read back the codes and passwords it sent.
 */
package vn.com.mimenix.clipvn.screen;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentForgotPasswordNhac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with Facebook and Google, register, and forgot password, as the demo's user or a game runs them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTestCase {
    private GameDemoActivity mDemo;
    private VegaIDActivityHome mHome;

    /**
     * The fixed id feeds the Facebook test, whose expected name is "device_" followed by this
     * value, so changing one means changing the other.
     */
    @Before
    public void setUpDevice() {
        // Every device has an Android id; quick play and the social sign-ins send it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Starts the demo; with no saved session it opens the login screen. */
    private void openLoginScreen() {
        mDemo = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
        // startNext is given the demo so it can take the activity the demo asked the system to
        // start. With no saved session, that activity is the login screen.
        mHome = startNext(mDemo, VegaIDActivityHome.class);
    }

    private Fragment shown() {
        // Gives null until a fragment has been added to the container, and view() would then
        // throw; this is why open() waits for the screen class before anything is typed.
        return mHome.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void open(int linkId, final Class<? extends Fragment> screen) {
        click(linkId);
        // The click only begins the fragment change; waiting until the container holds an instance
        // of the wanted class keeps the following type() calls from landing on the old screen.
        waitFor(() -> screen.isInstance(shown()));
    }

    private String demoUser() {
        // An empty tv_name means nobody is logged in; the tests wait for it to become non-empty
        // and compare it with the expected account.
        return ((TextView) mDemo.findViewById(R.id.tv_name)).getText().toString();
    }

    private void waitForToast() {
        // Any toast satisfies this wait, including one left over from an earlier step, so a test
        // that needs a later toast must first call ShadowToast.reset().
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void facebookSignInLogsTheDemoIn() {
        openLoginScreen();
        click(R.id.btn_login_facebook);
        waitFor(() -> !demoUser().isEmpty());
        // The expected name is "device_" followed by the ANDROID_ID set in setUpDevice.
        assertEquals("device_a1b2c3d4e5f60718", demoUser());
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void googleSignInReportsTheGoogleLoginType() {
        openLoginScreen();
        // A one-element array lets the lambda store the login type, since a lambda may only
        // capture effectively final locals.
        final SDKHelper.VegaIDLoginType[] type = new SDKHelper.VegaIDLoginType[1];
        SDKHelper.showLoginGame(false, (code, message, account, loginType) -> type[0] = loginType);
        // showLoginGame makes the demo start a new login screen, so mHome is taken again; the
        // click below must reach the screen tied to this callback.
        mHome = startNext(mDemo, VegaIDActivityHome.class);
        click(R.id.btn_login_google);
        // The Google button starts an account chooser for a result; the test answers it with an
        // account name, as the chooser would.
        ShadowActivity.IntentForResult chooser = shadowOf(mHome).getNextStartedActivityForResult();
        shadowOf(mHome).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "nguoichoi@gmail.com"));
        waitFor(() -> type[0] != null);
        assertEquals(SDKHelper.VegaIDLoginType.LOGIN_GOOGLE, type[0]);
    }

    // register with a user name
    @Test
    public void registerWithUserNameLogsTheDemoIn() {
        openLoginScreen();
        open(R.id.btn_register, VegaIDFragmentRegister.class);
        type(R.id.et_register_username, "nguoichoi1");
        type(R.id.et_register_password, "matkhau123");
        type(R.id.et_register_repassword, "matkhau123");
        click(R.id.btn_register);
        waitFor(() -> !demoUser().isEmpty());
        assertEquals("nguoichoi1", demoUser());
    }

    @Test
    public void registerWithATakenUserNameShowsTheServerMessage() {
        // The name is taken before the screen opens, so the register request is refused, and the
        // toast must carry the server's message.
        server.addAccount("nguoichoi1", "matkhau123", 0);
        openLoginScreen();
        open(R.id.btn_register, VegaIDFragmentRegister.class);
        type(R.id.et_register_username, "nguoichoi1");
        type(R.id.et_register_password, "matkhau456");
        type(R.id.et_register_repassword, "matkhau456");
        click(R.id.btn_register);
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Tài khoản đã tồn tại"));
        assertEquals("", demoUser());
    }

    @Test
    public void registerWithDifferentPasswordsIsRefused() {
        openLoginScreen();
        open(R.id.btn_register, VegaIDFragmentRegister.class);
        type(R.id.et_register_username, "nguoichoi1");
        type(R.id.et_register_password, "matkhau123");
        type(R.id.et_register_repassword, "matkhau124");
        click(R.id.btn_register);
        // There is no wait here: the two passwords are compared on the screen itself, so the toast
        // is already shown when click() returns.
        assertEquals(mHome.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
    }

    // register with a phone or email and the code sent to it
    @Test
    public void registerByPhoneWithTheSentCodeLogsTheDemoIn() {
        openLoginScreen();
        open(R.id.btn_register, VegaIDFragmentRegister.class);
        open(R.id.btn_register_phone, VegaIDRegisterByPhoneOrEmail.class);
        type(R.id.et_register_mail_phone, "0912345678");
        click(R.id.btn_register);
        // The sent code is read back from the server in place of an SMS, which also proves the
        // first click requested a code.
        waitFor(() -> server.lastOtp("0912345678") != null);
        type(R.id.et_register_code, server.lastOtp("0912345678"));
        click(R.id.btn_register);
        waitFor(() -> !demoUser().isEmpty());
        assertEquals("0912345678", demoUser());
    }

    @Test
    public void registerByEmailWithAWrongCodeShowsTheServerMessage() {
        openLoginScreen();
        open(R.id.btn_register, VegaIDFragmentRegister.class);
        open(R.id.btn_register_phone, VegaIDRegisterByPhoneOrEmail.class);
        type(R.id.et_register_mail_phone, "nguoichoi@example.com");
        click(R.id.btn_register);
        waitForToast();
        // Clears the toast from sending the code, so the next waitForToast waits for the reply to
        // the wrong code.
        ShadowToast.reset();
        // Picks a code that surely differs from the sent one: "111111" if the server sent
        // "000000", otherwise "000000".
        type(R.id.et_register_code, "000000".equals(server.lastOtp("nguoichoi@example.com")) ? "111111" : "000000");
        click(R.id.btn_register);
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Mã xác thực không đúng"));
        assertEquals("", demoUser());
    }

    @Test
    public void registerByPhoneWithoutAScreenSendsTheCode() {
        openLoginScreen();
        // Starts at 1 so the wait can tell when the callback has run; success is expected to store
        // 0.
        final int[] code = {1};
        SDKHelper.registerByPhoneNhacVN(mDemo, "0987654321", (c, message) -> code[0] = c);
        waitFor(() -> code[0] != 1);
        assertEquals(0, code[0]);
        assertNotNull(server.lastOtp("0987654321"));
    }

    @Test
    public void forgotPasswordConfirmsTheSentCodeAndTheSentPasswordLogsIn() {
        server.addAccount("0912345678", "matkhau1", 0);
        openLoginScreen();
        open(R.id.btn_forgot_password, VegaIDFragmentForgotPasswordNhac.class);
        type(R.id.et_forgot_mail_phone, "0912345678");
        click(R.id.btn_confirm);
        waitFor(() -> server.lastOtp("0912345678") != null);
        type(R.id.et_forgot_code, server.lastOtp("0912345678"));
        click(R.id.btn_confirm);
        waitFor(() -> shown() instanceof VegaIDFragmentLogin);
        assertEquals("Mật khẩu mới đã được gửi tới 0912345678", ShadowToast.getTextOfLatestToast());

        typeAndLogin(mHome, "0912345678", "matkhau1");
        // The old password is tried first to prove the reset replaced it. String.valueOf turns a
        // missing toast text into "null", so contains never throws while waiting.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-2"));
        // lastPassword is the new password the server sent after the code was confirmed.
        typeAndLogin(mHome, "0912345678", server.lastPassword("0912345678"));
        waitFor(SDKHelper::hasLogin);
    }
}
