package vn.com.mimenix.clipvn.object;

/**
 * Click on a recharge type row.
 */
public interface HandleOnClick
{
	public void onClickCallback(RechargeTypeObject item);
}
