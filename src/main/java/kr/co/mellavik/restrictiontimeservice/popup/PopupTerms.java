/*
 * Shows the user agreement, a string resource rendered as HTML in a WebView, with an optional
 * agree and cancel button row. showDialogTerms passes showButton through the two-argument
 * constructor. initXml hides the row when that flag is false, which leaves only the close icon.
 * The close icon reports false and OK reports true to the listener, while Cancel dismisses without
 * calling it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.mellavik.restrictiontimeservice.R;

public class PopupTerms extends AlertDialog {

  private OnPopupCloseListener closeListener;

  private Context mContext;

  /**
   * Set only by the two-argument constructor; every other constructor leaves it false, so the
   * button row is hidden.
   */
  private boolean mFlagShowButton;

  public interface OnPopupCloseListener {

    void OnClose(boolean agree);
  }

  public PopupTerms(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public PopupTerms(Context context, int theme) {
    super(context, theme);
  }

  public PopupTerms(Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Records the context, which initXml needs for the agreement string, as well as the button flag.
   */
  public PopupTerms(Context context, boolean showButton) {
    super(context);
    mContext = context;
    mFlagShowButton = showButton;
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
    setContentView(R.layout.dialog__terms);
    initXml();
  }

  public static void showDialogTerms(Context mContext, boolean showButton, OnPopupCloseListener listener) {
    PopupTerms dialog = new PopupTerms(mContext, showButton);
    dialog.setCloselListener(listener);
    dialog.show();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initXml() {
    setCanceledOnTouchOutside(false);
    LinearLayout linearLayoutButtonFrame = (LinearLayout) findViewById(R.id.linearLayoutButtonFrame);
    if (!mFlagShowButton) {
      linearLayoutButtonFrame.setVisibility(View.GONE);
    }
    // Unlike Cancel, the close icon tells the listener that the terms were not agreed to.
    ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
    imageViewClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (closeListener != null) {
          closeListener.OnClose(false);
        }
        dismiss();
      }
    });
    Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
    mButtonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (closeListener != null) {
          closeListener.OnClose(true);
        }
        dismiss();
      }
    });
    Button mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
    // Dismisses without calling the listener, so a caller waiting for a decision gets none from
    // Cancel.
    mButtonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    WebView webView = (WebView) findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDefaultTextEncodingName("UTF-8");
    // Consume long clicks so no text selection or context menu appears
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    // Both branches load the same text; only the MIME type string and the encoding argument differ
    // by platform version.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      webView.loadData(mContext.getString(R.string.user_agreement), "text/html", "UTF-8");
    } else {
      webView.loadData(mContext.getString(R.string.user_agreement), "text/html; charset=utf-8", "utf-8");
    }

  }
}
