/*
 * Checks a string fixed at construction and fails only for null or zero length; unlike the other
 * checks, nothing is trimmed, so a value made only of spaces passes, and a failure reports the
 * stored message.
 */
package vn.com.mimenix.vegautils.validateData;

import android.text.TextUtils;

public class VegaIdValidateStringEmpty implements VegaIdValidateData{

    private String target;
    private String validateFailMessage;
    private ValidatedFailListener act;

    public VegaIdValidateStringEmpty(String target, String validateFailMessage, ValidatedFailListener act){
        this.validateFailMessage = validateFailMessage;
        this.act = act;
        this.target = target;
    }
    @Override
    public boolean isPassValidate() {
        if(TextUtils.isEmpty(target)){
            onValidateFail();
            return false;
        }

        return true;
    }

    @Override
    public void onValidateFail() {
        act.onValidateFail(validateFailMessage);
    }
}
