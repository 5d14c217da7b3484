/*
 * Builds the account screen for NativeVegaID.mAccount, with a tab bar that switches between an
 * info panel and a history list by tap or by horizontal fling. initViewObject binds the views,
 * wires the listeners and fills the info panel, then opens history if NativeVegaID.isShowHistory
 * asks for it. History is fetched the first time its tab opens and then kept. On -102 its listener
 * drops the saved token and closes; on -103 it hands the same paging and listener to
 * VegaIDRefreshToken. Changing email or phone first saves the identity card through VegaIDAddCard
 * when hasIdentityCard is true.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDAddCard;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api_billing.VegaIDHistory;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnResponseBaseRequestListener;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.Common;
import vn.com.mimenix.clipvn.util.Constant;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Account screen of the logged-in user (NativeVegaID.mAccount): an info tab (nickname, email,
 * phone, identity card, password, log out) and a history tab.
 */
public class VegaIDFragmentAccountController extends NativeFragmentBaseCheckNetwork {

    /**
     * Receives every touch of VegaIDActivityHome while this screen is on top.
     */
    public interface OnTouchScreenListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Assigned in listener(), so it stays null until initViewObject has bound the views.
     */
    public OnTouchScreenListener mTouch;

    private LinearLayout mTabBar;
    private TextView mTabInfo;
    private TextView mTabHistory;
    private ScrollView mScrollInfo;
    private LinearLayout mLayoutHistory;
    private RecyclerView mListHistory;
    private TextView mTvHistoryEmpty;

    private TextView mTvUsername;
    private TextView mTvBalance;
    private TextView mTvNickname;
    private TextView mTvEmail;
    private TextView mTvPhone;
    private TextView mBtnChangeNickname;
    private TextView mBtnChangeEmail;
    private TextView mBtnChangePhone;
    private TextView mBtnChangePassword;
    private TextView mBtnLogout;

    private LinearLayout mLayoutIdentity;
    private RelativeLayout mRCardCode;
    private RelativeLayout mRCardDate;
    private RelativeLayout mRCardLocation;
    private EditText mEtCardCode;
    private EditText mEtCardDate;
    private EditText mEtCardLocation;
    private ImageView mBtnClearCardCode;
    private ImageView mBtnClearCardDate;
    private ImageView mBtnClearCardLocation;
    private TextView mBtnUpdateIdentity;

    /**
     * Trimmed card values captured by isValidateCard; the add-card callback reads them after the
     * reply to copy into the account.
     */
    private String mCardCode;
    private String mCardDate;
    private String mCardLocation;

    /**
     * Becomes true only after a successful load, so after an error the next opening of the history
     * tab fetches again.
     */
    private boolean isHistoryLoaded = false;
    /**
     * The HistoryAdapter is built once on this list, which is cleared and refilled in place, so
     * the adapter keeps seeing the same list.
     */
    private ArrayList<JSONObject> mListHistoryItem = new ArrayList<>();

    /**
     * Receives history replies both from showTab and from the token refresh started below.
     */
    private LoadObjectListenerV1 historyListener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("error", error);
            // On a transport failure the error is shown with code -404 and isHistoryLoaded stays
            // false, so the tab reloads when it is opened again.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            // The dialog belongs to the activity and is hidden first; the view work stops if the
            // fragment was detached while the request ran.
            if (!isAdded()) return;
            if (success) {
                isHistoryLoaded = true;
                mListHistoryItem.clear();
                // The rows are replaced, not appended, so a later reload cannot duplicate them.
                mListHistoryItem.addAll(VegaIDHistoryGaba.parseHistory(json.data));
                mListHistory.getAdapter().notifyDataSetChanged();
                mTvHistoryEmpty.setVisibility(mListHistoryItem.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (json.error == -102) {
                // For -102 the saved token and the account in memory are dropped and the activity
                // closes, which leaves the user logged out.
                mAct.showToast(mAct.getString(R.string.accesstoken_error));
                PreferenceUtil.removeRememberToken(mAct);
                NativeVegaID.getInstance().mAccount = null;
                mAct.finish();
            } else if (json.error == -103) {
                // For -103 a token refresh starts with the same merchant, offset, limit and this
                // listener, labelled "get history".
                new VegaIDRefreshToken(mAct, VegaIDFragmentAccountController.this, NativeVegaID.getInstance().mMerchantId,
                        VegaIDHistoryGaba.OFFSET, VegaIDHistoryGaba.LIMIT, historyListener, "get history").doRefreshToken();
            } else {
                try {
                    // Other errors read "message" from the JSON text of the reply; if that key is
                    // missing, the JSONException is only logged and no toast appears.
                    mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every button and tells them apart by comparing the clicked view
            // with each field.
            if (v == mTabInfo) {
                showTab(false);
            } else if (v == mTabHistory) {
                showTab(true);
            } else if (v == mBtnChangeNickname) {
                // "changenickname" lets a token refresh resume the nickname update.
                Bundle bundle = new Bundle();
                bundle.putString(Constant.TYPE_LOGIN, "changenickname");
                mAct.showDetailScreen(new VegaIDUpdateNickNameFragment(), bundle);
            } else if (v == mBtnChangeEmail) {
                Common.eventGA(Constant.CATE_CHANGE_EMAIL, "START", "");
                onChangeEmailOrPhone(true);
            } else if (v == mBtnChangePhone) {
                Common.eventGA(Constant.CATE_CHANGE_PHONENUMBER, "START", "");
                onChangeEmailOrPhone(false);
            } else if (v == mBtnUpdateIdentity) {
                Common.eventGA(Constant.CATE_CMT, "START", "");
                // CHANGE_USERNAME falls to the last branch of onAddCard's success case, so it
                // reports UPDATE_IDENTITY instead of opening an update screen.
                onAddCard(Constant.CHANGE_USERNAME);
            } else if (v == mBtnChangePassword) {
                mAct.showDetailScreen(new VegaIDFragmentChangePassword(), null);
            } else if (v == mBtnLogout) {
                ((VegaIDActivityHome) getActivity()).logoutApp();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_account_controller;
    }

    /**
     * The identity card is asked (and saved with VegaIDAddCard) before email or phone is changed.
     * The foreign variant has no identity card.
     */
    protected boolean hasIdentityCard() {
        return true;
    }

    @Override
    protected void initViewObject() {
        // When the fragment is already detached no views get bound, and onResume later returns
        // early because mTabInfo is still null.
        if (!isAdded()) return;
        // The order matters: init binds the views that listener and showAccountInfo use, and
        // showTab needs the history list and its adapter.
        init();
        listener();
        showAccountInfo();
        // SDKHelper.showHistory opens the screen on the history tab, once.
        showTab(NativeVegaID.getInstance().isShowHistory);
        NativeVegaID.getInstance().isShowHistory = false;
    }

    private void init() {
        if (mAct != null) mAct.setVisibilityBackButton(View.GONE);
        mTabBar = (LinearLayout) mRoot.findViewById(R.id.tab_bar);
        mTabInfo = (TextView) mRoot.findViewById(R.id.tab_info);
        mTabHistory = (TextView) mRoot.findViewById(R.id.tab_history);
        mScrollInfo = (ScrollView) mRoot.findViewById(R.id.scroll_info);
        mLayoutHistory = (LinearLayout) mRoot.findViewById(R.id.layout_history);
        mListHistory = (RecyclerView) mRoot.findViewById(R.id.list_history);
        mTvHistoryEmpty = (TextView) mRoot.findViewById(R.id.tv_history_empty);

        mTvUsername = (TextView) mRoot.findViewById(R.id.tv_account_username);
        mTvBalance = (TextView) mRoot.findViewById(R.id.tv_account_balance);
        mTvNickname = (TextView) mRoot.findViewById(R.id.tv_account_nickname);
        mTvEmail = (TextView) mRoot.findViewById(R.id.tv_account_email);
        mTvPhone = (TextView) mRoot.findViewById(R.id.tv_account_phone);
        mBtnChangeNickname = (TextView) mRoot.findViewById(R.id.btn_change_nickname);
        mBtnChangeEmail = (TextView) mRoot.findViewById(R.id.btn_change_email);
        mBtnChangePhone = (TextView) mRoot.findViewById(R.id.btn_change_phone);
        mBtnChangePassword = (TextView) mRoot.findViewById(R.id.btn_change_password);
        mBtnLogout = (TextView) mRoot.findViewById(R.id.btn_logout);

        mLayoutIdentity = (LinearLayout) mRoot.findViewById(R.id.layout_identity);
        mRCardCode = (RelativeLayout) mRoot.findViewById(R.id.relative_identity_card);
        mRCardDate = (RelativeLayout) mRoot.findViewById(R.id.relative_identity_date);
        mRCardLocation = (RelativeLayout) mRoot.findViewById(R.id.relative_identity_location);
        mEtCardCode = (EditText) mRoot.findViewById(R.id.et_identity_card);
        mEtCardDate = (EditText) mRoot.findViewById(R.id.et_identity_date);
        mEtCardLocation = (EditText) mRoot.findViewById(R.id.et_identity_location);
        mBtnClearCardCode = (ImageView) mRoot.findViewById(R.id.clear_identity_card);
        mBtnClearCardDate = (ImageView) mRoot.findViewById(R.id.clear_identity_date);
        mBtnClearCardLocation = (ImageView) mRoot.findViewById(R.id.clear_identity_location);
        mBtnUpdateIdentity = (TextView) mRoot.findViewById(R.id.btn_update_identity);

        // Only the card section is hidden; its fields are still bound and filled below.
        mLayoutIdentity.setVisibility(hasIdentityCard() ? View.VISIBLE : View.GONE);

        // The adapter is set once on the shared list; later loads only notify it.
        mListHistory.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        mListHistory.setAdapter(new VegaIDHistoryGaba.HistoryAdapter(mListHistoryItem));

        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        if (account != null) {
            // The card fields start from the account's saved values, so a user who already has a
            // card can submit it again without retyping.
            mEtCardCode.setText(account.mIdentity_Card);
            mEtCardDate.setText(account.mIdentity_card_date);
            mEtCardLocation.setText(account.mIdentity_card_loc);
        }
    }

    private void listener() {
        mTabInfo.setOnClickListener(mOnClickListener);
        mTabHistory.setOnClickListener(mOnClickListener);
        mBtnChangeNickname.setOnClickListener(mOnClickListener);
        mBtnChangeEmail.setOnClickListener(mOnClickListener);
        mBtnChangePhone.setOnClickListener(mOnClickListener);
        mBtnUpdateIdentity.setOnClickListener(mOnClickListener);
        mBtnChangePassword.setOnClickListener(mOnClickListener);
        mBtnLogout.setOnClickListener(mOnClickListener);

        // Tapping the row around a field focuses that field and opens the keyboard.
        mRCardCode.setOnClickListener(mOnFocus(mEtCardCode));
        mRCardDate.setOnClickListener(mOnFocus(mEtCardDate));
        mRCardLocation.setOnClickListener(mOnFocus(mEtCardLocation));
        mAct.setVisibility(mEtCardCode, mBtnClearCardCode);
        mAct.setVisibility(mEtCardDate, mBtnClearCardDate);
        mAct.setVisibility(mEtCardLocation, mBtnClearCardLocation);

        // Hands the activity its list of focusable views; onResume repeats this after the
        // activity's previous list is cleared.
        setViewIdFocus();

        // A horizontal fling switches between the two tabs: to the left opens history.
        final GestureDetector gestureDetector = new GestureDetector(mAct, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings with a missing start or end event are ignored.
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Counts only a fling that moves more than 150 pixels sideways and more than twice
                // as far as vertically. For example, dx -200 with dy 60 passes (200 > 150 and 200
                // > 120) and opens history, while dx -200 with dy 120 fails because 200 is not
                // above 240.
                if (Math.abs(dx) > 150 && Math.abs(dx) > Math.abs(dy) * 2) {
                    showTab(dx < 0);
                    return true;
                }
                return false;
            }
        });
        // The detector sees only the touches the activity forwards through mTouch.
        mTouch = new OnTouchScreenListener() {
            @Override
            public void onTouch(MotionEvent event) {
                gestureDetector.onTouchEvent(event);
            }
        };

        // In landscape the activity reports vertical drags: down shows the tab bar, up hides it.
        NativeVegaID.getInstance().mOnScrollListener = new OnScrollTabListener() {
            @Override
            public void onScroll(boolean isScroll) {
                // True shows the tab bar and false hides it; the null check covers a call that
                // arrives before init has bound the bar.
                if (mTabBar != null) mTabBar.setVisibility(isScroll ? View.VISIBLE : View.GONE);
            }
        };
    }

    private void setViewIdFocus() {
        // The card rows, the update button and the email and phone buttons become the activity's
        // focus list, and the card rows are added even when their section is hidden.
        ArrayList<View> viewIdList = new ArrayList<View>();
        viewIdList.add(mRCardCode);
        viewIdList.add(mRCardDate);
        viewIdList.add(mRCardLocation);
        viewIdList.add(mBtnUpdateIdentity);
        viewIdList.add(mBtnChangeEmail);
        viewIdList.add(mBtnChangePhone);
        ((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
        ((VegaIDActivityHome) getActivity()).setViewIdFocus(viewIdList);
    }

    private View.OnClickListener mOnFocus(final EditText et) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText is captured per row, so each row focuses its own field.
                et.requestFocus();
                mAct.showKeyBoard(et);
            }
        };
    }

    /**
     * Fills the info tab from NativeVegaID.mAccount; empty values show "not updated".
     */
    private void showAccountInfo() {
        VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
        // Returns early when no account is set or the views are not bound yet.
        if (account == null || mTvUsername == null) return;
        mTvUsername.setText(account.mName);
        // The balance is mTotal_Pay, a space and the coin label; for example, 500 shows as "500 "
        // followed by R.string.coin.
        mTvBalance.setText(account.mTotal_Pay + " " + getString(R.string.coin));
        mTvNickname.setText(textOrNotUpdated(account.mNickName));
        mTvEmail.setText(textOrNotUpdated(account.mEmail));
        mTvPhone.setText(textOrNotUpdated(account.mMobile));
    }

    private String textOrNotUpdated(String text) {
        // Null and empty both show the not-updated text; text made only of spaces is shown as it
        // is.
        return (text == null || text.isEmpty()) ? getString(R.string.acc_not_updated) : text;
    }

    private void showTab(boolean isHistory) {
        // The inactive tab title is dimmed to half alpha and the two panels swap visibility.
        mTabInfo.setAlpha(isHistory ? 0.5f : 1f);
        mTabHistory.setAlpha(isHistory ? 1f : 0.5f);
        mScrollInfo.setVisibility(isHistory ? View.GONE : View.VISIBLE);
        mLayoutHistory.setVisibility(isHistory ? View.VISIBLE : View.GONE);
        if (isHistory) {
            SDKUtils.hideSoftKeyboard(mAct);
            // Each opening starts a request until one succeeds; after that the cached rows are
            // shown without a fetch.
            if (!isHistoryLoaded) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);
                new VegaIDHistory(mAct, this, historyListener, NativeVegaID.getInstance().mMerchantId,
                        VegaIDHistoryGaba.OFFSET, VegaIDHistoryGaba.LIMIT).doHistory();
            }
        }
    }

    private void onChangeEmailOrPhone(boolean isEmail) {
        if (hasIdentityCard()) {
            onAddCard(isEmail ? Constant.CHANGE_EMAIL : Constant.CHANGE_PHONE);
        } else {
            // Without an identity card the update screen opens directly, with no card request
            // first.
            showUpdateScreen(isEmail);
        }
    }

    /**
     * Opens the new email (true) or new phone (false) screen.
     */
    private void showUpdateScreen(boolean isEmail) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constant.MAIL_PHONE, isEmail);
        // VEGAGAME gets the game version of the update screen; every other service type gets the
        // standard one.
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle);
        } else {
            mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
        }
    }

    private boolean isValidateCard() {
        // All three fields are read and trimmed before any check, so the fields hold trimmed
        // values even when validation fails.
        mCardCode = mEtCardCode.getText().toString().trim();
        mCardDate = mEtCardDate.getText().toString().trim();
        mCardLocation = mEtCardLocation.getText().toString().trim();
        // Stops at the first empty field in the order code, date, location, showing its toast and
        // keyboard; with both code and date blank, only the code is reported.
        if (mCardCode.isEmpty()) {
            mAct.showToast(getString(R.string.cmt_empty));
            mAct.showKeyBoard(mEtCardCode);
            return false;
        } else if (mCardDate.isEmpty()) {
            mAct.showToast(getString(R.string.cmt_date_empty));
            mAct.showKeyBoard(mEtCardDate);
            return false;
        } else if (mCardLocation.isEmpty()) {
            mAct.showToast(getString(R.string.cmt_address_empty));
            mAct.showKeyBoard(mEtCardLocation);
            return false;
        }
        return true;
    }

    /**
     * Saves the identity card; then, by flag, opens the email or phone update screen
     * ("change email" / "change phone") or reports UPDATE_IDENTITY ("Change username").
     */
    private void onAddCard(final String flag) {
        // Nothing is sent unless all three card fields are filled.
        if (!isValidateCard()) return;
        mAct.showProgressDialog(getString(R.string.loading_please), null);
        // The request time comes from SDKUtils.setOnTime, and the card request is built and sent
        // only inside that callback.
        SDKUtils.setOnTime(mAct, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                VegaIDAddCard addCard = new VegaIDAddCard(mAct);
                addCard.setCardCode(mCardCode);
                addCard.setCardDate(mCardDate);
                addCard.setCardLocation(mCardLocation);
                addCard.setFlag(flag);
                addCard.setTag(VegaIDFragmentAccountController.this);
                addCard.setTime(time);
                addCard.setCallbackNew(new OnResponseBaseRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(int code, String message, String data) {
                        // mAct is checked before the dialog is hidden and isAdded after it, so the
                        // dialog closes even if the screen was left.
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        if (!isAdded()) return;
                        if (code == 0) {
                            SDKUtils.hideSoftKeyboard(mAct);
                            mAct.setLogEventFirebase("1", "ADD-CARD-SUCCESS", "ACCOUNT-INFORMATION");
                            Common.eventGA(Constant.CATE_CMT, "SUCCESS", message);
                            // On success the account in memory takes the submitted card values, so
                            // the fields match when the screen is shown again.
                            VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
                            if (account != null) {
                                account.mIdentity_Card = mCardCode;
                                account.mIdentity_card_date = mCardDate;
                                account.mIdentity_card_loc = mCardLocation;
                            }
                            // The flag picks the next step: the email or phone flags open the
                            // matching update screen.
                            if (Constant.CHANGE_EMAIL.equals(flag)) {
                                showUpdateScreen(true);
                            } else if (Constant.CHANGE_PHONE.equals(flag)) {
                                showUpdateScreen(false);
                            } else {
                                mAct.showToast(message);
                                // Only the identity button's flag reaches this branch; the game's
                                // account listener, if one is set, gets UPDATE_IDENTITY with the
                                // updated account.
                                if (NativeVegaID.getInstance().mShowAccountListener != null) {
                                    NativeVegaID.getInstance().mShowAccountListener.onChanged(message, account, SDKHelper.VegaIDUpdateAccountType.UPDATE_IDENTITY);
                                }
                            }
                        } else {
                            mAct.setLogEventFirebase("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
                            Common.eventGA(Constant.CATE_CMT, "ERROR", message);
                            // On a server error the code and message go to the error toast, and
                            // the card fields keep what the user typed.
                            mAct.showToastError(code, message);
                        }
                    }

                    @Override
                    public void onError(String messageError) {
                        if (mAct == null) return;
                        mAct.hideProgressDialog();
                        // A transport failure uses -404 as its code, as the history listener does.
                        mAct.showToastError(-404, messageError);
                        Common.eventGA(Constant.CATE_CMT, "ERROR", messageError);
                    }
                });
                addCard.doAddCard();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mTabInfo is null when initViewObject returned before binding views, so there is nothing
        // to refresh.
        if (mTabInfo == null) return;
        mAct.setVisibilityBackButton(View.GONE);
        setViewIdFocus();
        // The info tab is filled again on return, so changes that detail screens made to
        // NativeVegaID.mAccount show up.
        showAccountInfo();
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_account);
    }
}
