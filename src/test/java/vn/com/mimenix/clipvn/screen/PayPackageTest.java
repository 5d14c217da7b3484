/*
 * Drives package purchases through the demo activity and the SDKHelper entry points under
 * Robolectric, then checks the payment ways the billing screen lists, the toasts, the account
 * balance and what each listener hears. The static helpers form a chain: shown finds the fragment
 * in the billing container, ways waits for its list to load and reads the way titles, and pickWay
 * turns a title back into an adapter position and clicks it through row. The account server, the
 * login helpers, waitFor and startNext are inherited from SdkTestCase. PayPackageWaysTest reuses
 * these helpers.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.onPaymentWithLoginListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Buying a package, started as the demo or a game starts it. */
@RunWith(RobolectricTestRunner.class)
public class PayPackageTest extends SdkTestCase {

    static VegaIDActivityBilling buyByDemo(GameDemoActivity demo, int button) {
        // The click must come first: startNext then picks up the billing activity that the click
        // asked the demo to start.
        demo.findViewById(button).performClick();
        return startNext(demo, VegaIDActivityBilling.class);
    }

    static SDKProductObject product() {
        SDKProductObject product = new SDKProductObject();
        product.setProductId("1");
        product.setProductType("1");
        product.setProductName("Gói VIP 1");
        product.setProductRequestPrice(20000);
        return product;
    }

    static Fragment shown(VegaIDActivityBilling bill) {
        // Returns whatever fragment currently fills the billing container, so callers check its
        // type before using its view.
        return bill.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Names of the payment ways on the package screen, once the server's list has arrived. */
    static List<String> ways(VegaIDActivityBilling bill) {
        // Reads the list only once the package fragment is shown, has a view and shows more than
        // two children, so the names come from the server's list and not from a half-built screen.
        waitFor(() -> shown(bill) instanceof VegaIDPayPackageFragment && shown(bill).getView() != null
                && ((RecyclerView) shown(bill).getView().findViewById(R.id.listMenu)).getChildCount() > 2);
        RecyclerView list = shown(bill).getView().findViewById(R.id.listMenu);
        List<String> names = new ArrayList<>();
        // Walks every adapter position, not only the laid-out children, since row scrolls each
        // position into view first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.tv_title);
            // Rows without a tv_title view add no name, so index i in the returned list is not
            // adapter position i.
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    static View row(RecyclerView list, int position) {
        // Scrolling makes the RecyclerView bind a holder for that position; without the wait the
        // holder could still be null.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the payment way with that name, as a user would. */
    static void pickWay(VegaIDActivityBilling bill, String name) {
        // Adds 2 to turn a way's index in ways() into its adapter position, so the first way, "Ví
        // Vxu" at index 0, is clicked at position 2; a missing name gives -1 + 2 = 1.
        int position = ways(bill).indexOf(name) + 2;
        RecyclerView list = shown(bill).getView().findViewById(R.id.listMenu);
        // A position below 2 can only come from indexOf returning -1, so the test fails with the
        // name instead of clicking an unrelated row.
        if (position < 2) {
            fail("no way " + name);
        }
        row(list, position).performClick();
        waitFor(() -> true);
    }

    @Test
    public void demoBuyButtonOffersTheServerWaysAndVxuPaysTheDemoListener() {
        // Logs in player1 with a balance of 20000, the same as the product price set in product().
        GameDemoActivity demo = logInDemo("player1", "secret12", 20000);
        List<String> serverWays = Arrays.asList("Ví Vxu", "Thẻ điện thoại", "Thẻ ATM nội địa", "Thẻ Visa/Master",
                "Ví điện tử", "BankPlus", "Ví MoMo", "Google Play");
        // The buy-all button must list the same server ways as the single-package button checked
        // next.
        assertEquals(serverWays, ways(buyByDemo(demo, R.id.btn_buy_all_package)));
        VegaIDActivityBilling bill = buyByDemo(demo, R.id.btn_buy_package);

        assertEquals(serverWays, ways(bill));
        pickWay(bill, "Ví Vxu");
        // The billing activity finishing marks the end of the Vxu payment.
        waitFor(bill::isFinishing);

        assertEquals("Thanh toán thành công", ShadowToast.getTextOfLatestToast());
        // The Vxu payment took money from the 20000 balance it started with.
        assertTrue(server.balance("player1") < 20000);
    }

    @Test
    public void showPaymentOTTReportsToTheListenerItSets() {
        GameDemoActivity demo = logInDemo("player1", "secret12", 20000);
        List<String> heard = new ArrayList<>();
        // Registers an earlier purchase listener; the final assertion shows it hears nothing once
        // showPaymentOTT sets its own.
        SDKHelper.showPurchaseItem(product(), (code, msg, way, amount) -> heard.add("earlier purchase"));
        // Drops the billing activity the earlier call started, so startNext below gets the one
        // showPaymentOTT starts.
        shadowOf(demo).getNextStartedActivity();

        SDKHelper.showPaymentOTT(demo, product(), (code, msg, way, amount) -> heard.add(code + " " + msg + " " + way + " " + amount));
        VegaIDActivityBilling bill = startNext(demo, VegaIDActivityBilling.class);
        pickWay(bill, "Ví Vxu");
        waitFor(bill::isFinishing);

        // Exactly one report, and its amount must equal the account's balance after the payment.
        assertEquals(Arrays.asList("0 Thanh toán thành công VXU " + server.balance("player1")), heard);
    }

    @Test
    public void showPaymentWithLoginOpensTheLoginScreenThenPays() {
        server.addAccount("player1", "secret12", 20000);
        GameDemoActivity demo = startDemo();
        // Clears the activity the demo started on launch, if any, so the next startNext sees the
        // login screen.
        shadowOf(demo).getNextStartedActivity();
        List<String> heard = new ArrayList<>();

        SDKHelper.showPaymentWithLogin(product(), (code, msg, account, loginType, way, amount) ->
                heard.add(code + " " + account.mName + " " + loginType + " " + way + " " + amount));
        VegaIDActivityHome home = startNext(demo, VegaIDActivityHome.class);
        typeAndLogin(home, "player1", "secret12");
        // The billing screen opens only after the login completes, so the test waits for a started
        // activity before taking it.
        waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
        VegaIDActivityBilling bill = startNext(demo, VegaIDActivityBilling.class);
        pickWay(bill, "Ví Vxu");
        waitFor(bill::isFinishing);

        // The listener gets the logged-in account's name and NORMAL_LOGIN along with the Vxu way
        // and the post-payment balance.
        assertEquals(Arrays.asList("0 player1 NORMAL_LOGIN VXU " + server.balance("player1")), heard);
    }

    /** MoMo answers -1 by deep link, after a login on the login screen and then after an auto login. */
    @Test
    public void showPaymentWithLoginReportsAFailedPayment() {
        // The "Ví MoMo" way needs its wallet app installed on the Robolectric device.
        RechargeTest.installMomo();
        server.addAccount("player1", "secret12", 20000);
        GameDemoActivity demo = startDemo();
        shadowOf(demo).getNextStartedActivity();
        // The demo's intent carries the failed wallet answer that setDeeplinkMomo later reads from
        // it.
        demo.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vegademo://momo?status=-1&message=Failed")));
        List<String> heard = new ArrayList<>();
        onPaymentWithLoginListener listener = (code, msg, account, loginType, way, amount) ->
                heard.add(code + " " + msg + " " + loginType);

        SDKHelper.showPaymentWithLogin(product(), listener);
        typeAndLogin(startNext(demo, VegaIDActivityHome.class), "player1", "secret12");
        waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
        pickWay(startNext(demo, VegaIDActivityBilling.class), "Ví MoMo");
        // Hands the demo's deep link to the SDK, which reports the failure to the listener.
        SDKHelper.setDeeplinkMomo(demo);

        // The second call shows no login screen; the billing screen follows by itself from the
        // earlier login.
        SDKHelper.showPaymentWithLogin(product(), listener);
        waitFor(() -> shadowOf(demo).peekNextStartedActivity() != null);
        pickWay(startNext(demo, VegaIDActivityBilling.class), "Ví MoMo");
        SDKHelper.setDeeplinkMomo(demo);

        // Both rounds report -1 with the message from the deep link and NORMAL_LOGIN, including
        // the one without a typed login.
        assertEquals(Arrays.asList("-1 Failed NORMAL_LOGIN", "-1 Failed NORMAL_LOGIN"), heard);
    }

    @Test
    public void buyingWithoutLoginOnlySaysSo() {
        GameDemoActivity demo = startDemo();
        shadowOf(demo).getNextStartedActivity();

        demo.findViewById(R.id.btn_buy_package).performClick();

        assertEquals(demo.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
        // No billing activity may be started when nobody is logged in.
        assertTrue(shadowOf(demo).getNextStartedActivity() == null);
    }
}
