package vn.com.mimenix.clipvn.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
    checkPhonePermission();
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void checkPhonePermission() {
    // If the permission is already granted, no request is made. The activity finishes here only
    // when the button was not yet showing.
    int PermissionWrite = checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
    List<String> list = new ArrayList<>();
    if (PermissionWrite != PackageManager.PERMISSION_GRANTED) {
      list.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
    } else {
      if (!NativeVegaID.getInstance().isShowFloatingButton) {
        // The shared flag stops a second StandOutWindow.show from opening a duplicate button.
        StandOutWindow.show(RequestPermissionActivity.this, FloatingButton.class, StandOutWindow.DEFAULT_ID);
        finish();
      }
      NativeVegaID.getInstance().isShowFloatingButton = true;
    }
    if (!list.isEmpty()) {
      // Request code 1 is the one matched in onRequestPermissionsResult.
      requestPermissions(list.toArray(new String[list.size()]), 1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        for (int i = 0; i < permissions.length; i++) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            Log.e("open permission", permissions[i].toString());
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
