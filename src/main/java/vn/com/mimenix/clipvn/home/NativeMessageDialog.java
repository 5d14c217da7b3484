/*
 * Shows a one-button message dialog: the text given to the constructor is put into the layout's
 * title view, and the button only dismisses the dialog. Touches outside the dialog do not cancel
 * it, and the window's title bar is removed.
 */
package vn.com.mimenix.clipvn.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;

public class NativeMessageDialog extends DialogFragment {
  public static final String TAG = "dialog";
  private View root;
  private String message;

  /**
   * Keeps the message in a field rather than in fragment arguments. When the framework recreates
   * the dialog through the empty constructor, the message is null.
   */
  @SuppressLint("ValidFragment")
  public NativeMessageDialog(String message) {
    this.message = message;
  }

  public NativeMessageDialog() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    root = inflater.inflate(R.layout.vega_id_notice_dialog, container, false);

    getDialog().setCanceledOnTouchOutside(false);
    // The title feature has to be requested before the dialog's content is set, and in
    // onCreateView the content has not been set yet.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    TextView tvMessage = (TextView) root.findViewById(R.id.dialog_title);
    Button btnNotice = (Button) root.findViewById(R.id.dialog_accept);
    tvMessage.setText(message);

    btnNotice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    return root;

  }
}
