package vn.com.mimenix.clipvn.object;

/**
 * One recharge type of the server's list: icon, action url, type and name.
 */
public class RechargeTypeObject
{
	public String mIcon;

	public String mUrl;

	public String mType;

	public String mName;

	public RechargeTypeObject()
	{

	}
}
