/*
 * Serializable holder for a recharge: an extra game string, an amount, a name and a receiver
 * value, defaulting to empty strings and 0. Unlike SDKProductObject, the extra game value is kept
 * in the object itself.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKRecharseCoinObject implements Serializable
{
	private String mExtGame = "";
	private int mRecharseAmount = 0;
	private String mRecharseName = "";
	private int productPrice = 0;

	/**
	 * The receiver getter and setter are backed by the productPrice field.
	 */
	public int getRechargeReceiver()
	{
		return productPrice;
	}

	public void setRechargeReceiver(int productPrice)
	{
		this.productPrice = productPrice;
	}

	public void setExtGame(String extGame)
	{
		this.mExtGame = extGame;
	}

	public String getExtGame()
	{
		return mExtGame;
	}

	public String getRecharseName()
	{
		return mRecharseName;
	}

	public void setRecharseName(String mRecharseName)
	{
		this.mRecharseName = mRecharseName;
	}

	public int getRecharseAmount()
	{
		return mRecharseAmount;
	}

	public void setRechargeAmout(int mRecharseAmount)
	{
		this.mRecharseAmount = mRecharseAmount;
	}
}
