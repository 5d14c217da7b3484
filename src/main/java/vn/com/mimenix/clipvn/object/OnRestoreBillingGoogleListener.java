package vn.com.mimenix.clipvn.object;

/**
 * Result of confirming a Google purchase kept from an earlier run.
 */
public interface OnRestoreBillingGoogleListener
{
	public void onResult(int code, String message, int amount);
}
