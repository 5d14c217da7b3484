/*
 * List row model that picks a header or a content row by view type. R.string.header_national
 * selects the header holder and layout, and any other type selects the content ones. One
 * constructor fills the transaction text fields, and the others fill an image resource, optionally
 * with a display name and a click listener.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByNationalHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentByNationalViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaymentByNationalObject extends VegaObjectBase
{
	public int mImage;

	public String mTypePayment;

	public String mPriceCoin;

	public String mPriceVND;

	public String mNamePayment;

	public String mTransactionCode;

	public HandleOnClickListItem mListener;

	public PaymentByNationalObject(String paymentTitle,
			String paymentPriceCoin, String paymentPriceVND, String transactionCode)
	{
		mTypePayment = paymentTitle;

		mPriceCoin = paymentPriceCoin;

		mPriceVND = paymentPriceVND;
		mTransactionCode = transactionCode;
	}

	public PaymentByNationalObject(int paymentImage, String namePayment, HandleOnClickListItem listener)
	{
		mImage = paymentImage;

		mNamePayment = namePayment;

		mListener = listener;
	}

	public PaymentByNationalObject(int paymentImage)
	{
		mImage = paymentImage;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int type, ViewGroup group)
	{
		// getItemLayoutId uses the same test, so each holder gets its matching layout.
		if (type == R.string.header_national)
		{
			return new VegaIDPayByNationalHeaderViewHolder(group);
		}

		return new VegaIDPaymentByNationalViewHolder(group);

	}

	@Override
	public int getItemLayoutId(int type)
	{
		if (type == R.string.header_national)
		{
			return R.layout.native_paybynational_header;
		}

		return R.layout.native_paybynational_content;
	}

}
