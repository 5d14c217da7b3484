/*
 * Shows a bank logo in a list row; tapping it reports the row's adapter position to the listener
 * held by the bound PaymentByBankObject.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.ImageView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;

public class VegaIDPaymentByBankViewHolder extends VegaIDViewHolerBase<PaymentByBankObject> {

    private ImageView mImgBankImage;

    public VegaIDPaymentByBankViewHolder(View itemView) {
        super(itemView);

        mImgBankImage = (ImageView) itemView.findViewById(R.id.img_logo_bank);
    }

    @Override
    public void bindView(final PaymentByBankObject object) {

        mImgBankImage.setImageResource(object.mImage);
        mImgBankImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than at bind time, so the index
                // follows the row if items shift after binding.
                object.mListener.OnClick(getAdapterPosition());
            }
        });
    }
}
