/*
 * Shows the header of a payment screen from a PaywayObject, deciding which title rows and value
 * texts are visible from the service type held by the NativeVegaID singleton. Under ZENID it shows
 * a title and the current balance cached on the shared account. Under other types it shows the
 * payment type, price and coin rows according to which PaywayObject fields are empty. For types
 * other than GABAID it also requests the balance: SDKUtils.setOnTime supplies a time string,
 * VegaIDGetBalance runs, and listenerGetBalance updates the shared account total and mTvMyCoin.
 * Each later visibility step in bindView can overwrite an earlier one, so their order decides what
 * is finally shown.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.api_billing.VegaIDRefreshTokenBalance;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;

/**
 * The views are looked up once in the constructor; bindView only toggles their visibility and sets
 * their text.
 */
public class VegaIDPaymentHeaderViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    /**
     * Value texts. Each pairs with one title row below: mTvTypePayment with mThanhToanChoTitle,
     * mTvPriceCoin with mGiaTienTitle, mTvMyCoin with mTaiKhoanCoTitle, and mTvSoduhientai with
     * mSoDuHienTaiTitle.
     */
    private TextView mTvTypePayment, mTvPriceCoin, mTvMyCoin, mTvSoduhientai;
    private LinearLayout mTaiKhoanCoTitle, mThanhToanChoTitle, mGiaTienTitle, mSoDuHienTaiTitle;
    private TextView mTvTitle;

    public VegaIDPaymentHeaderViewHolder(View mView) {
        super(mView);
        mTvTypePayment = (TextView) mView.findViewById(R.id.tv_type_pay);
        mTvPriceCoin = (TextView) mView.findViewById(R.id.tv_price_coin);
        mTvMyCoin = (TextView) mView.findViewById(R.id.tv_my_coin);
        mTvSoduhientai = (TextView) mView.findViewById(R.id.tv_soduhientai);
        mTaiKhoanCoTitle = (LinearLayout) mView.findViewById(R.id.tai_khoan_co_title);
        mThanhToanChoTitle = (LinearLayout) mView.findViewById(R.id.thanh_toan_cho_title);
        mGiaTienTitle = (LinearLayout) mView.findViewById(R.id.gia_tien_title);
        mSoDuHienTaiTitle = (LinearLayout) mView.findViewById(R.id.so_du_hien_tai_title);
        mTvTitle = (TextView) mView.findViewById(R.id.header_of_item_header);
    }

    @Override
    public void bindView(PaywayObject data) {
        // ZENID reads the balance from the cached account and sends no request, so mAccount must
        // be non-null here. The listener below sets it to null on error -102.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mTvTitle.setVisibility(View.VISIBLE);
            mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
            // The amount is shown as the raw mTotal_Pay value, without Utils formatting, followed
            // by the currency string.
            mTvSoduhientai.setText(NativeVegaID.getInstance().mAccount.mTotal_Pay + " " + getContext().getResources().getString(R.string.currency));
            mTaiKhoanCoTitle.setVisibility(View.GONE);
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.GONE);
            mSoDuHienTaiTitle.setVisibility(View.GONE);
            mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
            mThanhToanChoTitle.setVisibility(View.VISIBLE);
            mGiaTienTitle.setVisibility(View.VISIBLE);
            // GABAID skips the balance request. Other types request it asynchronously, so
            // mTvMyCoin can change after bindView has returned.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
            } else {
                SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The view's context is cast to NativeActivityBase, so the holder must sit
                        // in such an activity.
                        VegaIDGetBalance mGetBalance = new VegaIDGetBalance((NativeActivityBase) getContext(), null);
                        mGetBalance.setCallbackNew(listenerGetBalance);
                        mGetBalance.setTime(time);
                        mGetBalance.doGetBalance();
                    }
                });
            }

            // The empty-field checks that follow set the pay-for and price rows again from the
            // data, so for those rows this step does not decide the final state.
            if (NativeVegaID.getInstance().mTypeRecharge.equals("type recharge vxu")) {
                mThanhToanChoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.GONE);
                mTvTypePayment.setVisibility(View.GONE);
                mTvPriceCoin.setVisibility(View.GONE);
            } else {
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mTvTypePayment.setVisibility(View.VISIBLE);
                mTvPriceCoin.setVisibility(View.VISIBLE);
            }

            if (data.getmTypePayment().isEmpty()) {
                mThanhToanChoTitle.setVisibility(View.GONE);
                mTvTypePayment.setVisibility(View.GONE);
            } else {
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
                mTvTypePayment.setVisibility(View.VISIBLE);
                // A leading space separates the payment type from its title.
                mTvTypePayment.setText(" " + data.getmTypePayment());
            }

            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                if (data.getmPriceCoin().isEmpty()) {
                    mGiaTienTitle.setVisibility(View.GONE);
                    mTvPriceCoin.setVisibility(View.GONE);
                } else {
                    mGiaTienTitle.setVisibility(View.VISIBLE);
                    mTvPriceCoin.setVisibility(View.VISIBLE);
                    // Under GABAID the price is a whole number scaled by the rate_recharge integer
                    // resource. For example, a price of "50" with a rate of 100 gives 5000 before
                    // formatting. A non-numeric price throws NumberFormatException.
                    int coin = Integer.parseInt(data.getmPriceCoin()) * getContext().getResources().getInteger(R.integer.rate_recharge);
                    mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(coin) + " VNĐ");
                }
            } else {
                if (data.getmPriceCoin().isEmpty()) {
                    mGiaTienTitle.setVisibility(View.GONE);
                    mTvPriceCoin.setVisibility(View.GONE);
                } else {
                    mGiaTienTitle.setVisibility(View.VISIBLE);
                    mTvPriceCoin.setVisibility(View.VISIBLE);
                    int coin = Integer.parseInt(data.getmPriceCoin());
                    if (Utils.isClip(mTvPriceCoin.getContext())) {
                        mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(coin) + " VNĐ");
                    } else {
                        // Outside Clip the price is shown again in Vxu by dividing it by
                        // mRateRecharge. For example, "20000" with a rate of 100 gives a second
                        // figure of 200.
                        mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(coin) + " VNĐ (" + Utils.doubleToStringNoDecimal(Double.parseDouble(data.getmPriceCoin()) / NativeVegaID.getInstance().mRateRecharge) + " Vxu)");
                    }
                }
            }

            if (data.getmMyCoin().isEmpty()) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mTvMyCoin.setVisibility(View.GONE);
            } else {
                mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
                mTvMyCoin.setVisibility(View.VISIBLE);
                // The coin value is parsed as a double, so decimal strings are accepted before the
                // formatter drops the decimals.
                mTvMyCoin.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(data.getmMyCoin())) + " " + getContext().getString(R.string.coin));
            }

            // GABAID hides the account row whatever mMyCoin holds, and it shows the price and
            // pay-for titles even if the empty checks above hid them. Their value texts keep the
            // state set above.
            if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
                mGiaTienTitle.setVisibility(View.VISIBLE);
                mThanhToanChoTitle.setVisibility(View.VISIBLE);
            }

            // Clip hides the account row last, so no earlier step can leave it shown.
            if (Utils.isClip(mTaiKhoanCoTitle.getContext())) {
                mTaiKhoanCoTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The refresh in the -103 branch reuses this same listener, so a refreshed balance goes
     * through the same result handling.
     */
    private OnResponseBaseRequestListener listenerGetBalance = new OnResponseBaseRequestListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int error, String msgRepons, String response) {
            // On success the JSON "total" is stored on the shared account, where a later ZENID
            // bind reads it. A JSONException is only logged and leaves the text unchanged.
            if (error == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    int total = object.getInt("total");
                    NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
                    mTvMyCoin.setText(total + " " + getContext().getString(R.string.coin));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (error == -102) {
                Toast.makeText(getContext(), "Lỗi -102 - " + getContext().getString(R.string.accesstoken_error), Toast.LENGTH_SHORT).show();
                PreferenceUtil.removeRememberToken(getContext());
                NativeVegaID.getInstance().mAccount = null;
                ((NativeActivityBase) getContext()).isError = -102;
                if (NativeVegaID.getInstance().onTokenExpired != null) {
                    NativeVegaID.getInstance().onTokenExpired.onToken(-102, ((NativeActivityBase) getContext()).getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_PROFILE);
                }
            } else if (error == -103) {
                // Error -103 gets a fresh time and runs VegaIDRefreshTokenBalance, whose result
                // comes back to this listener.
                SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDRefreshTokenBalance refreshTokenBalance = new VegaIDRefreshTokenBalance();
                        refreshTokenBalance.setTime(time);
                        refreshTokenBalance.setCallbackNew(listenerGetBalance);
                        refreshTokenBalance.doRefreshToken();
                    }
                });
            } else {
                // Any other non-zero code shows the code and the server message.
                Toast.makeText(getContext(), "Lỗi " + error + " - " + msgRepons, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(String message) {
            // Returns early when there is no context, since the cast below needs one.
            if (getContext() == null) {
                return;
            }
            ((NativeActivityBase) getContext()).showToastError(-404, message);
        }
    };
}
