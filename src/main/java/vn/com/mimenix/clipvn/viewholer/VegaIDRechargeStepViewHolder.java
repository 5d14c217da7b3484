/*
 * Progress indicator for a three-step payment flow. bindView highlights the step given by
 * data.mStepPayment (0, 1 or 2). That step gets its blue drawable and an activated label; the
 * other two get white drawables and deactivated labels, so label styling can follow the activated
 * state. Any other value leaves the views unchanged.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class VegaIDRechargeStepViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

	private ImageView mImgStep1;
	private ImageView mImgStep2;
	private ImageView mImgStep3;
	private TextView mTvStep1;
	private TextView mTvStep2;
	private TextView mTvStep3;
	private RelativeLayout mRStep1;
	private RelativeLayout mRStep2;
	private RelativeLayout mRStep3;
	
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	
	public VegaIDRechargeStepViewHolder(View v) {
		super(v);
		mImgStep1 = (ImageView) v.findViewById(R.id.step1);
		mImgStep2 = (ImageView) v.findViewById(R.id.step2);
		mImgStep3 = (ImageView) v.findViewById(R.id.step3);
		mTvStep1 = (TextView) v.findViewById(R.id.text_step1);
		mTvStep2 = (TextView) v.findViewById(R.id.text_step2);
		mTvStep3 = (TextView) v.findViewById(R.id.text_step3);
		
	}

	@Override
	public void bindView(RechargeVxuObject data) {
		// Each case sets all three steps, so a recycled holder keeps no highlight from an earlier
		// bind.
		switch (data.mStepPayment) {
		case 0:
			
			setBlue(mImgStep1, R.drawable.step1_blue, mTvStep1);
			setWhite(mImgStep2, R.drawable.step2_white, mTvStep2);
			setWhite(mImgStep3, R.drawable.step3_white, mTvStep3);
			break;
		case 1:

			setBlue(mImgStep2, R.drawable.step2_blue, mTvStep2);
			setWhite(mImgStep1, R.drawable.step1_white, mTvStep1);
			setWhite(mImgStep3, R.drawable.step3_white, mTvStep3);
			break;
		case 2:

			setBlue(mImgStep3, R.drawable.step3_blue, mTvStep3);
			setWhite(mImgStep2, R.drawable.step2_white, mTvStep2);
			setWhite(mImgStep1, R.drawable.step1_white, mTvStep1);
			break;

		default:
			break;
		}
	}

	/**
	 * setBlue and setWhite differ only in the activated flag; the caller passes the matching
	 * drawable.
	 */
	private void setBlue(ImageView img, int drawable, TextView mTvStep) {
		img.setImageResource(drawable);
		mTvStep.setActivated(true);
	}

	private void setWhite(ImageView img, int drawable, TextView mTvStep) {
		img.setImageResource(drawable);
		mTvStep.setActivated(false);
	}
}
