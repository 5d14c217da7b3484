/*
 * Tests the SDK's coin recharge and balance calls from a logged-in demo, through the static
 * SDKHelper API rather than the Lua bridge. openCoinRecharge asks for a 10000 recharge, stores
 * whatever the recharge callback reports into fields, then starts the payment screen the demo
 * asked for. Fields that a callback sets start at Integer.MIN_VALUE, so an unchanged value shows
 * that callback never ran. Google Play purchases succeed only while googlePlayPays(true) is in
 * effect, and it is switched back off in a finally block.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.util.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.screen.RechargeTest.installMomo;
import static vn.com.mimenix.clipvn.screen.RechargeTest.row;
import static vn.com.mimenix.clipvn.screen.RechargeTest.startedForResult;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends SdkTestCase {
    /**
     * MIN_VALUE marks that no callback has run yet; the waits and asserts compare against it.
     */
    private int mCode = Integer.MIN_VALUE;
    private String mMessage;
    private SDKHelper.VegaIDPaymentWay mWay;
    private int mAmount;
    private int mRestored = Integer.MIN_VALUE;
    private String mMomoMessage;

    private VegaIDActivityBilling openCoinRecharge(GameDemoActivity demo) {
        SDKRecharseCoinObject coin = new SDKRecharseCoinObject();
        coin.setRecharseName("Nạp 10.000 đồng");
        coin.setRechargeAmout(10000);
        coin.setExtGame("");
        // Each report overwrites code, message, way and amount, so the fields always hold the last
        // one.
        SDKHelper.showRechargeGameCoin(coin, (code, message, way, amount) -> {
            mCode = code; mMessage = message; mWay = way; mAmount = amount;
        });
        return startNext(demo, VegaIDActivityBilling.class);
    }

    /** Google Play's side of a purchase: the stand-in completes it only when a test says so. */
    private static void googlePlayPays(boolean paid) throws Exception {
        // setAccessible lets the method be called even if it is not public, and because it is
        // static, invoke takes null as its target.
        Method m = BillingProcessor.class.getDeclaredMethod("setPaidForTest", boolean.class);
        m.setAccessible(true);
        m.invoke(null, paid);
    }

    @Test
    public void balanceIsReadFromTheServer() {
        logInDemo("player1", "secret1", 50000);
        // The callback's third value, the total, lands in mAmount.
        SDKHelper.getBalance((code, message, total) -> { mCode = code; mMessage = message; mAmount = total; });
        waitFor(() -> mCode != Integer.MIN_VALUE);
        assertEquals(0, mCode);
        // The 50000 given when the account was added comes back as the balance.
        assertEquals(50000, mAmount);
    }

    /** Play charged, the server refused to confirm: the next start sends the saved purchase again. */
    @Test
    public void unconfirmedGooglePurchaseIsSentAgainAtStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GameDemoActivity demo = logInDemo("player1", "secret1", 50000);
        VegaIDActivityBilling billing = openCoinRecharge(demo);
        // From here Play reports each purchase as paid; the finally block resets this even if a
        // step inside throws.
        googlePlayPays(true);
        try {
            row(billing, "Google Play").performClick();
            // The click goes to the name view inside the row of the 22.000 package.
            row(billing, "Gói 22.000đ").findViewById(R.id.tv_name_package).performClick();
            // The Google screen starts only after a package is chosen, so the wait lets that
            // happen before startNext reads it.
            waitFor(() -> shadowOf(billing).peekNextStartedActivity() != null);
            VegaIDRechargeGoogleActivity google = startNext(billing, VegaIDRechargeGoogleActivity.class);
            waitFor(google::isFinishing);
        } finally {
            googlePlayPays(false);
        }
        // Play charged but the server did not confirm, so the toast carries the server's refusal
        // and the purchase signature stays saved for a retry.
        assertEquals("Giao dịch chưa được thanh toán", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.getSignatureConfirm(app).isEmpty());

        // Set so that a restore reported during the retry would show up in mRestored.
        NativeVegaID.getInstance().onRestoreBillingGoogleListener = (code, message, amount) -> mRestored = code;
        ((ApplicationBaseVegaID) app).checkBillingGoogle();
        // checkBillingGoogle sends the saved purchase again, and the saved signature being emptied
        // marks the retry as done.
        waitFor(() -> PreferenceUtil.getSignatureConfirm(app).isEmpty());
        // Neither the restore listener nor the recharge callback heard anything, so the retry
        // clears the purchase without reporting it.
        assertEquals(Integer.MIN_VALUE, mRestored);
        assertEquals(Integer.MIN_VALUE, mCode);
    }

    /** The wallet app comes back to the game's activity by a deep link; the game hands it to the SDK. */
    @Test
    public void momoReturnByDeepLink() {
        // The wallet app must look installed for its row to start it.
        installMomo();
        GameDemoActivity demo = logInDemo("player1", "secret1", 50000);
        VegaIDActivityBilling billing = openCoinRecharge(demo);
        row(billing, "Ví MoMo").performClick();
        // The row started the wallet with that action for a result, but its answer comes back
        // through the deep link below.
        startedForResult(shadowOf(billing), "com.android.momo.PAYMENT");

        NativeVegaID.getInstance().onPayMomoListener = (code, message) -> mMomoMessage = code + " " + message;
        // The wallet returns status and message as query parameters of the game's link.
        demo.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vegademo://momo?status=1&message=Cancelled")));
        // The game passes its activity, and the SDK reads the link from that activity's intent.
        SDKHelper.setDeeplinkMomo(demo);
        // status=1 and the message reach both the wallet listener and the recharge callback: code
        // 1, way MOMO.
        assertEquals("1 Cancelled", mMomoMessage);
        assertEquals(1, mCode);
        assertEquals("Cancelled", mMessage);
        assertEquals(SDKHelper.VegaIDPaymentWay.MOMO, mWay);
        // The reported amount equals the account's 50000 balance, not the 10000 asked for.
        assertEquals(50000, mAmount);
        // a link with no status
        demo.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vegademo://momo?message=Cancelled")));
        SDKHelper.setDeeplinkMomo(demo);
        // A link without a status parameter is reported with code -999.
        assertEquals("-999 Cancelled", mMomoMessage);
    }
}
