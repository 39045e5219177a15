/*
 * Shows a confirmation dialog for deleting the signed-in account. Once the user ticks the checkbox
 * and presses OK, it sends the deletion request with the stored ID and the encrypted password.
 * showDialogAccountDel is the entry point: it sets the close listener and the password before
 * show(), so both are in place when onCreate wires the buttons. On success a notice appears, and
 * closing it wipes all preferences, reports true to the listener and ends the app process. On
 * failure the server message is shown and this dialog stays open.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.security.NoSuchAlgorithmException;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.activity.MainActivity;
import kr.co.mellavik.restrictiontimeservice.crypto.DataEncryptor;
import kr.co.mellavik.restrictiontimeservice.request.RequestAccountDel;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

import org.json.JSONObject;

public class PopupAccountDel extends AlertDialog{
	
	public interface OnPopupCloseListener {
		public void OnClose(boolean result);
	}
	
	/**
	 * Called with true only after a successful deletion; closing or cancelling the dialog never
	 * calls it.
	 */
	private OnPopupCloseListener closeListener;
	private Context mContext;
	/**
	 * Holds the output of DataEncryptor.encrypt, not the typed password, and is the value
	 * requestAccountDel sends.
	 */
	private String mPassword;

	public OnPopupCloseListener getCloselListener() {
		return closeListener;
	}

	public void setCloselListener(OnPopupCloseListener closeListener) {
		this.closeListener = closeListener;
	}
	
	public void setPW(String pw) {
		String cryptoPw = "";
		try {
			cryptoPw = DataEncryptor.encrypt(DataEncryptor.SHA1, pw);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mPassword = cryptoPw;
	}

	public PopupAccountDel(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public PopupAccountDel(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * This is the constructor showDialogAccountDel uses; it keeps the context for preferences,
	 * strings and the alerts shown later.
	 */
	public PopupAccountDel(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initXml, since findViewById looks up the checkbox and
		// buttons in it.
		setContentView(R.layout.dialog__del);
		initXml();
	}
	
	public static void showDialogAccountDel(Context mContext, OnPopupCloseListener listener, String pw) { // 회원탈퇴 팝업
		PopupAccountDel dialog = new PopupAccountDel(mContext);
		dialog.setCloselListener(listener);
		dialog.setPW(pw);
		dialog.show();
	}
	
	private void initXml() {
		// Touches outside do not dismiss the dialog, so it closes only through the close icon,
		// Cancel or a finished request.
		setCanceledOnTouchOutside(false);
		
		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
		ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checkbox serves as the confirmation: while it is unticked, OK does nothing
				// and shows no message.
				if(checkBox.isChecked()) {
					requestAccountDel();
				}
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
	
	private void requestAccountDel() {
		// The account ID comes from the saved preference PREF_ID and is paired with mPassword from
		// setPW. The context is cast to Activity for the alerts, so the dialog must be opened from
		// an Activity.
		new RequestAccountDel(mContext, PreferUtil.getPreferences(mContext, Constants.PREF_ID), mPassword, new RequestAccountDel.ResponseListner() {
			@Override
			public void Success(JSONObject node) {
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.app_name),
						mContext.getString(R.string.dialog_account_deleted), new PopupDialog.OnPopupCloseListener() {
					@Override
					public void OnClose(int index) {
						// 계정이 삭제되었므로 모든 preference로 부터 정보를 지운다.
						PreferUtil.clearPreferences(mContext);
						// After the full clear, the ID token entry is written again explicitly.
						PreferUtil.setPreferences(mContext, Constants.PREF_ID_TOKEN, "");
						// The listener and the main activity's finish run first, because
						// killProcess on the app's own pid ends the process.
						if(closeListener != null) closeListener.OnClose(true);
		            	if(MainActivity.mainActivity != null) MainActivity.mainActivity.finish();
		            	android.os.Process.killProcess(android.os.Process.myPid());
						((Activity) mContext).finish();
					}
				});

			}
			
			@Override
			public void Fail(String msg) {
				// With a null listener the alert only informs the user, and the deletion dialog
				// stays open so the user can try again.
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.app_name), msg, null);
			}
		});
	}
}
