/*
 * Asks for a nickname and sends it with VegaIDUpdateNickname. initViewObject keeps the "type
 * login" argument, and onUpdate passes it to the request as its flag. onUpdate rejects a blank
 * entry, shows the progress dialog, and builds the request inside the SDKUtils.setOnTime callback.
 * The keyboard opens on the field at once, and Done/Enter or a tap on the row lead to the same
 * update and focus paths as the button.
 */
package vn.com.mimenix.clipvn.screen;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDUpdateNickname;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.SDKUtils;

/**
 * Asks the nickname of an account that has none (argument "type login" tells where the login came
 * from). VegaIDUpdateNickname reports the login and closes the activity on success.
 */
public class VegaIDUpdateNickNameFragment extends NativeFragmentBaseCheckNetwork {
    private RelativeLayout mRNickname;
    private EditText mEtNickname;
    private ImageView mBtnClearNickname;
    private TextView mBtnUpdate;
    /**
     * Null when the fragment has no arguments or the key is absent. It is passed unchanged to
     * setFlag.
     */
    private String mTypeLogin;
    /**
     * Trimmed text captured by onUpdate. The time callback reads it when it runs.
     */
    private String mNickname;

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done, or a hardware Enter key-down, presses the update button. Returning true
            // consumes every editor action.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                mBtnUpdate.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener mOnUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onUpdate();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_update_nickname_fragment;
    }

    @Override
    protected void initViewObject() {
        // An early return leaves mRNickname null, which is the case onResume checks for.
        if (!isAdded()) return;
        if (getArguments() != null) {
            mTypeLogin = getArguments().getString(Constant.TYPE_LOGIN);
        }
        mRNickname = (RelativeLayout) mRoot.findViewById(R.id.relative_nickname);
        mEtNickname = (EditText) mRoot.findViewById(R.id.et_nickname);
        mBtnClearNickname = (ImageView) mRoot.findViewById(R.id.clear_nickname);
        mBtnUpdate = (TextView) mRoot.findViewById(R.id.btn_update_nickname);

        mBtnUpdate.setOnClickListener(mOnUpdateListener);
        mEtNickname.setOnEditorActionListener(mOnEnterListener);
        mRNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtNickname.requestFocus();
                mAct.showKeyBoard(mEtNickname);
            }
        });
        mAct.setVisibility(mEtNickname, mBtnClearNickname);
        setViewIdFocus();
        // The nickname is the only input, so the keyboard opens on it right away.
        mAct.showKeyBoard(mEtNickname);
    }

    /**
     * Clears the activity's focus list, then registers the row and the button. The cast requires a
     * VegaIDActivityHome host.
     */
    private void setViewIdFocus() {
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRNickname);
        viewIdList.add(mBtnUpdate);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    private void onUpdate() {
        mNickname = mEtNickname.getText().toString().trim();
        // The text is trimmed first, so an entry of only spaces counts as empty and sends nothing.
        if (mNickname.isEmpty()) {
            mAct.showToast(getString(R.string.acc_nickname_empty));
            mAct.showKeyBoard(mEtNickname);
            return;
        }
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDUpdateNickname updateNickname = new VegaIDUpdateNickname(mAct);
                updateNickname.setNickname(mNickname);
                // The flag is the login type from the arguments, which may be null.
                updateNickname.setFlag(mTypeLogin);
                updateNickname.setTag(VegaIDUpdateNickNameFragment.this);
                updateNickname.setTime(time);
                updateNickname.doUpdate();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRNickname == null) return;
        // A root screen in the login flows; pushed from the account screen it can go back.
        mAct.setVisibilityBackButton(getFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        setViewIdFocus();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_nickname);
    }
}
