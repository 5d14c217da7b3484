/*
 * Builds a grid screen that shows one fixed package header followed by twenty identical bank
 * tiles. Tapping any tile opens VegaIDFragmentPaymentWebview as a detail screen and passes the
 * tapped position in a bundle. initViewObject calls setData first, so mListItems is filled before
 * the adapter is built from it.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.ConstantBase;

public class VegaIDFragmentPaymentByNational extends
		NativeFragmentBaseCheckNetwork {

	private RecyclerView mListBankImage;
	private ArrayList<VegaObjectBase> mListItems;

	/**
	 * Shared by every bank tile. The position arrives as an int but is stored as a string under
	 * the key from R.string.position_bank, so the receiving screen has to read it back with
	 * getString.
	 */
	private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {

		@Override
		public void OnClick(int currentPosition) {

			Bundle bundle = new Bundle();
			bundle.putString(getString(R.string.position_bank), "" + currentPosition);
			mAct.showDetailScreen(new VegaIDFragmentPaymentWebview(), bundle);
		}
	};

	@Override
	protected int getLayoutId() {

		return R.layout.native_fragment_pay_by_national_card;
	}

	@Override
	protected void initViewObject() {

		// Skips all setup while the fragment is not attached, because getString, getResources and
		// mRoot all depend on a host activity.
		if (!isAdded()) {
			return;
		}
		// Must run before the adapter is created, since the adapter is constructed from
		// mListItems.
		setData();

		mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listNationalBank);
		// ConstantBase.NUM_COL_BANK sets how many vertical columns the tiles fill.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(ConstantBase.NUM_COL_BANK, StaggeredGridLayoutManager.VERTICAL);
		mListBankImage.setLayoutManager(layoutManager);

		NativeRecyclerViewAdapter adapter = new NativeRecyclerViewAdapter(getActivityBase(), mListItems);
		adapter.setMarginItemAll((int) mAct.getResources().getDimension(R.dimen.margin_standart_small));
		mListBankImage.setAdapter(adapter);

	}

	public void setData() {

		mListItems = new ArrayList<>();

		// temp data
		PaymentByNationalObject header = new PaymentByNationalObject(
				"Gói VIP 1",
				"30 xu",
				"30.000 VND",
				"15SD5F65DDW540 VND"
		);

		// View types are string resource ids: header_national marks the header row and
		// content_national marks the tile rows.
		header.setViewType(R.string.header_national);
		mListItems.add(header);

		// Adds twenty tiles after the header, so the list always holds 21 items.
		for (int i = 0; i < 20; i++) {

			PaymentByBankObject item = new PaymentByBankObject(R.drawable.sacombank, mOnClickListener);
			item.setViewType(R.string.content_national);
			mListItems.add(item);
		}
	}

	@Override
	protected String titleActionBar() {

		return getString(R.string.payment_by_national_title);
	}
}
