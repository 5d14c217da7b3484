package vn.com.mimenix.vegautils.validateData;

/**
 * One check of a form; on failure it reports through onValidateFail.
 */
public interface VegaIdValidateData {

    boolean isPassValidate();

    void onValidateFail();
}
