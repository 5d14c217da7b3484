/*
 * Checks a phone string fixed at construction with ValidateDataUtil.isValidPhone, which allows an
 * optional plus and 9 to 14 digits, and on failure reports the stored message.
 */
package vn.com.mimenix.vegautils.validateData;

public class VegaIdValidatePhone implements VegaIdValidateData{

    private String target;
    private String validateFailMessage;
    private ValidatedFailListener act;

    public VegaIdValidatePhone(String target, String validateFailMessage, ValidatedFailListener act){
        this.validateFailMessage = validateFailMessage;
        this.act = act;
        this.target = target;
    }
    @Override
    public boolean isPassValidate() {
        if(!ValidateDataUtil.isValidPhone(target)){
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
