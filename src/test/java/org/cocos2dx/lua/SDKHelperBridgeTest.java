/*
 * Drives the Lua game's bridge through SDKHelper.getInstance() inside a freshly set-up
 * AppActivity, then checks the calls recorded by Cocos2dxLuaJavaBridge.getCalls(), where index 0
 * of each call is the event name and index 1 its payload. Each test first notes how many calls
 * already exist, so luaCalls and lastCall see only the calls made since its own activity started.
 * Login helpers chain: logInGamer adds the account on the test server and asks the bridge to log
 * in, then logIn starts the login screen the bridge asked for and waits for a new Lua call.
 * Payment helpers build on a logged-in player: payPackage opens the payment screen and payByCard
 * submits a card on it.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.SDKUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Lua game's bridge (org.cocos2dx.lua.SDKHelper), driven as the game drives it; each test checks what
 * reached Lua through the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SDKHelperBridgeTest extends SdkTestCase {
    /**
     * The activity the bridge runs in, built anew before each test.
     */
    private AppActivity game;
    /**
     * Size of the engine's call log before this test's activity is built; the log is reached
     * statically and may hold calls from earlier tests, so luaCalls slices from this index.
     */
    private int mCallsBefore;

    @Before
    public void startGame() {
        // Read before the activity is built, so any call made while it starts up counts as this
        // test's.
        mCallsBefore = Cocos2dxLuaJavaBridge.getCalls().size();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With a condition that is already true, waitFor idles the main looper once, which lets
        // start-up work and posted messages run before the test acts.
        waitFor(() -> true);
    }

    @Test
    public void initReachesNoLuaAndAsksForTheFloatingButton() {
        // Starting the activity alone sends nothing to Lua; its only visible effect is the dialog
        // asking to show the floating button.
        assertTrue(luaCalls().isEmpty());
        assertEquals(game.getString(R.string.control_show_floating_button_screen),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loginHandsTheAccountToLua() throws Exception {
        // A balance of 0, since only the login matters here.
        logInGamer(0);

        // The newest Lua call must be the login event, with the account as JSON text.
        String[] call = lastCall();
        assertEquals("sdk_login_success", call[0]);
        JSONObject account = new JSONObject(call[1]);
        assertEquals("gamer1", account.getString("name"));
        // Only checks that a token is present, because its value comes from the server.
        assertFalse(account.getString("access_token").isEmpty());
    }

    @Test
    public void switchAccountLogsOutThenLogsInTheOther() throws Exception {
        server.addAccount("gamer1", "matkhau1", 0);
        server.addAccount("gamer2", "matkhau2", 0);
        // Login makes the bridge start the login screen, and logIn then fills it with gamer1's
        // credentials.
        SDKHelper.getInstance().login();
        logIn("gamer1", "matkhau1");

        // switchAccount is expected to log out and start the login screen again, so a second logIn
        // fills that new screen.
        SDKHelper.getInstance().switchAccount();
        logIn("gamer2", "matkhau2");

        List<String[]> calls = luaCalls();
        // The call just before the last must be the logout, which proves the order: logout first,
        // then gamer2's login.
        assertEquals("sdk_logout_success", calls.get(calls.size() - 2)[0]);
        assertEquals("gamer2", new JSONObject(lastCall()[1]).getString("name"));
    }

    @Test
    public void logoutTellsLua() {
        logInGamer(0);

        SDKHelper.getInstance().logout();
        // Lets the logout's work on the main looper finish before the checks.
        waitFor(() -> true);

        assertEquals("sdk_logout_success", lastCall()[0]);
        // The logout event carries an empty payload.
        assertEquals("", lastCall()[1]);
        // The SDK's own SDKHelper in the home package, not the bridge class of the same name, must
        // also report no login.
        assertFalse(vn.com.mimenix.clipvn.home.SDKHelper.hasLogin());
    }

    @Test
    public void showSDKFloatShowsAndHidesTheFloatingButton() {
        // The bridge starts the FloatingButton service with an action rather than drawing a view;
        // the shadow records started services in order, so the next two intents are the show and
        // then the close.
        SDKHelper.getInstance().showSDKFloat(true);
        Intent shown = shadowOf(game.getApplication()).getNextStartedService();
        SDKHelper.getInstance().showSDKFloat(false);
        Intent closed = shadowOf(game.getApplication()).getNextStartedService();

        assertEquals(FloatingButton.class.getName(), shown.getComponent().getClassName());
        assertEquals("SHOW", shown.getAction());
        assertEquals("CLOSE_ALL", closed.getAction());
        // Showing or hiding the button does not talk to Lua.
        assertTrue(luaCalls().isEmpty());
    }

    @Test
    public void payByUnpaidCardReachesNoLua() {
        // The test server is not set to paid here, so a refusal is expected.
        VegaIDActivityBilling billing = payByCard();
        // Waits for the server's refusal, code -60 with its message, to show up as a toast.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-60 - Giao dịch chưa được thanh toán"));

        // The last Lua call is still the login made inside payByCard, so the refused payment
        // reached no Lua, and the payment screen stays open.
        assertEquals("sdk_login_success", lastCall()[0]);
        assertFalse(billing.isFinishing());
    }

    @Test
    public void payByPaidCardTellsLua() {
        // With the server set to paid, the same card flow ends in success.
        server.setPaid(true);
        VegaIDActivityBilling billing = payByCard();
        // Waits for the pay event rather than a toast, because the success is heard through Lua.
        waitFor(() -> "sdk_pay_success".equals(lastCall()[0]));

        assertEquals("", lastCall()[1]);
        // A successful payment closes the payment screen.
        assertTrue(billing.isFinishing());
    }

    @Test
    public void exitClosesTheSdkScreensAndTellsLua() {
        // No account is added, because the login screen only has to be open for exit to close it.
        SDKHelper.getInstance().login();
        VegaIDActivityHome home = startNext(game, VegaIDActivityHome.class);

        SDKHelper.getInstance().exit();
        // exit must finish the open login screen; waitFor runs the looper until it does.
        waitFor(home::isFinishing);

        assertEquals("sdk_exit_game", lastCall()[0]);
        assertEquals("", lastCall()[1]);
    }

    @Test
    public void submittedRoleGoesWithAWalletPayment() {
        // A balance of 20000 covers the 10000 package, so the wallet row can pay it.
        logInGamer(20000);
        HashMap<String, String> role = new HashMap<>();
        role.put("roleId", "r42");
        role.put("roleName", "Hiệp sĩ");
        role.put("serverId", "3");
        // The role is given before the payment, and the order placed later must carry it.
        SDKHelper.getInstance().submitRoleInfo(role);

        VegaIDActivityBilling billing = payPackage();
        // Tapping the wallet row places the order that carries the role.
        clickRow(findText(billing.getWindow().getDecorView(), "Ví Vxu"));
        waitFor(() -> server.lastOrderRole() != null);
        // The server records the role as serverId/roleId, so 3 and r42 give 3/r42.
        assertEquals("3/r42", server.lastOrderRole());
    }

    @Test
    public void wifiStateAnswersWhetherWifiIsOn() {
        // checkWifiState must follow the enabled flag set on the system WifiManager, both ways.
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertTrue(SDKUtils.checkWifiState());
        wifi.setWifiEnabled(false);
        assertFalse(SDKUtils.checkWifiState());
    }

    @Test
    public void permissionResultReachesLuaAsJson() {
        // Calls the activity's callback directly, as the system would after a permission prompt:
        // request code 7 and one granted camera permission.
        game.onRequestPermissionsResult(7, new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});

        assertEquals("sdk_permissions_result", lastCall()[0]);
        // PERMISSION_GRANTED is 0, so the results array holds 0, and the JSON keys come in the
        // order requestCode, permissions, results.
        assertEquals("{\"requestCode\":7,\"permissions\":[\"android.permission.CAMERA\"],\"results\":[0]}",
                lastCall()[1]);
    }

    /** Logs in on the login screen the bridge opened, and waits until Lua hears of it. */
    private void logIn(String name, String password) {
        // The bridge's login request started VegaIDActivityHome from the game, and startNext
        // builds it from that intent.
        VegaIDActivityHome home = startNext(game, VegaIDActivityHome.class);
        // Counted before typing, so the wait ends on the first new Lua call and not an older one.
        int before = luaCalls().size();
        typeAndLogin(home, name, password);
        waitFor(() -> luaCalls().size() > before);
    }

    /** gamer1, with that wallet balance, logs in on the login screen the bridge opens. */
    private void logInGamer(int balance) {
        // Each call adds gamer1 with the given wallet balance.
        server.addAccount("gamer1", "matkhau1", balance);
        SDKHelper.getInstance().login();
        logIn("gamer1", "matkhau1");
    }

    /** Logs in, then pays a 10000 package by phone card. */
    private VegaIDActivityBilling payByCard() {
        logInGamer(0);
        VegaIDActivityBilling billing = payPackage();
        // This is the phone-card row; the card form appears after the tap, so the wait lets it
        // show before its fields are filled.
        clickRow(findText(billing.getWindow().getDecorView(), "Thẻ điện thoại"));
        waitFor(() -> billing.findViewById(R.id.et_number_card) != null);
        ((EditText) billing.findViewById(R.id.et_number_card)).setText("123456789012");
        ((EditText) billing.findViewById(R.id.et_number_serial)).setText("987654321098");
        // Submits the card; callers wait for the server's reply themselves.
        billing.findViewById(R.id.btn_pay_by_card_continue).performClick();
        return billing;
    }

    /** Pays a 10000 package as the game does; returns the payment screen once it lists its ways. */
    private VegaIDActivityBilling payPackage() {
        HashMap<String, String> info = new HashMap<>();
        info.put("productId", "goi1");
        info.put("productName", "Gói 10000");
        info.put("productType", "1");
        info.put("price", "10000");
        // The bridge takes the product map and starts the payment screen from the game.
        SDKHelper.getInstance().pay(info);

        VegaIDActivityBilling billing = startNext(game, VegaIDActivityBilling.class);
        // The payment ways load from the server, and the phone-card row showing means the list has
        // arrived.
        waitFor(() -> findText(billing.getWindow().getDecorView(), "Thẻ điện thoại") != null);
        return billing;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly;
     * returns null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Labels do not carry the click listener of their row, so this walks up from the label to the
     * first ancestor that has one and clicks it.
     */
    private static void clickRow(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private List<String[]> luaCalls() {
        List<String[]> calls = Cocos2dxLuaJavaBridge.getCalls();
        // Only the calls made since this test's start.
        return calls.subList(mCallsBefore, calls.size());
    }

    private String[] lastCall() {
        List<String[]> calls = luaCalls();
        // Throws IndexOutOfBoundsException when no call has been made since the test started.
        return calls.get(calls.size() - 1);
    }
}
