package vn.com.mimenix.clipvn.screen;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.VegaUtil;

/**
 * Code screen of the verify flow (argument "phone_or_email", opened after
 * VegaIDUpdateEmailOrPhoneFragment sent the code). The confirm API reports to
 * NativeVegaID.mVerifyListener and closes the activity.
 */
public class VegaIDConfirmUpdateEmailOrPhoneFragment extends VegaIDFragmentConfirmUpdateEmailOrPhone {

    @Override
    protected void initArguments() {
        mNewValue = getArguments().getString(Constant.KEY_PHONE_OR_EMAIL, "");
        isEmail = VegaUtil.isEmail(mNewValue);
    }

    @Override
    protected boolean isVerifyAction() {
        return true;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_verify);
    }
}
