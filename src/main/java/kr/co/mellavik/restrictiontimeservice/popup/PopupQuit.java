/*
 * Shows a confirmation dialog with a close icon and OK and Cancel buttons. Only OK calls the
 * listener, always with true, and then dismisses. The close icon and Cancel just dismiss, so a
 * listener hears only about confirmations and never receives false.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import kr.co.mellavik.restrictiontimeservice.R;

public class PopupQuit extends AlertDialog {

  private OnPopupCloseListener closeListener;

  private Context mContext;

  public interface OnPopupCloseListener {

    void OnClose(boolean result);
  }

  public PopupQuit(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public PopupQuit(Context context, int theme) {
    super(context, theme);
  }

  public PopupQuit(Context context) {
    super(context);
    mContext = context;
  }

  public OnPopupCloseListener getCloselListener() {
    return closeListener;
  }

  public void setCloselListener(OnPopupCloseListener closelistener) {
    this.closeListener = closelistener;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog__quit);
    initXml();
  }

  /**
   * The listener may be null; OK then only dismisses.
   */
  public static void showDialogQuit(Context mContext, OnPopupCloseListener listener) {
    PopupQuit dialog = new PopupQuit(mContext);
    dialog.setCloselListener(listener);
    dialog.show();
  }

  private void initXml() {
    // Outside taps are ignored, which leaves the icon and the two buttons as the ways to close it.
    setCanceledOnTouchOutside(false);
    ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
    imageViewClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes with no callback, the same as Cancel.
        dismiss();
      }
    });
    Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
    mButtonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Called before dismiss, so the listener runs while the dialog is still showing.
        if (closeListener != null) {
          closeListener.OnClose(true);
        }
        dismiss();
      }
    });

    Button mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
    mButtonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        dismiss();
      }
    });
  }
}
