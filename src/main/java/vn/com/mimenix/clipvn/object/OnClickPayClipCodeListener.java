package vn.com.mimenix.clipvn.object;

/**
 * Click on paying with a code.
 */
public interface OnClickPayClipCodeListener
{
	public void onClick();
}
