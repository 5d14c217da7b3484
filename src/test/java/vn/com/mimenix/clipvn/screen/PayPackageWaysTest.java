/*
 * Runs each payment way of the package screen against the test server, which refuses charges until
 * setPaid(true), and checks the form checks, the toasts, where the screen goes back to and the
 * package listener. buy registers a listener that writes into the shared heard list and returns
 * the billing activity; the helpers pickWay, row and shown come from PayPackageTest. An empty
 * heard list shows that no refused charge and no other flow reached the package listener.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.vn.com.vega.examplevegaid.GameDemoActivity;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkTestCase;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.com.mimenix.clipvn.screen.PayPackageTest.pickWay;
import static vn.com.mimenix.clipvn.screen.PayPackageTest.product;
import static vn.com.mimenix.clipvn.screen.PayPackageTest.row;
import static vn.com.mimenix.clipvn.screen.PayPackageTest.shown;

/** Each payment way of the package screen, to the stand-in server's unpaid answer (and paid runs). */
@RunWith(RobolectricTestRunner.class)
public class PayPackageWaysTest extends SdkTestCase {
    /**
     * The server's refusal text: web ways show it alone, while the card way shows it after an
     * error code.
     */
    private static final String UNPAID = "Giao dịch chưa được thanh toán";
    /**
     * Filled by the listener buy registers; a fresh list for each test since JUnit makes a new
     * instance per test.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Each call registers a new listener and opens a new billing screen, so one test can buy
     * several times.
     */
    private VegaIDActivityBilling buy(GameDemoActivity demo) {
        SDKHelper.showPurchaseItem(product(), (code, msg, way, amount) -> heard.add(code + " " + msg + " " + way + " " + amount));
        return startNext(demo, VegaIDActivityBilling.class);
    }

    @Test
    public void cardFormChecksItsFieldsAndACardAnswersUnpaid() {
        // A zero balance keeps the Vxu way from paying anything by itself.
        GameDemoActivity demo = logInDemo("player1", "secret12", 0);
        VegaIDActivityBilling bill = buy(demo);
        pickWay(bill, "Thẻ điện thoại");
        // After the card way is picked, adapter position 2 holds the card form with its serial,
        // code and continue views.
        View form = row((RecyclerView) shown(bill).getView().findViewById(R.id.listMenu), 2);
        EditText serial = form.findViewById(R.id.et_number_serial);
        EditText code = form.findViewById(R.id.et_number_card);
        View pay = form.findViewById(R.id.btn_pay_by_card_continue);

        code.setText("9876543210");
        pay.performClick();
        assertEquals("Vui lòng nhập số serial thẻ", ShadowToast.getTextOfLatestToast());
        serial.setText("1234567890");
        // A code of only spaces is refused as empty, the same as a missing one.
        code.setText("   ");
        pay.performClick();
        assertEquals("Vui lòng nhập mã thẻ", ShadowToast.getTextOfLatestToast());
        code.setText("9876543210");
        pay.performClick();
        // With both fields set the charge reaches the server, and the toast joins the error code
        // -60 with the server's text.
        waitFor(() -> ("Mã lỗi -60 - " + UNPAID).equals(ShadowToast.getTextOfLatestToast()));

        // A refused card charge neither reports to the listener nor closes the billing screen.
        assertTrue(heard.isEmpty());
        assertTrue(!bill.isFinishing());
    }

    @Test
    public void webWaysEndOnTheUnpaidLinkAndGoBackToTheWays() throws Exception {
        GameDemoActivity demo = logInDemo("player1", "secret12", 0);
        // All five web ways reuse one logged-in demo, each with its own billing screen from buy.
        for (String way : Arrays.asList("Thẻ ATM nội địa", "Thẻ Visa/Master", "Ví điện tử", "BankPlus", "Ví MoMo")) {
            VegaIDActivityBilling bill = buy(demo);
            pickWay(bill, way);
            // Follows the payment page to its last link, which the next line checks.
            String link = followPaymentPage(bill);

            // The final link is the package-result scheme with status=1, which the screen turns
            // into the unpaid toast.
            assertTrue(link, link.startsWith("inapp:///?action=result_addpackage&status=1&"));
            assertEquals(way, UNPAID, ShadowToast.getTextOfLatestToast());
            // After a refused web payment the package screen is shown again, not a new screen.
            assertTrue(way, shown(bill) instanceof VegaIDPayPackageFragment);
        }
        assertTrue(heard.isEmpty());
    }

    @Test
    public void visaPaidReportsVisaAndTheAmountToThePackageListenerAlone() throws Exception {
        // From here on the server reports charges as paid.
        server.setPaid(true);
        GameDemoActivity demo = logInDemo("player1", "secret12", 0);
        // an earlier Vxu recharge, opened and left without paying
        SDKHelper.showRechargeWalletVxu((code, msg, way, amount) -> heard.add("Vxu listener " + code));
        // Drops the Vxu recharge activity, left unpaid, so buy's startNext gets the package
        // billing screen.
        shadowOf(demo).getNextStartedActivity();
        VegaIDActivityBilling bill = buy(demo);
        pickWay(bill, "Thẻ Visa/Master");
        followPaymentPage(bill);
        waitFor(bill::isFinishing);

        // Only the package listener hears, with the VISA way and the product's price of 20000; the
        // earlier Vxu listener stays silent.
        assertEquals(Arrays.asList("0 Thanh toán thành công VISA 20000"), heard);
    }

    @Test
    public void momoAppAnswerGoesToTheWalletPartnerWhichAnswersUnpaid() {
        GameDemoActivity demo = logInDemo("player1", "secret12", 0);
        VegaIDActivityBilling bill = buy(demo);
        // Waits for the server's way list, so the results below reach a ready package screen.
        PayPackageTest.ways(bill);

        // A result without a status extra yields the update-the-app toast and no charge.
        shadowOf(bill).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", "momo-token"));
        assertEquals("Vui lòng cập nhật ứng dụng MoMo", ShadowToast.getTextOfLatestToast());
        // With status 0 the token goes to the server, which answers unpaid.
        shadowOf(bill).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("data", "momo-token"));
        waitFor(() -> UNPAID.equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(heard.isEmpty());
    }

    @Test
    public void vxuWithTooLowABalanceLeadsToVxuRechargeWhichBuysNoPackage() throws Exception {
        server.setPaid(true);
        // A balance of 19 is below the 20000 price, so picking Vxu brings up a dialog instead of
        // paying.
        GameDemoActivity demo = logInDemo("player1", "secret12", 19);
        VegaIDActivityBilling bill = buy(demo);
        pickWay(bill, "Ví Vxu");

        // Its negative button leads to the Vxu recharge fragment, as the wait below checks.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(bill) instanceof VegaIDFragmentRechargeVxu);
        // Tops up 40 through the ATM way on the recharge form.
        RechargeTest.sendAmount(bill, "Thẻ ATM nội địa", "40");
        followPaymentPage(bill);
        waitFor(bill::isFinishing);

        assertTrue(heard.isEmpty());
        // 19 + 40 = 59: the top-up lands in the wallet and no package is bought, so the package
        // listener stays silent.
        assertEquals(59, server.balance("player1"));
    }

    @Test
    public void googleWayBuysThroughTheBillingStandInWhichAnswersUnpaid() {
        GameDemoActivity demo = logInDemo("player1", "secret12", 0);
        VegaIDActivityBilling bill = buy(demo);
        pickWay(bill, "Google Play");
        RecyclerView products = shown(bill).getView().findViewById(R.id.listMenu);
        // After "Google Play" is picked, the list is rebuilt and holds 5 items.
        waitFor(() -> products.getAdapter().getItemCount() == 5);
        // Clicks the package name on the row at position 2, which starts the Google billing
        // activity.
        row(products, 2).findViewById(R.id.tv_name_package).performClick();
        waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        VegaIDRechargeGoogleActivity google = startNext(bill, VegaIDRechargeGoogleActivity.class);
        waitFor(google::isFinishing);

        // The Google activity finishes with the failure toast and no report to the package
        // listener.
        assertEquals("Thanh toán qua Google Play thất bại", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
    }
}
