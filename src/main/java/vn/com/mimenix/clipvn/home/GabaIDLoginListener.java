package vn.com.mimenix.clipvn.home;

import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

/**
 * Login result for the GABAID service: the account and the way it logged in.
 */
public interface GabaIDLoginListener {
    public void onLogin(String message, VegaIDAccountObject account, SDKHelper.VegaIDLoginType type);
}
