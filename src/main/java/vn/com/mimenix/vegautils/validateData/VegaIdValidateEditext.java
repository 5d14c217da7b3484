/*
 * Reads the EditText's current trimmed text on each isPassValidate call, so the result always
 * follows what the user has typed. The setters return this so they can be chained, and they set
 * optional length bounds, an empty-allowed flag and nested checks.
 */
package vn.com.mimenix.vegautils.validateData;

import android.text.TextUtils;
import android.widget.EditText;

public class VegaIdValidateEditext implements VegaIdValidateData {

    /**
     * A value of zero for either bound means no limit.
     */
    private int minLeng = 0;
    private int maxLeng = 0;
    private EditText target;
    private String validateFailMessage;
    private boolean allowEmpty = false;
    private VegaIdValidateData[] otherValidateWhenNotEmpty;

    private ValidatedFailListener act;

    public VegaIdValidateEditext(EditText target, String validateFailMessage,
                                 ValidatedFailListener act) {
        this.target = target;
        this.validateFailMessage = validateFailMessage;
        this.act = act;
    }

    public VegaIdValidateEditext setMinLeng(int minLeng) {
        this.minLeng = minLeng;
        return this;
    }

    public VegaIdValidateEditext setMaxLeng(int maxLeng) {
        this.maxLeng = maxLeng;
        return this;
    }

    public VegaIdValidateEditext setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        return this;
    }

    public VegaIdValidateEditext setOtherValidate(VegaIdValidateData... otherValidateWhenNotEmpty) {
        this.otherValidateWhenNotEmpty = otherValidateWhenNotEmpty;
        return this;
    }

    @Override
    public boolean isPassValidate() {
        // The checks run in a fixed order: allowed-empty, empty, minimum length, maximum length,
        // then the nested checks.
        String text = target.getText().toString().trim();

        if(allowEmpty && TextUtils.isEmpty(text)) {
            return true;
        }

        if (TextUtils.isEmpty(text)) {
            onValidateFail();
            return false;
        }

        // check minLeng
        if (minLeng != 0 && text.length() < minLeng) {
            // With minLeng 6, the text "abc" (length 3) fails here; with maxLeng 0 the next check
            // is skipped.
            onValidateFail();
            return false;
        }

        // check maxLeng
        if (maxLeng != 0 && text.length() > maxLeng) {
            onValidateFail();
            return false;
        }

        if (!TextUtils.isEmpty(text)
                && otherValidateWhenNotEmpty != null && otherValidateWhenNotEmpty.length > 0) {
            if (otherValidateWhenNotEmpty.length > 0) {
                // The nested items decide the result from the values they hold, and a nested
                // failure reports that item's message rather than this field's message.
                return ValidateDataUtil.validateForm(otherValidateWhenNotEmpty);
            }
        }

        return true;
    }

    @Override public void onValidateFail() {
        if (act != null) {
            act.onValidateFail(validateFailMessage);
        }
        // Focus moves to the field after the listener is notified, and it moves even when no
        // listener is set.
        target.requestFocus();
    }
}
