package vn.com.mimenix.clipvn.object;

/**
 * Receives the balance of the account.
 */
public interface VegaIDGetBalanceListener
{
	public void onResult(int code, String message, int total);
}
