/*
 * Shows a recharge form with an amount field, a clear icon and a recharge button, and starts a
 * payment flow when the button is pressed. bindView gives the button a click listener built from
 * the item's mFlag and the item itself, and makes the keyboard's done or enter key press the
 * button. On a click, isValidate reads and checks the amount into mAmount. The service type and
 * the flag string then pick a flow: most of them get a time from SDKUtils.setOnTime and start
 * VegaIDSaltLogin with a screen number, the amount and the account name, while the momo flags pass
 * the amount straight to the item's mOnClick. The context must be a NativeActivityBase, and a
 * VegaIDActivityBilling for the ZENID flows other than momo.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;

public class VegaIDRechargeATMViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

    private EditText mEtAmount;
    private TextView BtnRecharge;
    private ImageView mImgClearAmount;
    private RelativeLayout mRAmount;
    /**
     * Set by isValidate on each click. The async callbacks read this field when they run, not a
     * copy taken at click time.
     */
    private String mAmount;

    private String mBillId, mMomoOrderNo;

    public VegaIDRechargeATMViewHolder(final View mView) {
        super(mView);
        mEtAmount = (EditText) mView.findViewById(R.id.et_register_mail_or_phone);
        BtnRecharge = (TextView) mView.findViewById(R.id.btn_recharge);
        mImgClearAmount = (ImageView) mView.findViewById(R.id.clear_amount);
        mRAmount = (RelativeLayout) mView.findViewById(R.id.relative_amount);
        ((NativeActivityBase) getContext()).setVisibility(mEtAmount, mImgClearAmount);

        // Only ZENID replaces the hint. Other types keep the hint from the layout.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mEtAmount.setHint("Số " + getContext().getString(R.string.currency) + " cần nạp");
        }
    }

    @Override
    public void bindView(final RechargeVxuObject data) {

        // A new listener is made on every bind, capturing this item's flag and data. Binding again
        // replaces the previous listener.
        BtnRecharge.setOnClickListener(mOnRechargeListener(data.mFlag, data));

        mEtAmount.setOnEditorActionListener(mOnEnterListener);
    }

    private View.OnClickListener mOnRechargeListener(final String flag, final RechargeVxuObject data) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Failed validation returns before any progress dialog or request is started.
                if (!isValidate()) {
                    return;
                }
                //============================SDK thanh toán Payway =======================================
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    // Flags are compared exactly. After a successful validation, a flag matching
                    // none of these branches does nothing.
                    if (flag.equals("inapp://?action=atm_addcoin")) {


                        ((VegaIDActivityBilling) getContext()).setNextFragment(true);

                        ((VegaIDActivityBilling) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                        // The progress dialog is shown before waiting for the time, because the
                        // salt request only starts inside the callback.
                        SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDSaltLogin mSaltLogin = new VegaIDSaltLogin(((VegaIDActivityBilling) getContext()));
                                mSaltLogin.setVxu(mAmount);
                                mSaltLogin.setScreen(34);
                                mSaltLogin.setTime(time);
                                mSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                mSaltLogin.getSalt();
                            }
                        });

                    } else if (flag.equals("inapp://?action=visa_addcoin")) {

                        ((VegaIDActivityBilling) getContext()).setNextFragment(true);
                        // Logs an event through Common.eventGA with the account id before the
                        // request starts.
                        Common.eventGA("THANH TOÁN SDK", "VISA_ADD_COIN - TRƯỚC KHI GỌI API", NativeVegaID.getInstance().mAccount.mId);
                        ((VegaIDActivityBilling) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                        SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDSaltLogin mSaltLogin = new VegaIDSaltLogin(((VegaIDActivityBilling) getContext()));
                                mSaltLogin.setScreen(35);
                                mSaltLogin.setTime(time);
                                mSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                // This flow passes the amount through setAmount, not setVxu as the
                                // atm flow does.
                                mSaltLogin.setAmount(mAmount);
                                mSaltLogin.getSalt();
                            }
                        });

                    } else if (flag.equals("inapp://?action=momo_addcoin")) {
                        // Momo does not request a salt. The amount goes to the item's callback as
                        // an int.
                        data.mOnClick.onClick(Integer.parseInt(mAmount));
                    } else if (flag.equals("inapp://?action=vxu_addcoin")) {
                        ((VegaIDActivityBilling) getContext()).setNextFragment(true);
                        ((VegaIDActivityBilling) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                        SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                // Screen 36, the amount and the account name go through the
                                // constructor instead of setters.
                                VegaIDSaltLogin mSaltLogin = new VegaIDSaltLogin(((VegaIDActivityBilling) getContext()), null,
                                        36, mAmount, NativeVegaID.getInstance().mAccount.mName);
                                mSaltLogin.setTime(time);
                                mSaltLogin.getSalt();
                            }
                        });
                    }

                } else {
                    //============================SDK thanh toán Vxu=======================================

                    if (flag.equals("inapp://?action=atm_addvxu")) {
                        ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                        SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDSaltLogin mSaltLogin = new VegaIDSaltLogin((NativeActivityBase) getContext());
                                mSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                mSaltLogin.setScreen(22);
                                mSaltLogin.setTime(time);
                                mSaltLogin.setVxu(mAmount);
                                mSaltLogin.getSalt();
                            }
                        });
                    } else if (flag.equals("inapp://?action=visa_addvxu")) {
                        SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                VegaIDSaltLogin mSaltLogin = new VegaIDSaltLogin((NativeActivityBase) getContext());
                                mSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
                                mSaltLogin.setScreen(23);
                                mSaltLogin.setTime(time);
                                mSaltLogin.setVxu(mAmount);
                                mSaltLogin.getSalt();
                            }
                        });

                    } else if (flag.equals("inapp://?action=momo_addvxu")) {
                        // Momo skips the salt request here as well and gives the parsed amount to
                        // the item's callback.
                        data.mOnClick.onClick(Integer.parseInt(mAmount));
                    }
                }

            }


        };
    }

    /**
     * Routes the keyboard's submit through the button, so the same validation and flow selection
     * apply.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The soft keyboard reports IME_ACTION_DONE with a null event. A hardware enter key
            // matches only on its key-down, so the click does not run twice.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                BtnRecharge.performClick();
            }
            // Returns true for every action, so the field consumes the event even when no click is
            // triggered.
            return true;
        }
    };

    /**
     * Minimum amounts are 20000 for ZENID and 20 for other services. For example, "19999" is
     * rejected under ZENID while "20" passes otherwise. Input that is not a whole number in int
     * range, which the flows read the amount as, is rejected with a toast.
     */
    private boolean isValidate() {

        // Stores the trimmed text in the field that the click flows read afterwards.
        mAmount = mEtAmount.getText().toString().trim();
        if (mAmount.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_empty));
            return false;
        }
        try {
            // The parse result is thrown away; only the exception matters. Spaces inside the text
            // or decimals such as "20.5" fail here.
            Integer.parseInt(mAmount);
        } catch (NumberFormatException e) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_invalid));
            return false;
        }

        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            // Long.parseLong cannot fail at this point because the int parse already passed.
            // Negative input such as "-5" passes the int parse and is rejected by this minimum
            // check.
            if (Long.parseLong(mAmount) < 20000) {
                ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_not_enough));
                return false;
            }
        } else {
            if (Long.parseLong(mAmount) < 20) {
                ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.amount_not_enough));
                return false;
            }
        }

        return true;
    }
}
