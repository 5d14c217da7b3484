package vn.com.mimenix.clipvn.screen;

/**
 * Quick registration by email or phone for VEGAGAME apps: the same two steps and layout as
 * VegaIDRegisterByPhoneOrEmail.
 */
public class VegaIDRegisterByPhoneOrEmailForGame extends VegaIDRegisterByPhoneOrEmail {
}
