/*
 * Marks the current step of a three-step payment indicator from PaywayObject.mStepPayment. Values
 * 0, 1 and 2 select steps 1, 2 and 3. The selected step gets its blue drawable and an activated
 * label, and the other two get white drawables and non-activated labels. Any other value leaves
 * every image and label as it was.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPaywayStepPaymentViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private ImageView mImgStep1, mImgStep2, mImgStep3;
    private TextView mTvStep1, mTvStep2, mTvStep3;
    private RelativeLayout mRStep1, mRStep2, mRStep3;
    private View line1, line2, line3, line4;

    public VegaIDPaywayStepPaymentViewHolder(View mView) {
        super(mView);
        mImgStep1 = (ImageView) mView.findViewById(R.id.step1);
        mImgStep2 = (ImageView) mView.findViewById(R.id.step2);
        mImgStep3 = (ImageView) mView.findViewById(R.id.step3);
        mTvStep1 = (TextView) mView.findViewById(R.id.text_step1);
        mTvStep2 = (TextView) mView.findViewById(R.id.text_step2);
        mTvStep3 = (TextView) mView.findViewById(R.id.text_step3);
    }


    @Override
    public void bindView(PaywayObject data) {
        // For example, mStepPayment 1 sets step2_blue, marks label 2 activated, and sets steps 1
        // and 3 to white.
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
     * setBlue and setWhite differ only in the activated flag. The caller passes the drawable that
     * matches the step's colour.
     */
    private void setBlue(ImageView img, int idImg, TextView text) {
        img.setImageResource(idImg);
        text.setActivated(true);
    }

    private void setWhite(ImageView img, int idImg, TextView text) {
        img.setImageResource(idImg);
        text.setActivated(false);
    }
}
