/*
 * Shows a two-field form dialog whose OK button checks that both fields are filled, sends them
 * through RequestLogin, and on success branches on the type set before showing. showIdPw builds
 * the dialog, attaches the listener and type, then shows it, and onCreate inflates the layout and
 * wires the buttons through initXml. With TYPE_FORGOT_PW a success opens an alert that includes
 * the stored app password preference. With TYPE_ACCOUNT_DEL it opens the account deletion dialog
 * with the second field's text. A failure shows the error message and leaves this form open.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.request.RequestLogin;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.Utils;
import kr.co.mellavik.restrictiontimeservice.utils.ValidUtil;

import org.json.JSONObject;

public class PopupIdPw extends AlertDialog {

  private OnPopupCloseListener closeListener;

  /**
   * Chooses the success branch in requestLogin; a value matching neither constant makes a
   * successful request do nothing, so the form stays open.
   */
  private String mType;

  private Context mContext;

  public static final String TYPE_FORGOT_PW = "TYPE_FORGOT_PW";

  public static final String TYPE_ACCOUNT_DEL = "TYPE_ACCOUNT_DEL";

  public interface OnPopupCloseListener {

    void OnClose(boolean result);
  }

  public PopupIdPw(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  public PopupIdPw(Context context, int theme) {
    super(context, theme);
  }

  /**
   * The only constructor that records mContext, which the request, the alerts and the string
   * lookups all need; showIdPw uses it.
   */
  public PopupIdPw(Context context) {
    super(context);
    mContext = context;
  }

  public OnPopupCloseListener getCloselListener() {
    return closeListener;
  }

  public void setCloselListener(OnPopupCloseListener closelistener) {
    this.closeListener = closelistener;
  }

  public void setType(String type) {
    this.mType = type;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog__forgot);
    initXml();
  }

  /**
   * The context is cast to Activity for every alert shown later, so callers must pass an Activity.
   */
  public static void showIdPw(Context mContext, OnPopupCloseListener listener, String type) {
    PopupIdPw dialog = new PopupIdPw(mContext);
    dialog.setCloselListener(listener);
    dialog.setType(type);
    dialog.show();
  }

  private void initXml() {
    setCanceledOnTouchOutside(false);
    // Let the dialog's EditTexts receive focus and the soft keyboard
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    // Keeps the keyboard hidden when the dialog opens, and pans the window rather than resizing it
    // once the keyboard appears.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    final EditText editTextID = (EditText) findViewById(R.id.editTextEmail);
    final EditText editTextPW = (EditText) findViewById(R.id.editTextCode);
    Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
    mButtonOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Utils.hideSoftKeyboard(arg0);
        // Nothing is sent when either field is empty, because checkParam has already shown its
        // alert.
        if (checkParam(editTextID, editTextPW)) {
          requestLogin(editTextID, editTextPW);
        }
      }
    });

    Button mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
    mButtonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Utils.hideSoftKeyboard(arg0);
        dismiss();
      }
    });
  }

  private void requestLogin(final EditText editTextID, final EditText editTextPW) {
    // Both field texts are read when the request is built, but the account-deletion branch reads
    // the second field again when the response arrives.
    new RequestLogin(mContext, editTextID.getText().toString(), editTextPW.getText().toString(), new RequestLogin.ResponseListner() {

      @Override
      public void Success(JSONObject node) {
        if (mType.equals(TYPE_FORGOT_PW)) {
          // This form is dismissed only after the user closes the alert, so both stay on screen
          // until then.
          PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.dialog_find_pw01)
              + PreferUtil.getPreferences(mContext, Constants.PREF_APP_PW) + mContext.getString(R.string.dialog_find_pw02),
              new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int result) {
                  dismiss();
                }
              });
        } else if (mType.equals(TYPE_ACCOUNT_DEL)) {
          // Passes null as the listener, so no result from the deletion dialog comes back here.
          PopupAccountDel.showDialogAccountDel(mContext, null, editTextPW.getText().toString());
          dismiss();
        }
      }

      @Override
      public void Fail(String errorMessage) {
        // Passes no listener and does not dismiss, so the user can correct the fields and try
        // again.
        PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.app_name), errorMessage, null);
      }
    });
  }

  /**
   * Returns false and shows an alert when either field is empty; for example, a filled first field
   * with a blank second field still fails.
   */
  private boolean checkParam(EditText editTextID, EditText editTextPW) {
    boolean flag = true;
    if (ValidUtil.isEditTextEmpty(editTextID) || ValidUtil.isEditTextEmpty(editTextPW)) {
      flag = false;
      PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.title_setting), mContext.getString(R.string.join_error_empty_value),
          null);
    }
    return flag;
  }

}
