/*
 * Displays and submits a prepaid-card payment form inside a list row whose host must be a
 * VegaIDActivityBilling. The constructor finds the views, fetches the card types into the spinner
 * and registers the focus order, and bindView attaches the click and editor listeners. Pressing
 * continue logs analytics events and runs isValidate, which copies the inputs into fields. It then
 * resolves the card name, asks SDKUtils for a time string and, in that callback, builds a
 * VegaIDSaltLogin from those fields. The amount is sent only for one billing type.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import vn.com.mimenix.clipvn.analytic.FirebaseAnalyticsLogEvent;
import vn.com.mimenix.clipvn.api.VegaIDGetCardType;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.customview.ListCardSpinnerAdapter;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPayByCardViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mBtnContinue;

    private Spinner mSpnListCard;
    private EditText mEtCode;
    private EditText mEtSerial;
    private ImageView mBtnClearTextSerial;
    private ImageView mbtnClearTextCardCode;
    private RelativeLayout mRCardCode;
    private RelativeLayout mRChoose;
    private RelativeLayout mRSerial;


    /**
     * Filled by isValidate and read later inside the asynchronous time callbacks, so they hold the
     * values of the last successful validation, not the live text of the inputs.
     */
    private String mCardCode, mCardSerial, mCardType;
    /**
     * Shown and dismissed only by the card-type request in the constructor; the submit path uses
     * the activity's own progress dialog instead.
     */
    private ProgressDialog dialog;
    /**
     * The two lists are parallel: onFinish appends to both at the same index, and the spinner
     * shows arrCardTypeStr, so a spinner position also indexes arrCardType.
     */
    private List<CardTypeObj> arrCardType = new ArrayList<>();
    private List<String> arrCardTypeStr = new ArrayList<>();

    /**
     * Lets the keyboard's done action or a hardware Enter key-down submit the form as if continue
     * had been tapped.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && ((event.getAction() == KeyEvent.ACTION_DOWN)) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                mBtnContinue.performClick();
            }
            // Returns true for every action, so the field consumes all editor actions, not only
            // those that submit.
            return true;
        }
    };

    /**
     * Tapping the serial row moves focus to its input and opens the keyboard, so the whole row
     * acts as a target for the field.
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

    /**
     * The select row forwards its click to the spinner, which opens the card-type dropdown.
     */
    private View.OnClickListener mOnSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpnListCard.performClick();
        }
    };
    /**
     * Name of the chosen card type, sent to analytics and to the login request; it is set only
     * after validation succeeds and keeps its value between clicks.
     */
    String cardNameType = "";

    private View.OnClickListener mContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Prefers the mobile number as the analytics label and uses the account id when the
            // number is null or empty.
            VegaIDAccountObject mAccount = NativeVegaID.getInstance().mAccount;
            String accountLabel = "";
            if (mAccount.mMobile != null && !mAccount.mMobile.isEmpty()) {
                accountLabel = mAccount.mMobile;
            } else {
                accountLabel = mAccount.mId;
            }
            // Both analytics events fire before isValidate runs, so cardNameType and mCardSerial
            // still carry the previous click's values, or empty and null on the first click.
            Common.eventGA("THANH TOÁN SDK",
                    "THẺ ĐIỆN THOẠI - TRƯỚC KHI GỌI API", accountLabel + " - " + cardNameType + " - " + mCardSerial);

            String paymentStr="";
            paymentStr= NativeVegaID.getInstance().mAccount.mId + "_" + cardNameType + "_" + mCardSerial;
            FirebaseAnalyticsLogEvent.newInstance(NativeVegaID.getInstance().mCtx)
                    .sendEvent("OTT payment", "Thẻ điện thoại - Trước khi gọi API", paymentStr, 1002);

            if (isValidate()) {
                // The name of the card type isValidate has just read from the spinner. Scans every
                // entry, so the last one whose CardType matches wins. If none matches,
                // cardNameType keeps the value from an earlier click.
                for (int i = 0; i < arrCardType.size(); i++) {
                    if (arrCardType.get(i).CardType.equals(mCardType)) {
                        cardNameType = arrCardType.get(i).CardName;
                    }
                }
                ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                // Chooses between two request setups by the billing activity's type string; the
                // branches differ in the screen number passed and in whether the amount is set.
                if (((VegaIDActivityBilling) getContext()).type.equals("thanh toán gói cước")) {
                    // The login is built only after setOnTime delivers a time string, so the
                    // request is always sent asynchronously after this click handler returns.
                    SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDSaltLogin login = new VegaIDSaltLogin((VegaIDActivityBilling) getContext());
                            login.setCardCode(mCardCode);
                            login.setCardSerial(mCardSerial);
                            login.setCardType(mCardType);
                            login.setTime(time);
                            login.setCardName(cardNameType);
                            // The amount is appended to an empty string, so a numeric mAmount
                            // becomes, for example, 50000 to "50000".
                            login.setAmount(NativeVegaID.getInstance().mAmount + "");
                            login.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            login.setScreen(4);
                            login.getSalt();
                        }
                    });

                } else {
                    SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            VegaIDSaltLogin login = new VegaIDSaltLogin((NativeActivityBase) getContext());
                            login.setCardCode(mCardCode);
                            login.setCardSerial(mCardSerial);
                            login.setCardType(mCardType);
                            login.setTime(time);
                            login.setCardName(cardNameType);
                            login.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            login.setScreen(5);
                            login.getSalt();
                        }
                    });
                }
                // Clearing the inputs here is safe for the pending request because the callback
                // reads the mCard fields captured by isValidate, not the EditText contents.
                mEtCode.setText("");
                mEtSerial.setText("");
            }
        }
    };

    /**
     * Casts the context to NativeActivityBase and later to VegaIDActivityBilling, so constructing
     * this holder under any other host fails with a ClassCastException.
     */
    public VegaIDPayByCardViewHolder(View itemView) {
        super(itemView);
        final NativeActivityBase activity = (NativeActivityBase) getContext();
        dialog = new ProgressDialog(itemView.getContext());
        mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
        // The card-type request is started here, while the remaining views are still unassigned;
        // its callbacks touch only the dialog and mSpnListCard, which are set before this point.
        VegaIDGetCardType getCardType = new VegaIDGetCardType();
        getCardType.setLoadObject(new LoadObjectListenerV1() {
            @Override
            public void onStartRequest() {
                dialog.show();
            }

            @Override
            public void onRequestError(String mMessageError) {
                dialog.dismiss();
                if (mSpnListCard != null) {
                    List<String> arrCardMemory = Arrays.asList(mSpnListCard.getContext().getResources().getStringArray(R.array.list_item_face_card));
                    ListCardSpinnerAdapter adapter = new ListCardSpinnerAdapter(mSpnListCard.getContext(), 0, 0, arrCardMemory);
                    mSpnListCard.setAdapter(adapter);
                }
            }

            @Override
            public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
                Log.e("Card Type", json.toString());
                dialog.dismiss();
                try {
                    JSONArray array = new JSONArray(json.data);
                    for (int i = 0; i < array.length(); i++) {
                        CardTypeObj type = new Gson().fromJson(array.get(i).toString(), CardTypeObj.class);
                        Log.e("Recharge Card", "name of card : " + type.CardName);
                        arrCardType.add(type);
                        arrCardTypeStr.add(type.CardName);
                    }
                    if (mSpnListCard != null) {
                        ListCardSpinnerAdapter adapter = new ListCardSpinnerAdapter(mSpnListCard.getContext(), 0, 0, arrCardTypeStr);
                        mSpnListCard.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mSpnListCard != null) {
                        List<String> arrCardMemory = Arrays.asList(mSpnListCard.getContext().getResources().getStringArray(R.array.list_item_face_card));
                        ListCardSpinnerAdapter adapter = new ListCardSpinnerAdapter(mSpnListCard.getContext(), 0, 0, arrCardMemory);
                        mSpnListCard.setAdapter(adapter);
                    }
                }
            }
        });
        // Fires on every construction, so each new holder fetches the card types again and shows
        // the progress dialog while loading.
        getCardType.doGetCardType();
        mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
        mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
        mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        // Links each input to its clear button through the activity, which decides when the button
        // shows.
        activity.setVisibility(mEtCode, mbtnClearTextCardCode);
        activity.setVisibility(mEtSerial, mBtnClearTextSerial);
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(mRCardCode);
        viewList.add(mRChoose);
        viewList.add(mRSerial);
        viewList.add(mBtnContinue);
        ((VegaIDActivityBilling) getContext()).clearArrViewIdFocus();
        ((VegaIDActivityBilling) getContext()).setViewIdFocus(viewList);
    }

    @Override
    public void bindView(PaywayObject object) {
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);
        mEtCode.setOnEditorActionListener(mOnEnterListener);
    }

    /**
     * Captures the code, card type and serial into fields, then checks the serial before the code,
     * so with both empty only the serial message appears.
     */
    private boolean isValidate() {
        mCardCode = mEtCode.getText().toString().trim();
        // Once types have loaded, the type id comes from the CardTypeObj at the spinner position
        // instead of from the position itself.
        if (arrCardType != null && arrCardType.size() != 0) {
            mCardType = arrCardType.get(mSpnListCard.getSelectedItemPosition()).CardType;
            Log.e("Card Type id", mCardType);
        } else {
            // Without loaded types the id is the one-based position as text: the first entry,
            // position 0, gives "1".
            mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
            Log.e("Card T id default", mCardType);
        }
        mCardSerial = mEtSerial.getText().toString().trim();
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
            // Focus and keyboard return to the empty field after 300 ms, posted on the row so they
            // run after the toast is shown.
            mRSerial.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtSerial.requestFocus();
                    ((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
                }
            }, 300);

            return false;
        }
        if (mCardCode.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_code_empty));
            mRCardCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtCode.requestFocus();
                    ((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
                }
            }, 300);
            return false;
        }
        return true;
    }
}
