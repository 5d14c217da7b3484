/*
 * Header row of the recharge list, showing balance details chosen by the global service type in
 * NativeVegaID. For ZENID it shows the conversion-rate line, a title and the current-balance
 * block, formatting mZenAmount without decimals plus the currency string. For any other type it
 * hides those and shows the account block, with mTotal_Pay followed by Vxu. Both branches set
 * every toggled view explicitly, so a recycled header never keeps the other mode's layout.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.Utils;

public class VegaIDRechargeHeader extends VegaIDViewHolerBase<RechargeVxuObject> {

	//header
    private TextView mTvTypePayment;
    private TextView mTvPriceCoin;
    private TextView mTvMyCoin;
    private TextView mTvSoduhientai;
	//header Children
    private LinearLayout mTaiKhoanCoTitle;
    private LinearLayout mThanhToanChoTitle;
    private LinearLayout mGiaTienTitle;
    private LinearLayout mSoDuHienTaiTitle;
    private TextView mTvTitle;
    private TextView mTvTiLeQuyDoi;
	
	public VegaIDRechargeHeader(View v) {
		super(v);
		mTvTypePayment = (TextView) v.findViewById(R.id.tv_type_pay);
		mTvPriceCoin = (TextView) v.findViewById(R.id.tv_price_coin);
		mTvMyCoin = (TextView) v.findViewById(R.id.tv_my_coin);
		mTvSoduhientai = (TextView) v.findViewById(R.id.tv_soduhientai);
		
		mTaiKhoanCoTitle = (LinearLayout)v.findViewById(R.id.tai_khoan_co_title);
		mThanhToanChoTitle = (LinearLayout)v.findViewById(R.id.thanh_toan_cho_title);
		mGiaTienTitle = (LinearLayout)v.findViewById(R.id.gia_tien_title);
		mSoDuHienTaiTitle = (LinearLayout)v.findViewById(R.id.so_du_hien_tai_title);
		mTvTitle = (TextView)v.findViewById(R.id.header_of_item_header);
		mTvTiLeQuyDoi = (TextView)v.findViewById(R.id.title_ti_le_quy_doi);
	}

	@Override
	public void bindView(RechargeVxuObject data) {
		// mThanhToanChoTitle and mGiaTienTitle are hidden in both branches.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
			mTvTiLeQuyDoi.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.VISIBLE);
			mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
			mTvSoduhientai.setVisibility(View.VISIBLE);
			
			mTaiKhoanCoTitle.setVisibility(View.GONE);
			mThanhToanChoTitle.setVisibility(View.GONE);
			mGiaTienTitle.setVisibility(View.GONE);
			
			
			// rateClientServer and mZenAmount are read at bind time, so a changed rate or balance
			// appears only after the header is bound again.
			mTvTiLeQuyDoi.setText("Tỉ lệ quy đổi: 1 "+getContext().getResources().getString(R.string.currency)+" = "+NativeVegaID.getInstance().rateClientServer+" VNĐ");
			// mZenAmount is held as a string and parsed to a double before formatting.
			mTvSoduhientai.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(NativeVegaID.getInstance().mZenAmount))+" "+getContext().getResources().getString(R.string.currency));
		}else{
			
			mTvTiLeQuyDoi.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.GONE);
			mSoDuHienTaiTitle.setVisibility(View.GONE);
			mTvSoduhientai.setVisibility(View.GONE);
			
			mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
			mThanhToanChoTitle.setVisibility(View.GONE);
			mGiaTienTitle.setVisibility(View.GONE);
			
			mTvMyCoin.setText(Utils.doubleToStringNoDecimal(NativeVegaID.getInstance().mAccount.mTotal_Pay)+" Vxu");
		}
	}
}
