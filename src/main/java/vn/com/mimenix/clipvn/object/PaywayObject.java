/*
 * Payment list item that maps a view type to a layout and a view holder, through two parallel
 * chains of checks on string resource ids. Fields come in groups: recharge type with its listener,
 * step number, text amounts, and product fields with their own listener. Each constructor fills at
 * most one group. The type and coin getters here return an empty string for null, unlike those in
 * RechargeVxuObject.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.viewholer.GabaIDPaymentByCard;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPayByGoogleViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentContentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaymentHeaderViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDPaywayStepPaymentViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDRechargeByCardViewHolder;
import vn.com.mimenix.clipvn.viewholer.VegaIDViewHolerBase;

public class PaywayObject extends VegaObjectBase {
	public RechargeTypeObject mRecharge;
	public int mStepPayment;

	public HandleOnClick mListener;

	public String mTypePayment;

	public String mPriceCoin;

	public String mPriceVND;

	public String mMyCoin;

	public String mIDGoogle;

	public String mPriceVegaGoogle;

	public String mProductNameGoogle;

	public String mProductIDGoogle;

	public String mPriceUSAGoogle;

	public String mPriceVNDGoogle;

	public CoinPackageListener mListenerGoogle;
	public String isSub;

	public PaywayObject(RechargeTypeObject recharge, HandleOnClick listener) {
		mRecharge = recharge;
		mListener = listener;
	}

	public PaywayObject() {

	}

	public PaywayObject(String typePayment, String priceCoin, String myCoin) {
		mTypePayment = typePayment;

		mPriceCoin = priceCoin;

		mMyCoin = myCoin;
	}

	public void setStepStatus(int mStep) {
		this.mStepPayment = mStep;
	}

	/**
	 * A null type becomes an empty string, as does a null coin price below. getmPriceVND and
	 * getmMyCoin return null unchanged.
	 */
	public String getmTypePayment() {
		return mTypePayment == null ? "" : mTypePayment;
	}

	public String getmPriceCoin() {

		return mPriceCoin == null ? "" : mPriceCoin;
	}

	public String getmPriceVND() {
		return mPriceVND;
	}

	public String getmMyCoin() {
		return mMyCoin;
	}

	@Override
	public int getItemLayoutId(int type) {
		// type_pay_by_card, recharge_by_card and gaba_by_card share one card layout but get
		// different holders. An unknown type gives 0, which is never a valid layout id.
		if (type == R.string.type_header_item_payway) {
			return R.layout.native_payway_header;
		} else if (type == R.string.type_step_pay) {
			return R.layout.step_payment_payway_fragment;
		} else if (type == R.string.type_content_payway) {
			return R.layout.native_payway_content;
		} else if (type == R.string.type_pay_by_card) {
			return R.layout.native_fragment_pay_by_card;
		} else if (type == R.string.pay_by_google) {
			return R.layout.native_items_inapp_product;
		} else if (type == R.string.recharge_by_card) {
			return R.layout.native_fragment_pay_by_card;
		}else if (type == R.string.gaba_by_card) {
			return R.layout.native_fragment_pay_by_card;
		}

		return 0;
	}

	@Override
	public VegaIDViewHolerBase<?> getViewItemViewHolder(int type, ViewGroup group) {
		// This chain must list the same types as getItemLayoutId. An unknown type returns null
		// rather than a default holder.
		if (type == R.string.type_header_item_payway) {
			return new VegaIDPaymentHeaderViewHolder(group);
		} else if (type == R.string.type_step_pay) {
			return new VegaIDPaywayStepPaymentViewHolder(group);
		} else if (type == R.string.type_content_payway) {
			return new VegaIDPaymentContentViewHolder(group);
		} else if (type == R.string.type_pay_by_card) {
			return new VegaIDPayByCardViewHolder(group);
		} else if (type == R.string.pay_by_google) {
			return new VegaIDPayByGoogleViewHolder(group);
		} else if (type == R.string.recharge_by_card) {
			return new VegaIDRechargeByCardViewHolder(group);
		}else if (type == R.string.gaba_by_card) {
			return new GabaIDPaymentByCard(group);
		}

		return null;
	}

}
