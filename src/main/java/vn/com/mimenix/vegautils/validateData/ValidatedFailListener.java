package vn.com.mimenix.vegautils.validateData;

/**
 * Receives the message of a failed check.
 */
public interface ValidatedFailListener {

    void onValidateFail(String message);
}
