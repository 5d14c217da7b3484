package vn.com.mimenix.clipvn.screen.nhac;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmail;

/**
 * Quick registration by email or phone for the "nhac" app: the same two steps as
 * VegaIDRegisterByPhoneOrEmail, in the NHAC layout and toolbar.
 */
public class VegaIDRegisterByPhoneOrEmailNhac extends VegaIDRegisterByPhoneOrEmail {

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_register_by_phone_or_email_nhac;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.register_nhac);
    }
}
