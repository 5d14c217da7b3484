/*
 * List row for one recharge method: shows data.mRecharge's icon and name, and a tap on the whole
 * row hands that recharge object to data.mListener. The icon loads through Universal Image Loader
 * with memory and disk caching. The usd drawable shows while loading, for an empty URI and on
 * failure, and resetViewBeforeLoading clears an image left from a recycled row.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

public class VegaIDRechargeTypeListViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

	private ImageView mImgTitle;
    private TextView mTvTitle;
    
	public VegaIDRechargeTypeListViewHolder(View v) {
		super(v);
		mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		mImgTitle=(ImageView)v.findViewById(R.id.imageTitle);
	}

	@Override
	public void bindView(final RechargeVxuObject data) {
		NativeActivityBase act = (NativeActivityBase) getContext();
        ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(true)
		.showImageForEmptyUri(R.drawable.usd)
		.showImageOnFail(R.drawable.usd)
		.showImageOnLoading(R.drawable.usd).build();
		imageLoader.displayImage(data.mRecharge.mIcon, mImgTitle, options);
		mTvTitle.setText(data.mRecharge.mName);
		// Each bind installs a new listener that captures the current data, so a recycled row
		// reports its new item.
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				data.mListener.onClickCallback(data.mRecharge);
				Log.e("type", data.mRecharge.mType);
			}
		});
	}
}
