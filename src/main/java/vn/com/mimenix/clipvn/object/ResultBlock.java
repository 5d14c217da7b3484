package vn.com.mimenix.clipvn.object;

/**
 * Result code with a message.
 */
public interface ResultBlock
{
	public void onResult(int code, String message);
}
