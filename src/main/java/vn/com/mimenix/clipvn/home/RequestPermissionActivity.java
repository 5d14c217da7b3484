package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.floating.FloatingButton;

import wei.mark.standout.StandOutWindow;

/**
 * Asks for the overlay permission, starts the floating button if the shared flag says it is not
 * showing yet, and then closes.
 */
public class RequestPermissionActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_request_permission);
    checkOverlayPermission();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void checkOverlayPermission() {
    // Drawing over other apps is a special setting, not a runtime permission: when it is off, the
    // system screen that allows it is opened. When it is on, no request is made and the activity
    // finishes here.
    int overlayPermission = Settings.canDrawOverlays(this) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    List<String> list = new ArrayList<>();
    if (overlayPermission != PackageManager.PERMISSION_GRANTED) {
      list.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
    } else {
      if (!NativeVegaID.getInstance().isShowFloatingButton) {
        // The shared flag stops a second StandOutWindow.show from opening a duplicate button.
        StandOutWindow.show(RequestPermissionActivity.this, FloatingButton.class, StandOutWindow.DEFAULT_ID);
      }
      NativeVegaID.getInstance().isShowFloatingButton = true;
      finish();
    }
    if (!list.isEmpty()) {
      // Request code 1 is the one matched in onRequestPermissionsResult.
      startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1);
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The settings screen gives no result of its own, so the setting is read again and handled
    // as the permission's result.
    onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW},
        new int[]{Settings.canDrawOverlays(this) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        for (int i = 0; i < permissions.length; i++) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            Log.e("open permission", permissions[i]);
            if (!NativeVegaID.getInstance().isShowFloatingButton) {
              StandOutWindow.show(RequestPermissionActivity.this, FloatingButton.class, StandOutWindow.DEFAULT_ID);
            }
            NativeVegaID.getInstance().isShowFloatingButton = true;
          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // Finishes for every request code, granted or denied, so this screen never stays open after
    // the prompt.
    finish();
  }

}
