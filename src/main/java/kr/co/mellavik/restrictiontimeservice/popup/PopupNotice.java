/*
 * Shows a dialog that renders HTML notice text, saved in preferences, in a WebView, with an
 * optional "don't show again" checkbox. The two static factories differ only in that the intro
 * variant calls setFlag before show. onCreate runs during show, and initXml reads mFlagIntro
 * there, so the flag must be set before the dialog is shown. Closing through the icon reports the
 * checkbox state to the listener and then dismisses.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

public class PopupNotice extends AlertDialog {

  private OnPopupCloseListener closeListener;

  /**
   * False hides the checkbox frame, which is the case for showDialogNotice.
   */
  private boolean mFlagIntro;

  private Context mContext;

  public interface OnPopupCloseListener {

    void OnClose(boolean checkDontShowAgain);
  }

  public PopupNotice(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public PopupNotice(Context context, int theme) {
    super(context, theme);
  }

  public PopupNotice(Context context) {
    super(context);
    mContext = context;
  }

  public OnPopupCloseListener getCloselListener() {
    return closeListener;
  }

  public void setCloselListener(OnPopupCloseListener closelistener) {
    this.closeListener = closelistener;
  }

  /**
   * Takes effect only before the dialog is first shown, when initXml reads the flag.
   */
  public void setFlag() {
    mFlagIntro = true;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog__notice);
    initXml();
  }

  public static void showDialogNotice(Context mContext, OnPopupCloseListener listener) {
    PopupNotice dialog = new PopupNotice(mContext);
    dialog.setCloselListener(listener);
    dialog.show();
  }

  public static void showDialogNoticeIntro(Context mContext, OnPopupCloseListener listener) {
    PopupNotice dialog = new PopupNotice(mContext);
    dialog.setCloselListener(listener);
    dialog.setFlag();
    dialog.show();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initXml() {
    setCanceledOnTouchOutside(false);
    final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
    LinearLayout linearLayoutFrame = (LinearLayout) findViewById(R.id.linearLayoutCheckFrame);
    // The checkbox is still read on close when its frame is hidden, so the listener receives its
    // state either way.
    if (!mFlagIntro) {
      linearLayoutFrame.setVisibility(View.GONE);
    }
    ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
    imageViewClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the close icon calls the listener; outside taps are disabled, and no other path in
        // this class reports the checkbox.
        if (closeListener != null) {
          closeListener.OnClose(checkBox.isChecked());
        }
        dismiss();
      }
    });
    WebView webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDefaultTextEncodingName("UTF-8");
    // Older platforms get a plain text/html type with the encoding argument; newer ones also get
    // the charset inside the MIME type string.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      webView.loadData(PreferUtil.getPreferences(mContext, Constants.PREF_NOTICE), "text/html", "UTF-8");
    } else {
      webView.loadData(PreferUtil.getPreferences(mContext, Constants.PREF_NOTICE), "text/html; charset=utf-8", "utf-8");
    }
  }
}
