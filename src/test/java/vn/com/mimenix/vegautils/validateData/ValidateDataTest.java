/*
 * Tests for the form checks in ValidateDataUtil and the VegaIdValidate classes used by the
 * register and account screens. The email, phone and password checks are called directly. The
 * validator objects report each failure through the shared listener, which appends the message to
 * mMessages, so one list shows which checks failed and in what order.
 */
package vn.com.mimenix.vegautils.validateData;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.SdkTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The form checks the register and account screens use: what passes, and which message a failure
 * reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateDataTest extends SdkTestCase {

    /**
     * Shared by every validator in a test; because its contents are compared as a list, a missing
     * or extra message fails the test.
     */
    private final List<String> mMessages = new ArrayList<>();
    private final ValidatedFailListener mListener = new ValidatedFailListener() {
        @Override
        public void onValidateFail(String message) {
            mMessages.add(message);
        }
    };

    private EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void emailPhoneAndPasswordFormats() {
        // The surrounding spaces are accepted, while a domain with no dot and a space inside the
        // name are not.
        assertTrue(ValidateDataUtil.isValidEmail(" user.name@mail.vn "));
        assertFalse(ValidateDataUtil.isValidEmail("user@mail"));
        assertFalse(ValidateDataUtil.isValidEmail("user name@mail.vn"));

        assertTrue(ValidateDataUtil.isValidPhone("0912345678"));
        assertTrue(ValidateDataUtil.isValidPhone("+84912345678"));
        assertFalse(ValidateDataUtil.isValidPhone("09123456"));
        assertFalse(ValidateDataUtil.isValidPhone("0912 345 678"));

        // With these cases, 4 characters fail, 7 pass and 16 fail, and non-ASCII letters or a
        // space also fail.
        assertTrue(ValidateDataUtil.validatePass("abc_1-2"));
        assertFalse(ValidateDataUtil.validatePass("abcd"));
        assertFalse(ValidateDataUtil.validatePass("abcdefghijklmnop"));
        assertFalse(ValidateDataUtil.validatePass("mật khẩu"));

        // null and empty input must give false rather than throw.
        assertFalse(ValidateDataUtil.isValidEmail(null) || ValidateDataUtil.isValidPhone("") || ValidateDataUtil.validatePass(null));
    }

    @Test
    public void formStopsAtTheFirstFailureWithItsMessage() {
        boolean passed = ValidateDataUtil.validateForm(
                new VegaIdValidateStringEmpty("player1", "Tên trống", mListener),
                new VegaIdValidatePass("abc", "Mật khẩu sai", mListener),
                new VegaIdValidateEmail("x", "Email sai", mListener));

        assertFalse(passed);
        // Only the password message is recorded: the check stops at the failing second validator,
        // so the bad email in third place never reports.
        assertEquals("[Mật khẩu sai]", mMessages.toString());
        assertTrue(ValidateDataUtil.validateForm(new VegaIdValidatePhone("0912345678", "Số sai", mListener)));
    }

    @Test
    public void fieldChecksEmptinessLengthThenItsOwnRules() {
        EditText empty = field("  ");
        assertFalse(new VegaIdValidateEditext(empty, "Nhập email", mListener).isPassValidate());
        // A field of only spaces counts as empty; setAllowEmpty lets it pass, and since it passes
        // it adds no second message.
        assertTrue(new VegaIdValidateEditext(empty, "Nhập email", mListener).setAllowEmpty(true).isPassValidate());

        assertFalse(new VegaIdValidateEditext(field("ab"), "Quá ngắn", mListener).setMinLeng(3).isPassValidate());
        assertFalse(new VegaIdValidateEditext(field("abcdef"), "Quá dài", mListener).setMaxLeng(5).isPassValidate());
        assertFalse(new VegaIdValidateEditext(field("x@y"), "Nhập email", mListener)
                .setOtherValidate(new VegaIdValidateEmail("x@y", "Email sai", mListener)).isPassValidate());

        // The four failures above, in order. The last field reports the inner email validator's
        // message rather than its own "Nhập email".
        assertEquals("[Nhập email, Quá ngắn, Quá dài, Email sai]", mMessages.toString());
    }
}
