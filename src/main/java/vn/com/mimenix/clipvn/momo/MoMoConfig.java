package vn.com.mimenix.clipvn.momo;

/**
 * Settings of the MoMo wallet payment.
 */
public class MoMoConfig {
    /**
     * Fee sent with a MoMo payment request ("fee").
     */
    public static final int transactionFee = 0;
}
