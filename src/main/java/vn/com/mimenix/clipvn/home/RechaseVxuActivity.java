/*
 * Hosts the Vxu recharge screen on top of NativeActivityBase. It hides the back button and picks
 * the title logo from the service type held by the NativeVegaID singleton. It then asks SDKHelper
 * for the balance. The callback stores the total in the current account before the recharge
 * fragment is shown, so that fragment finds the total already set. If there is no account, the
 * callback shows a re-login toast and finishes instead.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRechargeVxu;

public class RechaseVxuActivity extends NativeActivityBase {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mBtnBackNavigationBar.setVisibility(View.GONE);
    // Only four service types have a logo. For any other value, the base layout's title image is
    // left as it is.
    if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID) {
      mTvTitle.setImageResource(R.drawable.vegaid);
    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
      mTvTitle.setImageResource(R.drawable.logo_game);
    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
      mTvTitle.setImageResource(R.drawable.zenid);
    } else if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
      mTvTitle.setImageResource(R.drawable.gaba);
    }
    SDKHelper.getBalance(new VegaIDGetBalanceListener() {
      @Override
      public void onResult(int code, String message, int total_Pay) {
        // The account is checked inside the callback, not before the request, so a logout that
        // happens while the balance request is pending still ends in the toast and finish.
        if (NativeVegaID.getInstance().mAccount != null) {
          NativeVegaID.getInstance().mAccount.mTotal_Pay = total_Pay;
          resumeView(new VegaIDFragmentRechargeVxu(), null);
        } else {
          showToast("Bạn vui lòng đăng nhập lại để thực hiện chức năng này");
          finish();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When the shared isDestroyView flag is set, the recharge fragment is shown again on resume.
    // This class does not clear the flag.
    if (NativeVegaID.getInstance().isDestroyView) {
      resumeView(new VegaIDFragmentRechargeVxu(), null);
    }
  }

  @Override
  protected void onMainScreenChangeListener(Fragment fragment) {
  }

  @Override
  protected Intent getIntentStartSplash() {
    return null;
  }
}
