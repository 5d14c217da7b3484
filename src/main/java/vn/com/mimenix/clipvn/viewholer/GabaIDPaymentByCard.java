/*
 * Loads card types from the server into the spinner as soon as the holder is built, and falls back
 * to a resource list when loading fails. bindView only wires the listeners. Continue validates the
 * form, shows progress, hides the keyboard, then waits for the request time before it builds and
 * sends the salt request. onFinish fills arrCardType, and isValidate reads it to turn the spinner
 * position into a card type. The constructor casts the context to VegaIDActivityBilling and the
 * listeners cast it to NativeActivityBase, so the host must be both.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.ProgressDialog;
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
import vn.com.mimenix.clipvn.api.VegaIDGetCardType;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.customview.ListCardSpinnerAdapter;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Card payment form for GABA (game offline): the account is the device, and the salt request
 * goes on to the Gaba card payment (screen 28).
 */
public class GabaIDPaymentByCard extends VegaIDViewHolerBase<PaywayObject> {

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
     * isValidate sets these from the form; the time callback reads them later.
     */
    private String mCardCode, mCardSerial, mCardType;
    private ProgressDialog dialog;
    /**
     * Filled in step by the card-type reply, so index i in either list matches spinner position i.
     */
    private List<CardTypeObj> arrCardType = new ArrayList<>();
    private List<String> arrCardTypeStr = new ArrayList<>();

    /**
     * Fires on the DONE action or on an Enter key-down. It always returns true, so every editor
     * action is consumed. bindView attaches it only to the code field.
     */
    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && ((event.getAction() == KeyEvent.ACTION_DOWN)) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                mBtnContinue.performClick();
            }
            return true;
        }
    };

    /**
     * Tapping anywhere on the serial row focuses the field and opens the keyboard.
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
     * Forwards a tap on the row to the spinner so its drop-down opens.
     */
    private View.OnClickListener mOnSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSpnListCard.performClick();
        }
    };

    private View.OnClickListener mContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidate also stores the trimmed code, serial and card type in the fields.
            if (isValidate()) {
                ((NativeActivityBase) getContext()).showProgressDialog(getContext().getString(R.string.loading_please), null);
                SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                // setOnTime posts to the main looper, so onResult runs after this click handler
                // has returned. The fields read there already hold the values captured by
                // isValidate.
                SDKUtils.setOnTime(getContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        VegaIDSaltLogin login = new VegaIDSaltLogin((NativeActivityBase) getContext());
                        login.setCardCode(mCardCode);
                        login.setCardSerial(mCardSerial);
                        login.setCardType(mCardType);
                        login.setAppName(NativeVegaID.getInstance().mAppNameCurrent);
                        // The account is ANDROID_ID, or "" when the device has none.
                        login.setAccount(VegaUtil.getDeviceId((NativeActivityBase) getContext()));
                        login.setTime(time);
                        login.setScreen(28);
                        login.getSalt();
                    }
                });
                // The inputs are cleared before the request is built. This is harmless because
                // mCardCode and mCardSerial already hold the entered text.
                mEtCode.setText("");
                mEtSerial.setText("");
            }
        }
    };

    public GabaIDPaymentByCard(View itemView) {
        super(itemView);
        final NativeActivityBase activity = (NativeActivityBase) getContext();
        // This dialog is used only for the card-type load; Continue uses the activity's
        // showProgressDialog.
        dialog = new ProgressDialog(itemView.getContext());
        mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
        // Each new holder sends its own card-type request.
        VegaIDGetCardType getCardType = new VegaIDGetCardType();
        getCardType.setLoadObject(new LoadObjectListenerV1() {
            @Override
            public void onStartRequest() {
                dialog.show();
            }

            @Override
            public void onRequestError(String mMessageError) {
                dialog.dismiss();
                setDefaultListCard();
            }

            @Override
            public void onFinish(boolean success, VegaObject vegaObject, VegaJsonV1 json) {
                dialog.dismiss();
                try {
                    // json.data is the reply's "data" as text. Missing data, non-array data or an
                    // empty string makes JSONArray throw, which falls back to the default list.
                    // The reply is parsed whether or not its code was 0.
                    JSONArray array = new JSONArray(json.data);
                    for (int i = 0; i < array.length(); i++) {
                        // CardName is what the spinner shows; CardType is what isValidate sends.
                        CardTypeObj type = new Gson().fromJson(array.get(i).toString(), CardTypeObj.class);
                        arrCardType.add(type);
                        arrCardTypeStr.add(type.CardName);
                    }
                    ListCardSpinnerAdapter adapter = new ListCardSpinnerAdapter(mSpnListCard.getContext(), 0, 0, arrCardTypeStr);
                    mSpnListCard.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setDefaultListCard();
                }
            }
        });
        getCardType.doGetCardType();
        mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
        mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);
        mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        activity.setVisibility(mEtCode, mbtnClearTextCardCode);
        activity.setVisibility(mEtSerial, mBtnClearTextSerial);
        // Passes the rows and the button in the order code, select, serial, continue, after
        // clearing whatever list the activity held before.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(mRCardCode);
        viewList.add(mRChoose);
        viewList.add(mRSerial);
        viewList.add(mBtnContinue);
        ((VegaIDActivityBilling) getContext()).clearArrViewIdFocus();
        ((VegaIDActivityBilling) getContext()).setViewIdFocus(viewList);
    }

    /**
     * The PaywayObject is not read; binding only sets the listeners.
     */
    @Override
    public void bindView(PaywayObject object) {
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);
        mEtCode.setOnEditorActionListener(mOnEnterListener);
    }

    /**
     * arrCardType stays empty on this path, so isValidate sends the spinner position plus one as
     * the card type.
     */
    private void setDefaultListCard() {
        List<String> arrCardMemory = Arrays.asList(mSpnListCard.getContext().getResources().getStringArray(R.array.list_item_face_card));
        ListCardSpinnerAdapter adapter = new ListCardSpinnerAdapter(mSpnListCard.getContext(), 0, 0, arrCardMemory);
        mSpnListCard.setAdapter(adapter);
    }

    /**
     * Sets mCardCode, mCardType and mCardSerial; the serial is checked before the code.
     */
    private boolean isValidate() {
        mCardCode = mEtCode.getText().toString().trim();
        // With a server list, the selected position picks the same index; for example, the second
        // item maps to arrCardType.get(1).CardType.
        if (arrCardType.size() != 0) {
            mCardType = arrCardType.get(mSpnListCard.getSelectedItemPosition()).CardType;
        } else {
            // Fallback list: the third item (position 2) gives card type "3".
            mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
        }
        mCardSerial = mEtSerial.getText().toString().trim();
        // The serial is checked first, so a form with both fields empty shows only the serial
        // toast.
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext().getString(R.string.card_serial_empty));
            // Focus and the keyboard are moved to the empty field after a 300 ms delay.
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
