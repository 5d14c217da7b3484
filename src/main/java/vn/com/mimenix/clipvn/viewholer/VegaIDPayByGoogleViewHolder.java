/*
 * Shows a Google product name in a list row; tapping the name passes that product's Google ID to
 * the listener carried by the bound PaywayObject.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPayByGoogleViewHolder extends VegaIDViewHolerBase<PaywayObject> {
    private TextView mTvPackageName;

    public VegaIDPayByGoogleViewHolder(View itemView) {
        super(itemView);
        mTvPackageName = (TextView) itemView.findViewById(R.id.tv_name_package);
    }

    @Override
    public void bindView(final PaywayObject object) {
        // The click listener captures the bound object, so each rebind replaces it and a tap
        // always reports the latest product ID.
        mTvPackageName.setText(object.mProductNameGoogle);
        mTvPackageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.mListenerGoogle.onCoinPackageListener(object.mProductIDGoogle);
            }
        });
    }
}
