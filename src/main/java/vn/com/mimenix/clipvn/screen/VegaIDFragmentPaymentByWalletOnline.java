/*
 * Shows a package header and a single wallet-payment row. Tapping the row opens a progress dialog
 * and starts a token request through MoMoPayment.requestToken. The reply comes back in
 * onActivityResult, which checks the request code, the result code and the "status" extra. It then
 * hands the returned data string to RequestToServerAsyncTask, which calls back
 * receiveResultFromServer with the server's JSON reply. The isCheckClick flag and mProgressbarMomo
 * carry state from the tap to the result.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;

public class VegaIDFragmentPaymentByWalletOnline extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener{
	
	private RecyclerView mListBankImage;
	private ArrayList<VegaObjectBase> mListItems;
	private MoMoProgressBar mProgressbarMomo;
	/**
	 * Set on tap and cleared at the end of onActivityResult, so only the first activity result
	 * after a tap is handled.
	 */
	private boolean isCheckClick = false;
	private int mFee, mPackageNumberVnd, mPackageNumberVxu;
	private String mMerchantCode, mMerchantName, mMerchantNameLabel,
			mDescriptionPayFor, mUsername, mPackageMoneyName;
	
	private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
		
		@Override
		public void OnClick(int currentPosition) {
			
			//Check click
			isCheckClick = true;
			
			//Goi momo
			if (mProgressbarMomo == null){
				// Created on the first tap and reused on later taps.
				mProgressbarMomo = new MoMoProgressBar();
			}
			mProgressbarMomo.showProgessDialog(mAct, getString(R.string.txt_calling_app_momo));			
			
			//Tu dong dong dialog sau 60s
			mProgressbarMomo.forceDimissProgessDialog(60000);
			MoMoPayment.requestToken(mAct, "123456", 15000, MoMoConfig.transactionFee, "Thanh toán tiền điện thoại", "Phạm Thị Lan");
		}
	};
	
	@Override
	protected int getLayoutId() {
		
		return R.layout.native_fragment_pay_by_national_card;
	}

	@Override
	protected void initViewObject() {

		if (!isAdded()) {
			return;
		}
		setData();

		mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listNationalBank);
		mListBankImage.setLayoutManager(new LinearLayoutManager(getActivityBase()));

		NativeRecyclerViewAdapter adapter = new NativeRecyclerViewAdapter(getActivityBase(), mListItems);
		adapter.setMarginItemAll((int) mAct.getResources().getDimension(R.dimen.margin_standart_small));
		mListBankImage.setAdapter(adapter);
	}
	
	public void setData() {

		mListItems = new ArrayList<>();

		// Needs NativeVegaID.getInstance().mAccount to be set before this screen builds its data.
		mUsername = NativeVegaID.getInstance().mAccount.mEmail;
		mPackageMoneyName = "Tạm VIP";
		mPackageNumberVxu = 15;
		mPackageNumberVnd = 15000;
		
		// The fourth field is mTotal_Pay times 1000 followed by the R.string.space text; for
		// example, mTotal_Pay 15 gives "15000" plus that text.
		PaymentByNationalObject header = new PaymentByNationalObject(
				mPackageMoneyName,
				mPackageNumberVxu + " vxu",
				mPackageNumberVnd + " VND",
				NativeVegaID.getInstance().mAccount.mTotal_Pay*1000 + getString(R.string.space)
		);

		header.setViewType(R.string.header_national);
		mListItems.add(header);

		
		// The header uses the four-string constructor, while this single row uses the icon, label
		// and click-listener constructor.
		PaymentByNationalObject item = new PaymentByNationalObject(R.drawable.momo, getString(R.string.pay_by_momo), mOnClickListener);
		item.setViewType(R.string.content_national);
		mListItems.add(item);

	}
	
	@Override
	protected String titleActionBar() {

		return getString(R.string.payment_by_wallet_online_title);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Ignores any result that arrives without a preceding tap on the row.
		if (!isCheckClick){
			return;
		}
		
		// Closes the dialog before any branch, so every outcome below dismisses it.
		if (mProgressbarMomo != null){
			
			mProgressbarMomo.dimissProgessDialog();
		}
		
		// Only request code 1 with RESULT_OK and non-null data is processed; every other
		// combination shows not_receive_info.
		if (requestCode == 1){
			
			if (mAct.RESULT_OK == resultCode){
				
				if (data != null){
					
					// A status of 0 means a payload is present. A status of -1, which is also the
					// default when the extra is missing, asks the user to update the wallet app.
					// Any other status shows the "message" extra, or not_receive_info if there is
					// none.
					if (data.getIntExtra("status", -1) == 0){
						
						String dataValue = data.getStringExtra("data");
						if (dataValue == null || dataValue.equals("")){
							
							Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
							
						}else{							

							// From Honeycomb on, executeOnExecutor runs the task on the thread
							// pool rather than the serial executor. Older versions use plain
							// execute.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								
								new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataValue);
							}else{
								
								new RequestToServerAsyncTask(mAct, this).execute(dataValue);								
							}	
						}
						
					}else if (data.getIntExtra("status", -1) == -1){

						Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();

					}else{
						
						String conent = (data.getStringExtra("message") != null) ? 
								data.getStringExtra("message") : getString(R.string.not_receive_info);
						Toast.makeText(mAct, conent, Toast.LENGTH_SHORT).show();
					}
					
				}else{
					
					Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
				}
				
			}else{
				
				Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
			}
			
		}else{
			
			Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
		}
		
		// Cleared on every processed path, so a later result without a new tap returns early.
		isCheckClick = false;
	}

	@Override
	public void receiveResultFromServer(String result) {
		
		Log.d("MoMo - receiveResult", result);
		try {
			
			JSONObject jsonObject = new JSONObject(result);
			
			// A missing status reads as -1 and counts as failure. optString returns "" for a
			// missing message, which selects the txt_success or txt_fail fallback.
			if (jsonObject.optInt("status", -1) == 0){
				
				Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_success),
						Toast.LENGTH_SHORT).show();
				
			}else{
				
				Toast.makeText(mAct, !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_fail),
						Toast.LENGTH_SHORT).show();
			}
			
		} catch (JSONException e) {
			// A reply that is not valid JSON shows txt_fail.
			e.printStackTrace();
			
			Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
			
		}
	}
}
