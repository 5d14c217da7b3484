/*
 * Plain holder for a product's id, name, type, amount, app name and player, filled by setters and
 * read by getters with no checks. Being Serializable, it can be put in a Bundle or Intent. Strings
 * start empty and the amount starts at 0.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

/**
 * Product a game sells through the Gaba payment screen.
 */
public class SDKGabaPaymentObject implements Serializable
{

	private String mProductId = "";
	private String mProductName = "";
	private String mProductType = "";
	/**
	 * No range is checked here; a zero or negative amount is kept exactly as set.
	 */
	private int mProductAmount = 0;
	private String mAppName = "";
	private String mPlayer = "";

	public void setProductId(String productId)
	{
		this.mProductId = productId;
	}

	public void setProductName(String productName)
	{
		this.mProductName = productName;
	}

	public void setProductType(String productType)
	{
		this.mProductType = productType;
	}

	public void setProductAmount(int productAmount)
	{
		this.mProductAmount = productAmount;
	}

	public void setAppName(String appName)
	{
		this.mAppName = appName;
	}

	public void setPlayer(String player)
	{
		this.mPlayer = player;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getProductName()
	{
		return mProductName;
	}

	public String getProductType()
	{
		return mProductType;
	}

	public int getProductAmount()
	{
		return mProductAmount;
	}

	public String getAppName()
	{
		return mAppName;
	}

	public String getPlayer()
	{
		return mPlayer;
	}
}
