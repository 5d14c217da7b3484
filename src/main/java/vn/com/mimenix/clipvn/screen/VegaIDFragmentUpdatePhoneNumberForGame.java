package vn.com.mimenix.clipvn.screen;

import vn.com.mimenix.clipvn.R;

/**
 * VegaIDFragmentUpdatePhoneNumber for the VEGAGAME service: the same form in the game layout.
 */
public class VegaIDFragmentUpdatePhoneNumberForGame extends VegaIDFragmentUpdatePhoneNumber {

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_update_phone_number_for_game;
    }
}
