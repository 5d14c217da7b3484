package vn.com.mimenix.clipvn.floating;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.util.Constant;

import wei.mark.standout.StandOutWindow;

/**
 * The SDK's floating button, shown above the game by SDKHelper. A tap is sent as a broadcast to the
 * receiver SDKHelper registers on the game activity: the account screen when a user is logged in,
 * the login screen otherwise.
 */
public class FloatingButton extends StandOutWindow {

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        Button button = new Button(this);
        button.setText(R.string.floating_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeVegaID.getInstance().mAccount != null) {
                    sendBroadcast(new Intent(Constant.ACTION_SHOW_INFORMATION_FLOATING_BUTTON));
                } else {
                    sendBroadcast(new Intent(Constant.SHOW_LOGIN_SCREEN));
                }
            }
        });
        frame.addView(button);
    }

    @Override
    public StandOutLayoutParams getParams(int id) {
        int top = (int) (100 * getResources().getDisplayMetrics().density);
        return new StandOutLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, top);
    }
}
