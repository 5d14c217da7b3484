/*
 * Callback that receives four string values together in one onResult call.
 */
package vn.com.mimenix.clipvn.object;

public interface OnDeepLinkingMomoListener
{
	public void onResult(String transactionToken, String phoneNumber,
			String appTransID, String clientMessageSignature);
}
