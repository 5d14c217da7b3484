/*
 * Serializable holder for a product's id, type, name, price and duration, starting as empty
 * strings and 0. setExtGame is the exception: it writes to the NativeVegaID singleton rather than
 * to this object. Its value is therefore not serialized with the product, and every product shares
 * it.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

import vn.com.mimenix.clipvn.NativeVegaID;

public class SDKProductObject implements Serializable
{

	private String mProductId = "";
	private String mProductType = "";
	private String mProductName = "";
	private int mProductAmount = 0;
	private int mDurationProduct = 0;

	public void setExtGame(String mExtGame)
	{
		NativeVegaID.getInstance().mExtGame = mExtGame;
	}

	public void setProductId(String mProductId)
	{
		this.mProductId = mProductId;
	}

	public void setProductType(String mProductType)
	{
		this.mProductType = mProductType;
	}

	public void setProductName(String mProductName)
	{
		this.mProductName = mProductName;
	}

	/**
	 * The price is stored in mProductAmount and read back by getProductRequestPrice.
	 */
	public void setProductRequestPrice(int productPrice)
	{
		this.mProductAmount = productPrice;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getProductType()
	{
		return mProductType;
	}

	public String getProductName()
	{
		return mProductName;
	}

	public int getProductRequestPrice()
	{
		return mProductAmount;
	}

	public int getDurationProduct()
	{
		return mDurationProduct;
	}

	public void setDurationProduct(int mDurationProduct)
	{
		this.mDurationProduct = mDurationProduct;
	}

}
