/*
 * Recharge-by-card form row. The constructor requests the card types and fills the spinner from
 * the response. If the request fails or its data is not a JSON array, the spinner shows a bundled
 * string array instead. The constructor also wires the clear buttons and makes the row's tappable
 * regions the host activity's focus list. bindView attaches the click listeners. Continue runs
 * isValidate, which copies code, serial and card type into fields, then waits for a time value and
 * sends it, the three card fields and the account name in a salt request.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetCardType;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.customview.ListCardSpinnerAdapter;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDRechargeByCardViewHolder extends
		VegaIDViewHolerBase<RechargeVxuObject> {

	private TextView mBtnContinue;
	private Spinner mSpnListCard;
	/**
	 * Set by isValidate on each Continue click and read later by the salt-request callbacks, after
	 * the form may have changed.
	 */
	private String mCardCode, mCardSerial, mCardType;

	private EditText mEtCode, mEtSerial;
	private ImageView mBtnClearTextSerial,mbtnClearTextCardCode;
	private RelativeLayout mRCardCode, mRChoose, mRSerial;
	private ProgressDialog dialog;

	/**
	 * Parallel lists filled in the same loop: label i in arrCardTypeStr belongs to arrCardType
	 * entry i, which isValidate relies on to turn the spinner position into a CardType.
	 */
	private List<CardTypeObj> arrCardType = new ArrayList<CardTypeObj>();
	private List<String> arrCardTypeStr = new ArrayList<String>();

	public VegaIDRechargeByCardViewHolder(View view) {
		super(view);
		NativeActivityBase act = (NativeActivityBase) getContext();
		if (act != null) {
			act.setVisibilityBackButton(View.VISIBLE);
		}
		// One dialog per row, shown while the card-type request runs and dismissed on both error
		// and finish.
		dialog = new ProgressDialog(view.getContext());

		mBtnContinue = (TextView) view
				.findViewById(R.id.btn_pay_by_card_continue);
		mSpnListCard = (Spinner) view.findViewById(R.id.spn_list_card);

		// --- Get Card Type ---//
		VegaIDGetCardType getCardType = new VegaIDGetCardType();
		getCardType.setLoadObject(new LoadObjectListenerV1() {

			@Override
			public void onStartRequest() {
				dialog.show();
			}

			@Override
			public void onRequestError(String message) {
				// On failure the spinner gets the static list_item_face_card array and arrCardType
				// stays empty, so isValidate falls back to position-based type ids.
				dialog.dismiss();

				if (mSpnListCard != null) {
					List<String> mData = Arrays.asList(mSpnListCard
							.getContext().getResources()
							.getStringArray(R.array.list_item_face_card));
					ListCardSpinnerAdapter mAdapter = new ListCardSpinnerAdapter(
							mSpnListCard.getContext(), 0, 0, mData);
					mSpnListCard.setAdapter(mAdapter);
				}
			}

			@Override
			public void onFinish(boolean result, VegaObject object,
					VegaJsonV1 json) {
				dialog.dismiss();
				// Map Data
				try {

					// json.data must be a JSON array string; each element is turned back into text
					// and mapped by Gson onto CardTypeObj.
					JSONArray arrData = new JSONArray(json.data);

					for (int i = 0; i < arrData.length(); i++) {
						Gson gson = new Gson();
						String jsonData = arrData.get(i).toString();
						CardTypeObj cardTypeObj = gson.fromJson(jsonData,
								CardTypeObj.class);
						arrCardType.add(cardTypeObj);

						// CardName is only the shown label; the CardType kept in arrCardType is
						// the value sent.
						arrCardTypeStr.add(cardTypeObj.CardName);
					}
					if(mSpnListCard != null){
						ListCardSpinnerAdapter mAdapter = new ListCardSpinnerAdapter(
								mSpnListCard.getContext(), 0, 0, arrCardTypeStr);
						mSpnListCard.setAdapter(mAdapter);
					}

				} catch (JSONException e1) {
					// Malformed data takes the same fallback list as a request error.
					e1.printStackTrace();
					if (mSpnListCard != null) {
						List<String> mData = Arrays.asList(mSpnListCard
								.getContext().getResources()
								.getStringArray(R.array.list_item_face_card));
						ListCardSpinnerAdapter mAdapter = new ListCardSpinnerAdapter(
								mSpnListCard.getContext(), 0, 0, mData);
						mSpnListCard.setAdapter(mAdapter);
					}
				}
			}
		});
		// Started only after the listener is attached, so the dialog and spinner the callbacks use
		// already exist.
		getCardType.doGetCardType();

		mEtCode = (EditText) view.findViewById(R.id.et_number_card);
		mEtSerial = (EditText) view.findViewById(R.id.et_number_serial);

		mBtnClearTextSerial = (ImageView) view
				.findViewById(R.id.clear_text_serial);
		
		mbtnClearTextCardCode = (ImageView) view.findViewById(R.id.clear_text_card_code);

		mRCardCode = (RelativeLayout) view.findViewById(R.id.relative_code);
		mRChoose = (RelativeLayout) view.findViewById(R.id.relative_select);
		mRSerial = (RelativeLayout) view.findViewById(R.id.relative_serial);
		
		
		((NativeActivityBase)getContext()).setVisibility(mEtCode, mbtnClearTextCardCode);
		((NativeActivityBase)getContext()).setVisibility(mEtSerial, mBtnClearTextSerial);

		// The four tappable regions, in screen order, replace the activity's previous focus list.
		// The host must be a VegaIDActivityBilling, or the cast below throws.
		ArrayList<View> arrTmp = new ArrayList<View>();
		arrTmp.add(mRCardCode);
		arrTmp.add(mRChoose);
		arrTmp.add(mRSerial);
		arrTmp.add(mBtnContinue);
		// ------------------- Request Focus -----------------------
		((VegaIDActivityBilling)getContext()).clearArrViewIdFocus();
		((VegaIDActivityBilling)getContext()).setViewIdFocus(arrTmp);
	}

	@Override
	public void bindView(RechargeVxuObject data) {
		// Listeners are reattached on every bind; the data argument is not used.
		mBtnContinue.setOnClickListener(mContinueListener);
		mRChoose.setOnClickListener(mOnSelectListener);
		mRSerial.setOnClickListener(mOnSerialListener);
		mRCardCode.setOnClickListener(mOnCodeListener);
	}

	/**
	 * A tap anywhere on the serial row focuses its EditText and opens the keyboard.
	 */
	private View.OnClickListener mOnSerialListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtSerial.requestFocus();
			((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
		}
	};

	private View.OnClickListener mOnCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtCode.requestFocus();
			((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
		}
	};

	private View.OnClickListener mOnSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the spinner's dropdown as if the spinner itself had been tapped.
			mSpnListCard.performClick();
		}
	};

	private View.OnClickListener mContinueListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is sent unless validation passes; validation also fills mCardCode,
			// mCardSerial and mCardType for the callbacks below.
			if (isValidate()) {
				// ZENID sends screen 33 and leaves the keyboard open. Other service types hide the
				// keyboard first and send screen 21. Both show a progress dialog and build the
				// salt request only after SDKUtils.setOnTime delivers a time string.
				if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
					((NativeActivityBase) getContext()).showProgressDialog(
							getContext().getString(R.string.loading_please),
							null);
					SDKUtils.setOnTime(getContext(), new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDSaltLogin getSaltLogin = new VegaIDSaltLogin(
									(NativeActivityBase) getContext());
							getSaltLogin.setCardCode(mCardCode);
							getSaltLogin.setCardSerial(mCardSerial);
							getSaltLogin.setCardType(mCardType);
							getSaltLogin.setTime(time);
							getSaltLogin
									.setAccount(NativeVegaID.getInstance().mAccount.mName);
							getSaltLogin.setScreen(33);
							getSaltLogin.getSalt();
						}
					});
				} else {
					((NativeActivityBase) getContext()).showProgressDialog(
							getContext().getString(R.string.loading_please),
							null);
					SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
					SDKUtils.setOnTime(getContext(), new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDSaltLogin getSaltLogin = new VegaIDSaltLogin(
									(NativeActivityBase) getContext());
							getSaltLogin
									.setAccount(NativeVegaID.getInstance().mAccount.mName);
							getSaltLogin.setScreen(21);
							getSaltLogin.setTime(time);
							getSaltLogin.setCardCode(mCardCode);
							getSaltLogin.setCardSerial(mCardSerial);
							getSaltLogin.setCardType(mCardType);
							getSaltLogin.getSalt();
						}
					});
				}
			}
		}
	};

	/**
	 * Both inputs are trimmed, so whitespace-only input counts as empty. When server card types
	 * loaded, the type is the CardType at the spinner position. Otherwise it is the 1-based
	 * position as text: the third fallback item gives "3". The serial is checked before the code,
	 * so with both empty only the serial toast appears. The fields are assigned even when it
	 * returns false.
	 */
	private boolean isValidate() {
		mCardCode = mEtCode.getText().toString().trim();

		if (arrCardType == null || arrCardType.size() == 0) {
			mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
			Log.e("Card T id default", mCardType);
		} else {
			mCardType = arrCardType.get(mSpnListCard.getSelectedItemPosition()).CardType;

			Log.e("Card Type id", mCardType);
		}
		mCardSerial = mEtSerial.getText().toString().trim();

		if (mCardSerial.equals("")) {
			((NativeActivityBase) getContext()).showToast(getContext()
					.getString(R.string.card_serial_empty));

			return false;
		}

		if (mCardCode.equals("")) {
			((NativeActivityBase) getContext()).showToast(getContext().getString(
					R.string.card_code_empty));

			return false;
		}
		return true;
	}
}
