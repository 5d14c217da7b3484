package vn.com.mimenix.clipvn.screen;

import vn.com.mimenix.clipvn.R;

/**
 * Quick registration by email or phone for VEGAGAME apps: the same two steps as
 * VegaIDRegisterByPhoneOrEmail, in the game layout.
 */
public class VegaIDRegisterByPhoneOrEmailForGame extends VegaIDRegisterByPhoneOrEmail {

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_register_by_phone_or_email_for_game;
    }
}
