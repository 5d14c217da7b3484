/*
 * Covers game-coin, Vxu-wallet, Zen and gaba payments after a login: each open helper logs in the
 * demo, calls one SDKHelper entry with this::heard as listener and returns the billing activity it
 * started. heard stores the last report in the m fields, and mCode keeps Integer.MIN_VALUE until a
 * report arrives, so an unchanged mCode means the listener stayed silent. The static helpers find
 * rows by their text rather than by position, answer the wallet app's result, walk the Google Play
 * refusal and drain started-for-result intents; PayPackageWaysTest reuses row, sendAmount and
 * installMomo.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.SDKGabaPaymentObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Game-coin, Vxu-wallet, Zen and gaba payments after a login, against the stand-in server, which answers
 * every charge unpaid unless a test switches it to paid. Where the code answers a refused charge with a
 * toast and keeps the screen (card, web, MoMo and Google ways), the game's listener stays silent; payments
 * from the Vxu wallet and the paid runs report to the listener of the call that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends SdkTestCase {
    /**
     * Integer.MIN_VALUE is the "nothing heard" mark that the unpaid tests assert; a real report
     * overwrites it.
     */
    private int mCode = Integer.MIN_VALUE;
    private String mMessage;
    private SDKHelper.VegaIDPaymentWay mWay;
    private int mAmount;
    private GameDemoActivity mDemo;

    /**
     * Matches the SDK's four-argument listener so each open helper can pass this::heard; every
     * report overwrites all four fields.
     */
    private void heard(int code, String message, SDKHelper.VegaIDPaymentWay way, int amount) {
        mCode = code;
        mMessage = message;
        mWay = way;
        mAmount = amount;
    }

    /** The row of the payment list that shows the given text, once the list shows it. */
    public static View row(Activity act, String text) {
        // A one-slot array carries the found row out of the lambda, where a local variable could
        // not be assigned.
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = act.findViewById(R.id.listMenu);
            if (list == null) {
                return false;
            }
            // The list is measured and laid out at 1080 by 20000 on each check, so far more rows
            // are laid out as children than one screen holds and a row low in the list can still
            // be found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            // Only laid-out children are searched, so a row is found only once the list has bound
            // it.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static boolean shows(View v, String text) {
        // contentEquals compares against the TextView's CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // Searches the subtree depth-first, returning at the first TextView whose text matches.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The MoMo wallet app is on the device. */
    public static void installMomo() {
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.mservice.momotransfer";
        // Registers the wallet app's package with Robolectric's package manager, so checks for an
        // installed wallet app find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(momo);
    }

    /** The MoMo app, started by the SDK, answers with a payment token. */
    private static void answerFromMomo(VegaIDActivityBilling billing) {
        ShadowActivity shadow = shadowOf(billing);
        // Waits for the SDK's call to the wallet app, dropping any other started-for-result
        // intents before it.
        Intent toMomo = startedForResult(shadow, "com.android.momo.PAYMENT");
        // Delivers RESULT_OK with status 0 and a token, the answer that makes the SDK send the
        // token to the server.
        shadow.receiveResult(toMomo, Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("data", "momo-token"));
    }

    /** A Google Play package is picked; the order is made and Google Play refuses the charge. */
    private static void googleRefuses(VegaIDActivityBilling billing) {
        // Each row call waits for its text to appear, so the package list is searched only after
        // the Google Play way has opened it.
        row(billing, "Google Play").performClick();
        // The package is picked by its tv_name_package view, the clickable part of the row.
        row(billing, "Gói 22.000đ").findViewById(R.id.tv_name_package).performClick();
        waitFor(() -> shadowOf(billing).peekNextStartedActivity() != null);
        VegaIDRechargeGoogleActivity google = startNext(billing, VegaIDRechargeGoogleActivity.class);
        waitFor(google::isFinishing);
        assertEquals(google.getString(R.string.payment_google_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The intent with the given action that the activity started for a result (earlier ones are dropped). */
    public static Intent startedForResult(ShadowActivity shadow, String action) {
        // A one-slot array carries the matching intent out of the lambda.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the started-for-result queue at each check, so non-matching intents are
            // consumed and lost.
            while ((next = shadow.getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Logs in with the given balance, then opens a 10000 game-coin recharge that reports to heard.
     */
    private VegaIDActivityBilling openCoinRecharge(int balance) {
        mDemo = logInDemo("player1", "secret1", balance);
        SDKRecharseCoinObject coin = new SDKRecharseCoinObject();
        coin.setRecharseName("Nạp 10.000 đồng");
        coin.setRechargeAmout(10000);
        coin.setExtGame("");
        SDKHelper.showRechargeGameCoin(coin, this::heard);
        return startNext(mDemo, VegaIDActivityBilling.class);
    }

    @Test
    public void coinByCardChecksTheFormThenMeetsUnpaid() {
        // Opened from the demo's recharge button rather than SDKHelper, so heard is never
        // registered for this test.
        mDemo = logInDemo("player1", "secret1", 50000);
        mDemo.findViewById(R.id.btn_recharge).performClick();
        VegaIDActivityBilling billing = startNext(mDemo, VegaIDActivityBilling.class);
        row(billing, "Thẻ điện thoại").performClick();
        View form = row(billing, billing.getString(R.string.ui_continue));
        // With both fields empty, the serial is checked first.
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        assertEquals(billing.getString(R.string.card_serial_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        // A serial alone still fails on the missing card code.
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        assertEquals(billing.getString(R.string.card_code_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        ((EditText) form.findViewById(R.id.et_number_card)).setText("999888777");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        // A complete form reaches the server, whose refusal shows error code -60 while the screen
        // stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("-60"));
        assertFalse(billing.isFinishing());
    }

    @Test
    public void coinHidesTooSmallAVxuWalletAndAtmPageMeetsUnpaid() throws Exception {
        // A balance of 5 is too small for the Vxu wallet to pay the coin recharge.
        VegaIDActivityBilling billing = openCoinRecharge(5);
        // Waits for the list to show a known way first, so the check that Vxu is absent is not
        // made on an empty list.
        row(billing, "Thẻ ATM nội địa");
        assertFalse(shows(billing.findViewById(R.id.listMenu), "Ví Vxu"));
        row(billing, "Thẻ ATM nội địa").performClick();
        followPaymentPage(billing);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        // After the refusal the coin recharge fragment is shown again.
        waitFor(() -> billing.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VegaIDRechargeCoinFragment);
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void coinByVisaWhenPaidReportsVisa() throws Exception {
        server.setPaid(true);
        VegaIDActivityBilling billing = openCoinRecharge(50000);
        row(billing, "Thẻ Visa/Master").performClick();
        followPaymentPage(billing);
        waitFor(billing::isFinishing);
        assertEquals(SDKHelper.VegaIDPaymentWay.VISA, mWay);
        // The recharge of 10000 is reported with an amount of 10, the same as the wallet debit in
        // coinFromTheVxuWallet.
        assertEquals(10, mAmount);
    }

    @Test
    public void coinByWalletPageMeetsUnpaid() throws Exception {
        VegaIDActivityBilling billing = openCoinRecharge(50000);
        row(billing, "Ví điện tử").performClick();
        followPaymentPage(billing);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void coinFromTheVxuWallet() {
        VegaIDActivityBilling billing = openCoinRecharge(50000);
        row(billing, "Ví Vxu").performClick();
        waitFor(billing::isFinishing);
        // 50000 - 49990 = 10: the wallet is charged 10 for the 10000 recharge.
        assertEquals(49990, server.balance("player1"));
        assertEquals(0, mCode);
        assertEquals("Thanh toán thành công", mMessage);
        assertEquals(SDKHelper.VegaIDPaymentWay.VXU, mWay);
        assertEquals(10, mAmount);
        // the role the demo set at login goes with the purchase
        assertEquals("1/{\"order\":\"12312\"}", server.lastOrderRole());
    }

    @Test
    public void coinByMomoMeetsUnpaid() {
        installMomo();
        // installMomo must run before the billing screen is opened so the wallet app is found.
        VegaIDActivityBilling billing = openCoinRecharge(50000);
        row(billing, "Ví MoMo").performClick();
        answerFromMomo(billing);
        waitFor(() -> "Giao dịch chưa được thanh toán".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void coinByGoogleMeetsUnpaid() {
        VegaIDActivityBilling billing = openCoinRecharge(50000);
        googleRefuses(billing);
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    // Vxu wallet top-ups

    private VegaIDActivityBilling openVxuRecharge() {
        // Logs in with 50000 and opens a Vxu wallet top-up that reports to heard.
        mDemo = logInDemo("player1", "secret1", 50000);
        SDKHelper.showRechargeWalletVxu(this::heard);
        return startNext(mDemo, VegaIDActivityBilling.class);
    }

    /** The amount form of a web, MoMo or Zen Vxu way, filled and sent. */
    static void sendAmount(VegaIDActivityBilling billing, String way, String amount) {
        // Picking a way replaces the list with its amount form, which the next row call finds by
        // its button text.
        row(billing, way).performClick();
        // The form row is found by the recharge button's text, then its fields are reached from
        // that row.
        View form = row(billing, billing.getString(R.string.ui_recharge));
        ((EditText) form.findViewById(R.id.et_register_mail_or_phone)).setText(amount);
        // sendAmount only clicks; callers check the toast or follow the payment page afterwards.
        form.findViewById(R.id.btn_recharge).performClick();
    }

    @Test
    public void vxuByCardMeetsUnpaid() {
        // Opened from the demo's button, so no listener is set and only the balance is checked.
        mDemo = logInDemo("player1", "secret1", 50000);
        mDemo.findViewById(R.id.btn_recharge_vxu).performClick();
        VegaIDActivityBilling billing = startNext(mDemo, VegaIDActivityBilling.class);
        row(billing, "Thẻ điện thoại").performClick();
        View form = row(billing, billing.getString(R.string.ui_continue));
        ((EditText) form.findViewById(R.id.et_number_card)).setText("999888777");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        // A card code without a serial is refused for the serial first.
        assertEquals(billing.getString(R.string.card_serial_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("-60"));
        // The refused card charge leaves the 50000 balance untouched.
        assertEquals(50000, server.balance("player1"));
    }

    @Test
    public void vxuByAtmChecksTheAmountThenMeetsUnpaid() throws Exception {
        VegaIDActivityBilling billing = openVxuRecharge();
        // An empty amount is refused before any page opens.
        sendAmount(billing, "Thẻ ATM nội địa", "");
        assertEquals(billing.getString(R.string.amount_empty), ShadowToast.getTextOfLatestToast());
        View form = row(billing, billing.getString(R.string.ui_recharge));
        ((EditText) form.findViewById(R.id.et_register_mail_or_phone)).setText("5");
        form.findViewById(R.id.btn_recharge).performClick();
        // 5 is refused as not enough.
        assertEquals(billing.getString(R.string.amount_not_enough), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_register_mail_or_phone)).setText("3000000000");
        form.findViewById(R.id.btn_recharge).performClick();
        // 3000000000 is larger than Integer.MAX_VALUE and is refused as invalid.
        assertEquals(billing.getString(R.string.amount_invalid), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_register_mail_or_phone)).setText("50");
        // 50 passes the checks and opens the payment page.
        form.findViewById(R.id.btn_recharge).performClick();
        followPaymentPage(billing);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    /** After a coin recharge, a paid Visa top-up reaches the Vxu listener alone, as VISA. */
    @Test
    public void vxuByVisaWhenPaidAfterACoinRecharge() throws Exception {
        server.setPaid(true);
        // Leaves a coin recharge billing screen, with heard as its listener, open behind the Vxu
        // top-up started next.
        openCoinRecharge(50000);
        List<String> vxu = new ArrayList<>();
        SDKHelper.showRechargeWalletVxu((code, msg, way, amount) -> vxu.add(code + " " + way + " " + amount));
        // openCoinRecharge already took the coin screen, so startNext returns the Vxu top-up
        // screen.
        VegaIDActivityBilling billing = startNext(mDemo, VegaIDActivityBilling.class);
        sendAmount(billing, "Thẻ Visa/Master", "70");
        followPaymentPage(billing);
        waitFor(billing::isFinishing);
        // The amount reported is the new balance: 50000 + 70 = 50070.
        assertEquals(Arrays.asList("0 VISA 50070"), vxu);
        // The coin recharge's listener hears nothing from the Vxu top-up.
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    /** The one paid run: the wallet partner pays, the SDK confirms, the game hears a MoMo success. */
    @Test
    public void vxuByMomoWhenPaid() {
        installMomo();
        server.setPaid(true);
        VegaIDActivityBilling billing = openVxuRecharge();
        // Sends an amount of 50 before the wallet app answers.
        sendAmount(billing, "Ví MoMo", "50");
        answerFromMomo(billing);
        waitFor(() -> mCode != Integer.MIN_VALUE);
        assertEquals(0, mCode);
        assertEquals("Thanh toán thành công", mMessage);
        assertEquals(SDKHelper.VegaIDPaymentWay.MOMO, mWay);
        // 50000 + 50 = 50050, reported as the amount and kept as the balance.
        assertEquals(50050, mAmount);
        assertEquals(50050, server.balance("player1"));
    }

    // Zen, for a game set up as a ZenID service

    private VegaIDActivityBilling openZenRecharge(int balance) {
        // Sets the ZENID service type on the NativeVegaID instance before logging in.
        NativeVegaID.getInstance().mServiceType = SDKHelper.VegaIDServiceType.ZENID;
        mDemo = logInDemo("player1", "secret1", balance);
        SDKRecharseCoinObject coin = new SDKRecharseCoinObject();
        coin.setRecharseName("Nạp 20.000 Zen");
        coin.setRechargeAmout(20000);
        coin.setExtGame("");
        SDKHelper.showRechaseZenId(coin, this::heard);
        return startNext(mDemo, VegaIDActivityBilling.class);
    }

    @Test
    public void zenWaysComeBackOnceAnExpiredTokenIsRefreshed() {
        // Gives new access tokens a lifetime of 3000 so the token issued now expires during the
        // test.
        server.setAccessTokenLifetime(3000);
        VegaIDActivityBilling billing = openZenRecharge(50000);
        row(billing, "Thẻ điện thoại").performClick();
        // Waits until the server no longer accepts the stored access token.
        waitFor(() -> !server.acceptsToken(PreferenceUtil.getRememberAccessToken(billing)));
        // Lengthens the lifetime so the refreshed token stays valid for the rest of the test.
        server.setAccessTokenLifetime(3600000);
        // Going back from the card screen must reload the way list with the expired token.
        billing.findViewById(R.id.back_navigation_fake).performClick();
        // Finding "Ví MoMo" again shows the list came back after the token was refreshed.
        row(billing, "Ví MoMo");
    }

    @Test
    public void zenByCardMeetsUnpaid() {
        VegaIDActivityBilling billing = openZenRecharge(50000);
        row(billing, "Thẻ điện thoại").performClick();
        View form = row(billing, billing.getString(R.string.ui_continue));
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        ((EditText) form.findViewById(R.id.et_number_card)).setText("999888777");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-60"));
        assertEquals(Integer.MIN_VALUE, mCode);
        // A refused card charge leaves mZenAmount at "0".
        assertEquals("0", NativeVegaID.getInstance().mZenAmount);
    }

    @Test
    public void zenByAtmChecksTheAmountThenMeetsUnpaid() throws Exception {
        VegaIDActivityBilling billing = openZenRecharge(50000);
        // 5000 is refused as not enough for the 20000 Zen recharge.
        sendAmount(billing, "Thẻ ATM nội địa", "5000");
        assertEquals(billing.getString(R.string.amount_not_enough), ShadowToast.getTextOfLatestToast());
        View form = row(billing, billing.getString(R.string.ui_recharge));
        ((EditText) form.findViewById(R.id.et_register_mail_or_phone)).setText("20000");
        form.findViewById(R.id.btn_recharge).performClick();
        followPaymentPage(billing);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void zenByVisaWhenPaidReportsVisa() throws Exception {
        server.setPaid(true);
        VegaIDActivityBilling billing = openZenRecharge(50000);
        sendAmount(billing, "Thẻ Visa/Master", "20000");
        followPaymentPage(billing);
        waitFor(billing::isFinishing);
        assertEquals(SDKHelper.VegaIDPaymentWay.VISA, mWay);
        assertEquals(20000, mAmount);
    }

    @Test
    public void zenFromTheVxuWallet() {
        VegaIDActivityBilling billing = openZenRecharge(50000);
        sendAmount(billing, "Ví Vxu", "20000");
        waitFor(billing::isFinishing);
        // 50000 - 20000 = 30000: the Zen amount is taken from the wallet one for one.
        assertEquals(30000, server.balance("player1"));
        assertEquals(SDKHelper.VegaIDPaymentWay.VXU, mWay);
    }

    @Test
    public void zenByMomoMeetsUnpaid() {
        installMomo();
        VegaIDActivityBilling billing = openZenRecharge(50000);
        sendAmount(billing, "Ví MoMo", "20000");
        answerFromMomo(billing);
        waitFor(() -> "Giao dịch chưa được thanh toán".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void zenHidesTooSmallAVxuWalletAndGoogleMeetsUnpaid() {
        // A balance of 5 hides the Vxu way from the Zen list.
        VegaIDActivityBilling billing = openZenRecharge(5);
        row(billing, "Google Play");
        // The "Google Play" row was found first, so the list had loaded before Vxu's absence is
        // checked.
        assertFalse(shows(billing.findViewById(R.id.listMenu), "Ví Vxu"));
        googleRefuses(billing);
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    // gaba / game-offline payment

    private VegaIDActivityBilling openGabaPayment() {
        mDemo = logInDemo("player1", "secret1", 50000);
        // The offline item has an amount of 20 and names the app and player sent along with the
        // payment.
        SDKGabaPaymentObject item = new SDKGabaPaymentObject();
        item.setProductId("7");
        item.setProductType("1");
        item.setProductName("Gói offline");
        item.setProductAmount(20);
        item.setAppName("game");
        item.setPlayer("hero");
        // Unlike the other entries, showPaymentGaba takes the demo activity as its first argument.
        SDKHelper.showPaymentGaba(mDemo, item, this::heard);
        return startNext(mDemo, VegaIDActivityBilling.class);
    }

    @Test
    public void gabaByCardChecksTheFormThenMeetsUnpaid() {
        VegaIDActivityBilling billing = openGabaPayment();
        row(billing, "Thẻ điện thoại").performClick();
        View form = row(billing, billing.getString(R.string.ui_continue));
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        // With only the serial filled, the missing card code is refused.
        assertEquals(billing.getString(R.string.card_code_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_number_serial)).setText("111222333");
        ((EditText) form.findViewById(R.id.et_number_card)).setText("999888777");
        form.findViewById(R.id.btn_pay_by_card_continue).performClick();
        // The gaba card refusal shows the server's text alone, without the -60 prefix used by the
        // coin and Zen cards.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("Giao dịch chưa được thanh toán"));
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    @Test
    public void gabaByAtmPageMeetsUnpaid() throws Exception {
        VegaIDActivityBilling billing = openGabaPayment();
        row(billing, "Thẻ ATM nội địa").performClick();
        followPaymentPage(billing);
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    /** The server's result link carries the amount URL-encoded, as its other values. */
    @Test
    public void gabaByAtmWhenPaidReportsTheServerAmount() throws Exception {
        server.setPaid(true);
        VegaIDActivityBilling billing = openGabaPayment();
        row(billing, "Thẻ ATM nội địa").performClick();
        followPaymentPage(billing);
        waitFor(billing::isFinishing);
        assertEquals(0, mCode);
        assertEquals(SDKHelper.VegaIDPaymentWay.ATM, mWay);
        // The listener gets 20000 from the server's result link, not the item's amount of 20.
        assertEquals(20000, mAmount);
    }
}
