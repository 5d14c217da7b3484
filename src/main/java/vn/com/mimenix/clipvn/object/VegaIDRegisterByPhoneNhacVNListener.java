package vn.com.mimenix.clipvn.object;

/**
 * Result of registering by phone number.
 */
public interface VegaIDRegisterByPhoneNhacVNListener
{
	public void onResult(int code, String message);
}
