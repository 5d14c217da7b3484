/*
 * Shows one page of the account's transaction history in a RecyclerView. initViewObject attaches
 * an adapter over mListItem, shows a progress dialog and starts VegaIDHistory with the merchant
 * id, OFFSET and LIMIT. The shared listener handles the reply. On success, initData parses the
 * data string into JSON objects and refills the list in place. Error replies either end the
 * session, refresh the token and ask again through the same listener, or show the server's
 * message. The adapter holds the same list object as the fragment, so updates must go through
 * mListItem rather than a new list.
 */
package vn.com.mimenix.clipvn.screen;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api_billing.VegaIDHistory;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Transaction history of the account (action "gaba show history"), one page from getHistory.
 */
public class VegaIDHistoryGaba extends NativeFragmentBaseCheckNetwork {
    /**
     * Paging values are sent as strings: always offset 0 and at most 50 items; the token-refresh
     * retry reuses both, so it asks for the same page.
     */
    public static final String OFFSET = "0";
    public static final String LIMIT = "50";

    private RecyclerView mListHistory;
    private TextView mTvEmpty;
    /**
     * Shared with HistoryAdapter by reference; clear and refill it, never reassign it, or the
     * adapter keeps showing the old list.
     */
    private ArrayList<JSONObject> mListItem = new ArrayList<>();

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onRequestError(String error) {
            Log.e("error", error);
            // A transport error hides the dialog and shows the message with code -404; nothing is
            // retried.
            mAct.hideProgressDialog();
            mAct.showToastError(-404, error);
        }

        @Override
        public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
            mAct.hideProgressDialog();
            // The dialog is hidden before the isAdded check, so it does not stay on screen after
            // the fragment is detached.
            if (!isAdded()) return;
            if (success) {
                initData(json.data);
            } else {
                // -102: the saved token is no longer valid, the session ends here. -103: the token
                // is refreshed and the same page is asked again with this listener.
                if (json.error == -102) {
                    mAct.showToast(mAct.getString(R.string.accesstoken_error));
                    // The remembered token and the in-memory account are both cleared before the
                    // activity closes, so neither survives for the next start.
                    PreferenceUtil.removeRememberToken(mAct);
                    NativeVegaID.getInstance().mAccount = null;
                    mAct.finish();
                } else if (json.error == -103) {
                    // The retry passes this same listener, so its reply comes back here; another
                    // -103 would trigger another refresh.
                    new VegaIDRefreshToken(mAct, VegaIDHistoryGaba.this, NativeVegaID.getInstance().mMerchantId, OFFSET, LIMIT, listener, "get history").doRefreshToken();
                } else {
                    try {
                        // The message is read by re-parsing json.toString(); if there is no
                        // "message" key, getString throws, the exception is caught and no toast
                        // appears.
                        mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_history_gaba;
    }

    @Override
    protected void initViewObject() {
        if (!isAdded()) return;
        if (mAct != null) {
            mAct.setVisibilityBackButton(View.GONE);
        }
        mListHistory = (RecyclerView) mRoot.findViewById(R.id.list_history);
        mTvEmpty = (TextView) mRoot.findViewById(R.id.tv_history_empty);
        mListHistory.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        mListHistory.setAdapter(new HistoryAdapter(mListItem));

        mAct.showProgressDialog(getString(R.string.loading_please), null);
        new VegaIDHistory(mAct, this, listener, NativeVegaID.getInstance().mMerchantId, OFFSET, LIMIT).doHistory();
    }

    private void initData(String data) {
        // Replaces rather than appends: a reply of 3 items after an earlier one of 5 leaves 3
        // rows.
        mListItem.clear();
        mListItem.addAll(parseHistory(data));
        mListHistory.getAdapter().notifyDataSetChanged();
        // The empty notice also appears when parsing failed, since that yields an empty list.
        mTvEmpty.setVisibility(mListItem.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The reply data is a JSON array of transactions; anything else gives an empty list.
     */
    public static ArrayList<JSONObject> parseHistory(String data) {
        // For example, a data string holding an array of two objects gives two items. A non-array
        // string gives none. An element that is not an object stops the loop, keeping the items
        // read before it.
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.acc_title_history);
    }

    /**
     * One row per transaction: product, amount, time and status (keys product_id, amount, created,
     * status of a getHistory item).
     */
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        private ArrayList<JSONObject> mItems;

        public HistoryAdapter(ArrayList<JSONObject> items) {
            mItems = items;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_item_history_gaba, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            JSONObject item = mItems.get(position);
            // optString returns an empty string for a missing key, so an incomplete item shows
            // blanks instead of failing the bind.
            holder.mTvName.setText(item.optString("product_id"));
            holder.mTvAmount.setText(item.optString("amount"));
            holder.mTvTime.setText(item.optString("created"));
            holder.mTvStatus.setText(item.optString("status"));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        static class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView mTvName, mTvAmount, mTvTime, mTvStatus;

            HistoryViewHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused on every bind.
                mTvName = (TextView) itemView.findViewById(R.id.tv_history_name);
                mTvAmount = (TextView) itemView.findViewById(R.id.tv_history_amount);
                mTvTime = (TextView) itemView.findViewById(R.id.tv_history_time);
                mTvStatus = (TextView) itemView.findViewById(R.id.tv_history_status);
            }
        }
    }
}
