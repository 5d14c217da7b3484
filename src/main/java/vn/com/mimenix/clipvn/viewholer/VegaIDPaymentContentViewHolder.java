/*
 * Shows one recharge option in a list row: its name as text and its icon loaded by URL through
 * Universal Image Loader. Tapping anywhere on the row passes the bound recharge entry to the
 * PaywayObject's callback. Each bind also hides the host activity's back button.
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
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPaymentContentViewHolder extends VegaIDViewHolerBase<PaywayObject> {

    private TextView mTvTitle;
    private ImageView mImgTitle;

    public VegaIDPaymentContentViewHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mImgTitle = (ImageView) itemView.findViewById(R.id.imageTitle);
    }

    @Override
    public void bindView(final PaywayObject object) {
        // The back button is hidden on every bind, so any visible row of this type keeps it gone;
        // the null check skips this when the context is not available.
        final NativeActivityBase activity = (NativeActivityBase) getContext();
        if(activity != null){
            activity.setVisibilityBackButton(View.GONE);
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Icons are cached in memory and on disk, and the same usd drawable shows while loading,
        // on failure and for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.usd)
                .showImageOnFail(R.drawable.usd)
                .showImageOnLoading(R.drawable.usd)
                .build();
        // resetViewBeforeLoading clears a recycled row's old icon, so a previous item's image
        // never shows while the new one loads.
        imageLoader.displayImage(object.mRecharge.mIcon, mImgTitle, options);
        mTvTitle.setText(object.mRecharge.mName);

        // The whole row is the click target, and the callback receives the bound recharge entry
        // rather than a position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListener.onClickCallback(object.mRecharge);
                Log.e("type", object.mRecharge.mType);
            }
        });
    }
}
