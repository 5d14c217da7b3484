/*
 * Shows four payment values from a PaymentByBankObject: payment type, coin price, VND price and
 * transaction code. The constructor looks up the views once. bindView only copies the object's
 * fields into them.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;

public class VegaIDPayByBankHeaderViewHolder extends VegaIDViewHolerBase<PaymentByBankObject> {

    private TextView mTypePayment;
    private TextView mPriceCoin;
    private TextView mPriceVND;
    private TextView mTransactionCode;


    public VegaIDPayByBankHeaderViewHolder(View itemView) {
        super(itemView);
        mTypePayment = (TextView) itemView.findViewById(R.id.tv_type_pay_bank);
        mPriceCoin = (TextView) itemView.findViewById(R.id.tv_price_coin_bank);
        mPriceVND = (TextView) itemView.findViewById(R.id.tv_price_vnd_bank);
        mTransactionCode = (TextView) itemView.findViewById(R.id.tv_transaction_code_bank);
    }

    /**
     * Every call overwrites all four texts, so a recycled holder keeps no values from its previous
     * item.
     */
    @Override
    public void bindView(PaymentByBankObject object) {
        mTypePayment.setText(object.mTypePayment);
        mPriceCoin.setText(object.mPriceCoin);
        mPriceVND.setText(object.mPriceVND);
        mTransactionCode.setText(object.mTransactionCode);
    }
}
