/*
 * List row model that picks a header or a content row by view type. R.string.header_bank selects
 * the header holder and layout, and any other type selects the content ones. The constructors fill
 * separate field groups: either text fields for a transaction row, or an image resource with an
 * optional click listener.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByBankHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentByBankViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaymentByBankObject extends VegaObjectBase
{
	public int mImage;

	public String mTypePayment;

	public String mPriceCoin;

	public String mPriceVND;

	public String mTransactionCode;

	public HandleOnClickListItem mListener;

	public PaymentByBankObject(String paymentTitle, String paymentPriceCoin,
			String paymentPriceVND, String transactionCode)
	{
		mTypePayment = paymentTitle;

		mPriceCoin = paymentPriceCoin;

		mPriceVND = paymentPriceVND;

		mTransactionCode = transactionCode;
	}

	public PaymentByBankObject(int paymentImage, HandleOnClickListItem listener)
	{
		mImage = paymentImage;

		mListener = listener;
	}

	public PaymentByBankObject(int paymentImage)
	{
		mImage = paymentImage;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int type, ViewGroup group)
	{

		// View types are string resource ids used as keys. getItemLayoutId must use the same test,
		// so that each holder gets its matching layout.
		if (type == R.string.header_bank)
		{
			return new VegaIDPayByBankHeaderViewHolder(group);
		}

		return new VegaIDPaymentByBankViewHolder(group);
	}

	@Override
	public int getItemLayoutId(int type)
	{

		if (type == R.string.header_bank)
		{
			return R.layout.native_paybybank_header;
		}

		return R.layout.native_paybybank_content;
	}
	
	

}
