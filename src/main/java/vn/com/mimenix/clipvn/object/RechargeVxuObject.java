/*
 * Recharge list item that maps a view type to a layout and a view holder, through two chains of
 * checks on string resource ids. It uses many of the same type keys and layouts as PaywayObject
 * but pairs them with its own holders, and it adds recharge_atm_vxu. Each constructor fills only
 * one field group.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeATMViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeHeader;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeStepViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeTypeListViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechaseVxuByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class RechargeVxuObject extends VegaObjectBase
{

	public RechargeTypeObject mRecharge;

	public int mStepPayment;

	public HandleOnClick mListener;

	public String mTypePayment;

	public String mPriceCoin;

	public String mPriceVND;

	public String mMyCoin;

	public String mFlag;

	public String mPriceVegaGoogle;

	public String mProductNameGoogle;

	public String mProductIDGoogle;

	public String mPriceUSAGoogle;

	public String mPriceVNDGoogle;

	public String mIDGoogle;

	public CoinPackageListener mListenerGoogle;

	public OnClickListener mOnClick;

	public RechargeVxuObject(RechargeTypeObject recharge,
			HandleOnClick listener)
	{
		mRecharge = recharge;
		mListener = listener;
	}

	public RechargeVxuObject()
	{

	}

	public RechargeVxuObject(String typePayment, String priceCoin,
			String myCoin)
	{
		mTypePayment = typePayment;

		mPriceCoin = priceCoin;

		mMyCoin = myCoin;

	}

	public void setStepStatus(int mStep)
	{
		this.mStepPayment = mStep;
	}

	/**
	 * These getters return fields as stored, null included.
	 */
	public String getmTypePayment()
	{
		return mTypePayment;
	}

	public String getmPriceCoin()
	{

		return mPriceCoin;
	}

	public String getmPriceVND()
	{
		return mPriceVND;
	}

	public String getmMyCoin()
	{
		return mMyCoin;
	}

	@Override
	public int getItemLayoutId(int type)
	{
		// An unknown type gives 0, which is never a valid layout id. recharge_atm_vxu is handled
		// here and not in PaywayObject.
		if (type == R.string.type_header_item_payway)
		{
			return R.layout.native_payway_header;
		}
		else if (type == R.string.type_step_pay)
		{
			return R.layout.step_payment_payway_fragment;
		}
		else if (type == R.string.type_content_payway)
		{
			return R.layout.native_payway_content;
		}
		else if (type == R.string.recharge_by_card)
		{
			return R.layout.native_fragment_pay_by_card;
		}
		else if (type == R.string.recharge_atm_vxu)
		{
			return R.layout.native_recharge_vxu_fragment;
		}else if (type == R.string.pay_by_google) {
			return R.layout.native_items_inapp_product;
		}

		return 0;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int type,
			ViewGroup group)
	{
		// The checks run in a different order from getItemLayoutId, but each type still resolves
		// to one holder. An unknown type gives null.
		if (type == R.string.type_header_item_payway)
		{
			return new VegaIDRechargeHeader(group);
		}
		else if (type == R.string.type_step_pay)
		{
			return new VegaIDRechargeStepViewHolder(group);
		}
		else if (type == R.string.type_content_payway)
		{
			return new VegaIDRechargeTypeListViewHolder(group);
		}
		else if (type == R.string.recharge_by_card)
		{
			return new VegaIDRechargeByCardViewHolder(group);
		}else if (type == R.string.pay_by_google) {
			return new VegaIDRechaseVxuByGoogleViewHolder(group);
		}else if (type == R.string.recharge_atm_vxu) {
			return new VegaIDRechargeATMViewHolder(group);
		}

		return null;
	}

}
