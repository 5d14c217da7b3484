/*
 * Shows a header row summarizing a national payment, copying the payment type, coin price, VND
 * price and transaction code from the bound object into four text views. The row has no click
 * handling.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;

public class VegaIDPayByNationalHeaderViewHolder extends VegaIDViewHolerBase<PaymentByNationalObject> {

    private TextView mTypePayment;
    private TextView mPriceCoin;
    private TextView mPriceVND;
    private TextView mTransactionCode;


    /**
     * Looks up the four views once so that each bindView only sets their text.
     */
    public VegaIDPayByNationalHeaderViewHolder(View itemView) {
        super(itemView);
        mTypePayment = (TextView) itemView.findViewById(R.id.tv_type_pay_national);
        mPriceCoin = (TextView) itemView.findViewById(R.id.tv_price_coin_national);
        mPriceVND = (TextView) itemView.findViewById(R.id.tv_price_vnd_national);
        mTransactionCode = (TextView) itemView.findViewById(R.id.tv_transaction_code_national);
    }

    @Override
    public void bindView(PaymentByNationalObject object) {
        mTypePayment.setText(object.mTypePayment);
        mPriceCoin.setText(object.mPriceCoin);
        mPriceVND.setText(object.mPriceVND);
        mTransactionCode.setText(object.mTransactionCode);
    }
}
