/*
 * Shows a national payment option as a title and a logo; tapping the logo reports the row's
 * adapter position to the listener of the bound PaymentByNationalObject.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;

public class VegaIDPaymentByNationalViewHolder extends VegaIDViewHolerBase<PaymentByNationalObject> {

    private ImageView mImgBankImage;
    private TextView mTvTitle;

    public VegaIDPaymentByNationalViewHolder(View itemView) {
        super(itemView);

        mImgBankImage = (ImageView) itemView.findViewById(R.id.img_logo_national);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindView(final PaymentByNationalObject object) {

        // Only the logo takes clicks; the title text is display-only.
        mTvTitle.setText(object.mNamePayment);
        mImgBankImage.setImageResource(object.mImage);
        mImgBankImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects the row's current place in the
                // adapter, not the one it had when bound.
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }

}
