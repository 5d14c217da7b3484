package vn.com.mimenix.clipvn.screen.nhac;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;

/**
 * Login screen of the "nhac" app: the same form and flows as VegaIDFragmentLogin, in the NHAC
 * layout and toolbar (the base class styles the toolbar for this class).
 */
public class VegaIDFragmentLoginNhac extends VegaIDFragmentLogin {

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_fragment_login_nhac;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.login_nhac);
    }
}
