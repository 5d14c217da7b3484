package vn.com.mimenix.clipvn.object;

/**
 * Click that carries a value (an amount).
 */
public interface OnClickListener
{
	public void onClick(int value);
}
