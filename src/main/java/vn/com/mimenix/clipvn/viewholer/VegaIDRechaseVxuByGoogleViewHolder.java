/*
 * Row for one product package: shows mProductNameGoogle and hands mProductIDGoogle to
 * data.mListenerGoogle when the name text, not the whole row, is tapped.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class VegaIDRechaseVxuByGoogleViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

	private TextView mTvPackageName;
	
	public VegaIDRechaseVxuByGoogleViewHolder(View v) {
		super(v);
		mTvPackageName = (TextView) v.findViewById(R.id.tv_name_package);
	}
	@Override
	public void bindView(final RechargeVxuObject data) {
		mTvPackageName.setText(data.mProductNameGoogle);
		mTvPackageName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				data.mListenerGoogle.onCoinPackageListener(data.mProductIDGoogle);
			}
		});
	}
}
