/*
 * Collects the current password and a new one typed twice, checks them locally, and asks the
 * server to change the password through RequestChangeInfo. showChangePW creates and shows the
 * dialog with a close listener, and onCreate loads the layout and lets initXml wire the fields and
 * buttons. OK runs checkParam, and only if it passes does chagePW send the request. On success a
 * notice appears, and closing it notifies the listener and dismisses this dialog. On failure the
 * server message is shown and the dialog stays open for another try.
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
import android.widget.ImageView;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.request.RequestChangeInfo;
import kr.co.mellavik.restrictiontimeservice.utils.Utils;
import kr.co.mellavik.restrictiontimeservice.utils.ValidUtil;

import org.json.JSONObject;

public class PopupChangePW extends AlertDialog{
	
	public interface OnPopupCloseListener {
		public void OnClose(boolean result);
	}
	
	/**
	 * Receives true only after the server confirms the change and the user closes the notice.
	 */
	private OnPopupCloseListener closeListener;
	private Context mContext;

	public OnPopupCloseListener getCloselListener() {
		return closeListener;
	}

	public void setCloselListener(OnPopupCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	public PopupChangePW(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public PopupChangePW(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Keeps the context used for strings and alerts; showChangePW uses this constructor.
	 */
	public PopupChangePW(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog__chage_pw);
		initXml();
	}
	
	public static void showChangePW(Context mContext, OnPopupCloseListener listener) { // 비밀번호 변경 팝업
		PopupChangePW dialog = new PopupChangePW(mContext);
		dialog.setCloselListener(listener);
		dialog.show();
	}
	
	private void initXml() {
		setCanceledOnTouchOutside(false);
		// AlertDialog windows can block the input method for their content, and clearing these
		// flags lets the soft keyboard open for the three EditText fields.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard starts hidden when the dialog appears, and the window pans rather than
		// resizes when it opens, so the focused field stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN 
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		final EditText editTextPW = (EditText) findViewById(R.id.editTextPW);
		final EditText editTextNew = (EditText) findViewById(R.id.editTextNew);
		final EditText editTextAgain = (EditText) findViewById(R.id.editTextAgain);
		
		ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the keyboard before dismiss stops it from staying over the screen below
				// once the dialog is gone.
				Utils.hideSoftKeyboard(v);
				dismiss();
			}
		});
		
		Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftKeyboard(arg0);

				if(checkParam(editTextPW, editTextNew, editTextAgain)){

					// The third field is not read here because checkParam has already confirmed it
					// equals the new password. Both passwords go to RequestChangeInfo exactly as
					// typed.
					String currentPW = editTextPW.getText().toString();
					String newPW = editTextNew.getText().toString();

					chagePW(currentPW, newPW);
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
	
	private void chagePW(String pw, String newPw) {
		// The context is cast to Activity for both alerts, so the dialog must be opened from an
		// Activity.
		new RequestChangeInfo(mContext, pw, newPw, new RequestChangeInfo.ResponseListner() {
			@Override
			public void Success(JSONObject node) {
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.title_setting),
						mContext.getString(R.string.dialog_changed_pw), new PopupDialog.OnPopupCloseListener() {
							@Override
							public void OnClose(int index) {
								// The listener is told before this dialog closes; the change
								// dialog stays under the notice until the user closes the notice.
								if(closeListener != null) closeListener.OnClose(true);
								dismiss();
							}
						});

			}
			
			@Override
			public void Fail(String msg) {
				// With a null listener the alert only informs the user, and the form keeps its
				// values so the user can correct them and press OK again.
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.title_setting), msg, null);
			}
		});
	}

	/**
	 * Checks only that all three fields are filled and that the two new entries match; whether the
	 * current password is right is left to the server. Each failure shows its own alert and
	 * returns false. For example, a new password "abc1" and a repeat of "abc2" are both non-empty
	 * but unequal, so the mismatch alert appears and no request is sent.
	 */
	private boolean checkParam(EditText editTextPW, EditText editTextNew, EditText editTextAgain){
		if(ValidUtil.isEditTextEmpty(editTextPW) || ValidUtil.isEditTextEmpty(editTextNew) || ValidUtil.isEditTextEmpty(editTextAgain)){
			PopupDialog.showAlert((Activity)mContext, mContext.getString(R.string.title_setting),
					mContext.getString(R.string.join_error_empty_value), null);
			return false;
		}

		// String.equals compares exactly and is case-sensitive, so "Pass1" and "pass1" do not
		// match.
		if(!editTextNew.getText().toString().equals(editTextAgain.getText().toString())){
			PopupDialog.showAlert((Activity)mContext, mContext.getString(R.string.title_setting),
					mContext.getString(R.string.join_error_not_match_pw), null);
			return false;
		}
		return true;
	}
}
