/*
 * Logs a player in through the demo, opens the SDK home activity and drives whichever fragment
 * currently sits in R.id.container. The view, type, click and open helpers all search that
 * fragment's views, so each one only works once a wait has confirmed the expected fragment is
 * showing. openAccountScreen must run first, since it sets mDemo and mHome and installs a listener
 * that records the reported message and change type. Tests that change something wait for mChange
 * to become non-null; tests where the change is refused check that it stays null. Verification
 * codes are read from the server with lastOtp for the address or phone they were sent to.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen and what it changes, account info without a screen, and verify. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SdkTestCase {
    private GameDemoActivity mDemo;
    private VegaIDActivityHome mHome;
    private String mMessage;
    /**
     * Stays null until the account listener reports a change.
     */
    private SDKHelper.VegaIDUpdateAccountType mChange;

    /** As a game opens the account screen, with its own listener. */
    private void openAccountScreen() {
        mDemo = logInDemo("nguoichoi1", "matkhau123", 5000);
        SDKHelper.showAccountInfo((message, user, type) -> {
            mMessage = message;
            mChange = type;
        });
        mHome = startNext(mDemo, VegaIDActivityHome.class);
        // Helpers that call shown() are usable only once this wait has put the account controller
        // in the container.
        waitFor(() -> shown() instanceof VegaIDFragmentAccountController);
    }

    private Fragment shown() {
        // findFragmentById returns null while the container is empty, and view() would then fail
        // on getView().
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

    private void open(int buttonId, final Class<? extends Fragment> screen) {
        // Waits until the container holds that fragment class; isInstance(null) is false, so an
        // empty container also keeps the wait going.
        click(buttonId);
        waitFor(() -> screen.isInstance(shown()));
    }

    private void fillIdentityCard() {
        // The identity card is filled before an email or phone change, because without it the
        // change is refused (see changeEmailWithoutAnIdentityCardIsRefused).
        type(R.id.et_identity_card, "012345678");
        type(R.id.et_identity_date, "01/01/2015");
        type(R.id.et_identity_location, "Hà Nội");
    }

    // the demo's info button opens the account screen on its history tab
    @Test
    public void infoButtonShowsTheAccountAndItsHistory() {
        mDemo = logInDemo("nguoichoi1", "matkhau123", 5000);
        // Cleared so that the null check at the end proves opening the account screen raised no
        // toast.
        ShadowToast.reset();
        mDemo.findViewById(R.id.btn_info_user).performClick();
        mHome = startNext(mDemo, VegaIDActivityHome.class);
        waitFor(() -> shown() instanceof VegaIDFragmentAccountController);
        // the history list has arrived: empty for a new player
        waitFor(() -> view(R.id.tv_history_empty).getVisibility() == View.VISIBLE);
        assertEquals("nguoichoi1", ((TextView) view(R.id.tv_account_username)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.layout_history).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // the demo's button that gets the account info
    @Test
    public void accountInfoButtonShowsTheUserName() {
        mDemo = logInDemo("nguoichoi1", "matkhau123", 5000);
        ShadowToast.reset();
        // The btn_pay_vxu button is the one that gets the account info.
        mDemo.findViewById(R.id.btn_pay_vxu).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the user name followed by '|', with nothing after the bar for this account.
        assertEquals("nguoichoi1|", ShadowToast.getTextOfLatestToast());
    }

    private void drag(float fromY, float toY) {
        // A press at time 0 and a move 10 ms later, both at x 300, so only the vertical distance
        // differs.
        mHome.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        mHome.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, toY, 0));
    }

    // a landscape set-up asks for landscape; there a drag up hides the tab bar, a pull down from the top shows it
    @Test
    @Config(qualifiers = "land")
    public void landscapeAskedForAndVerticalDragsHideAndShowTheTabBar() {
        openAccountScreen();
        // Asking for landscape must show up as the activity's requested orientation.
        mHome.setOrientationScreenActivity(mHome, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mHome.getRequestedOrientation());

        // Moving from y 400 up to y 300 hides the tab bar.
        drag(400, 300);
        assertEquals(View.GONE, view(R.id.tab_bar).getVisibility());
        // Starting near the top at y 50 and pulling down to y 150 shows it again.
        drag(50, 150);
        assertEquals(View.VISIBLE, view(R.id.tab_bar).getVisibility());
    }

    // change password
    @Test
    public void changePasswordReportsAndClosesTheScreen() {
        openAccountScreen();
        open(R.id.btn_change_password, VegaIDFragmentChangePassword.class);
        type(R.id.et_old_password, "matkhau123");
        type(R.id.et_new_password, "matkhau456");
        type(R.id.et_re_new_password, "matkhau456");
        click(R.id.btn_update_password);
        waitFor(() -> mChange != null);
        // A password change reports CHANGE_PASSWORD and also finishes the home screen.
        assertEquals(SDKHelper.VegaIDUpdateAccountType.CHANGE_PASSWORD, mChange);
        assertTrue(mHome.isFinishing());
    }

    @Test
    public void changePasswordWithAWrongOldPasswordPutsFocusBackOnIt() {
        openAccountScreen();
        open(R.id.btn_change_password, VegaIDFragmentChangePassword.class);
        type(R.id.et_old_password, "saimatkhau");
        type(R.id.et_new_password, "matkhau456");
        type(R.id.et_re_new_password, "matkhau456");
        // Focus is moved to the new-password field first, so focus on the old-password field
        // afterwards proves the refusal put it there.
        view(R.id.et_new_password).requestFocus();
        click(R.id.btn_update_password);
        waitFor(() -> view(R.id.et_old_password).hasFocus());
        // A refusal reports nothing and leaves the screen open.
        assertNull(mChange);
        assertFalse(mHome.isFinishing());
    }

    @Test
    public void leavingChangePasswordAtOnceKeepsTheScreenAlive() {
        openAccountScreen();
        open(R.id.btn_change_password, VegaIDFragmentChangePassword.class);
        mHome.onBackPressed();
        // Backing out straight after opening, then letting 400 ms of main-looper work run, must
        // leave the home screen still answering with another fragment in its container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(shown() instanceof VegaIDFragmentChangePassword);
    }

    // update email with the code sent to it
    @Test
    public void changeEmailWithTheSentCodeReportsTheNewEmail() {
        openAccountScreen();
        fillIdentityCard();
        // The same update fragment class serves both the email and the phone change.
        open(R.id.btn_change_email, VegaIDFragmentUpdatePhoneNumber.class);
        type(R.id.et_new_value, "moi@example.com");
        open(R.id.btn_update_value, VegaIDFragmentConfirmUpdateEmailOrPhone.class);
        // The code is the one the server last sent to the new email.
        type(R.id.et_code, server.lastOtp("moi@example.com"));
        click(R.id.btn_confirm_code);
        waitFor(() -> mChange != null);
        assertEquals(SDKHelper.VegaIDUpdateAccountType.CHANGE_EMAIL, mChange);
        // After the report the container goes back to the account controller, which must show the
        // new value.
        waitFor(() -> shown() instanceof VegaIDFragmentAccountController);
        assertEquals("moi@example.com", ((TextView) view(R.id.tv_account_email)).getText().toString());
    }

    // update phone with the code sent to it
    @Test
    public void changePhoneWithTheSentCodeReportsTheNewPhone() {
        openAccountScreen();
        fillIdentityCard();
        open(R.id.btn_change_phone, VegaIDFragmentUpdatePhoneNumber.class);
        type(R.id.et_new_value, "0912345678");
        open(R.id.btn_update_value, VegaIDFragmentConfirmUpdateEmailOrPhone.class);
        type(R.id.et_code, server.lastOtp("0912345678"));
        click(R.id.btn_confirm_code);
        waitFor(() -> mChange != null);
        assertEquals(SDKHelper.VegaIDUpdateAccountType.CHANGE_PHONE, mChange);
        waitFor(() -> shown() instanceof VegaIDFragmentAccountController);
        assertEquals("0912345678", ((TextView) view(R.id.tv_account_phone)).getText().toString());
    }

    @Test
    public void changeEmailWithoutAnIdentityCardIsRefused() {
        openAccountScreen();
        click(R.id.btn_change_email);
        // The refusal is immediate: a cmt_empty toast, and the account controller stays in the
        // container without any wait.
        assertEquals(mHome.getString(R.string.cmt_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof VegaIDFragmentAccountController);
    }

    // nickname
    @Test
    public void changeNicknameReportsToTheAccountListener() {
        openAccountScreen();
        open(R.id.btn_change_nickname, VegaIDUpdateNickNameFragment.class);
        type(R.id.et_nickname, "Rong Vang");
        click(R.id.btn_update_nickname);
        waitFor(() -> mChange != null);
        assertEquals(SDKHelper.VegaIDUpdateAccountType.UPDATE_INFO, mChange);
        // The new nickname must be stored in the singleton's account as well as reported.
        assertEquals("Rong Vang", NativeVegaID.getInstance().mAccount.mNickName);
    }

    // identity card
    @Test
    public void updateIdentityCardReportsIt() {
        openAccountScreen();
        fillIdentityCard();
        click(R.id.btn_update_identity);
        waitFor(() -> mChange != null);
        assertEquals(SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY, mChange);
        // The identity number entered must be stored in the singleton's account.
        assertEquals("012345678", NativeVegaID.getInstance().mAccount.mIdentity_Card);
    }

    // verify
    @Test
    public void verifyScreenConfirmsTheSentCode() {
        mDemo = logInDemo("nguoichoi1", "matkhau123", 5000);
        final String[] verified = new String[1];
        // The verify screen opens on its own pair of fragments, and its listener receives a
        // message once the code is confirmed.
        SDKHelper.showVerifyScreen((message, user, type) -> verified[0] = message);
        mHome = startNext(mDemo, VegaIDActivityHome.class);
        waitFor(() -> shown() instanceof VegaIDUpdateEmailOrPhoneFragment);
        type(R.id.et_verify_value, "nguoichoi@example.com");
        open(R.id.btn_send_code, VegaIDConfirmUpdateEmailOrPhoneFragment.class);
        type(R.id.et_code, server.lastOtp("nguoichoi@example.com"));
        click(R.id.btn_confirm_code);
        waitFor(() -> verified[0] != null);
        // A confirmed code also finishes the home screen.
        assertTrue(mHome.isFinishing());
    }
}
