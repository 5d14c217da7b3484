package vn.com.mimenix.clipvn.object;

/**
 * Click on an in-app product.
 */
public interface CoinPackageListener
{
	public void onCoinPackageListener(String productId);
}
