/*
 * Runs an email verification dialog with its own layout. The send button checks the address
 * format, stores it in mEmail and asks the server to send a code. The OK button sends that code
 * together with mEmail for confirmation. If confirmation succeeds, the address is registered, and
 * closing the success alert sets the registered flag and reports true to closeListener. Because
 * confirmCode reads mEmail, which only the send button sets, a code must be requested first. Every
 * server failure is shown in a PopupDialog alert.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.request.RequestConfirmEmail;
import kr.co.mellavik.restrictiontimeservice.request.RequestRegistEmail;
import kr.co.mellavik.restrictiontimeservice.request.RequestSendEmail;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.Utils;
import kr.co.mellavik.restrictiontimeservice.utils.ValidUtil;

import org.json.JSONObject;

public class PopupEmail extends AlertDialog
{
	//##############################################
	// Variables
	//##############################################
	private Context mContext;
	private Button mButtonSend;
	private String mEmail;
	
	//##############################################
	// Member Constructor
	//##############################################	
	public PopupEmail(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}	
	
	public PopupEmail(Context context, int theme)
	{
		super(context, theme);
	}
	
	/**
	 * showEmail uses only this constructor, which is the only one that stores mContext; every
	 * handler below reads that context for strings, preferences and alerts.
	 */
	public PopupEmail(Context context)
	{
		super(context);
		mContext = context;
	}
    
    /**
     * Uses the boolean OnPopupCloseListener nested at the end of this class, not the int-based one
     * in PopupDialog.
     */
    private OnPopupCloseListener closeListener;
    
    public OnPopupCloseListener getCloselListener() {return closeListener;}
    public void setCloselListener(OnPopupCloseListener closeListener) {this.closeListener = closeListener;}
    
    /**
     * The layout must be set before initXml, because initXml finds every view by id in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog__email);
		
		initXml();
    }
    
    /**
     * The context is cast to Activity whenever an alert is shown, so callers must pass an
     * Activity.
     */
    public static void showEmail(Context mContext, OnPopupCloseListener listener)
    {
       	PopupEmail dialog = new PopupEmail(mContext);
       	dialog.setCloselListener(listener);
       	dialog.show();
    }
    
    //##############################################
	// Custom Methods
	//##############################################
	private void initXml()
	{
		setCanceledOnTouchOutside(false);
		 
		// Removing FLAG_ALT_FOCUSABLE_IM lets the EditTexts in this AlertDialog take soft keyboard
		// input. The next line keeps the keyboard hidden until a field is focused and pans the
		// window instead of resizing it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	
		TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		TextView textViewMsg = (TextView) findViewById(R.id.textViewMsg);
		textViewMsg.setText(Html.fromHtml(mContext.getString(R.string.setting_limit_10min)));
		
		// Once an address has been registered, the title switches to the change-email wording.
		if(PreferUtil.getPreferencesBoolean(mContext, Constants.PREF_EMAIL_REGIST)) 
		{
			textViewTitle.setText(mContext.getString(R.string.setting_email_change));
		}
		
		final EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		final EditText editTextCode = (EditText) findViewById(R.id.editTextCode);
		mButtonSend = (Button) findViewById(R.id.buttonSend);
		
		ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Utils.hideSoftKeyboard(v);
				PopupEmail.this.dismiss();
			}
		});
		
		Button mButtonOK = (Button) findViewById(R.id.mButtonOK);
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Utils.hideSoftKeyboard(v);
				// An empty code stops here with an alert; otherwise the typed code goes to
				// confirmCode.
				if(!checkParam(editTextCode)) return;
				confirmCode(editTextCode.getText().toString());
			}
		});
		
		Button mButtonCancel = (Button) findViewById(R.id.mButtonCancel);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Utils.hideSoftKeyboard(v);
				PopupEmail.this.dismiss();
			}
		});
		
		mButtonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Utils.hideSoftKeyboard(v);
				if(!checkParam(editTextEmail)) return;	
				
				// Stored after the format check, so a rejected address leaves mEmail as it was.
				if(!ValidUtil.checkParameter("email", editTextEmail.getText().toString()))
				{
					// An invalid format shows the same empty-value message as a blank field.
					PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.title_setting), mContext.getString(R.string.join_error_empty_value), null);
					return;
				}
				mEmail = editTextEmail.getText().toString();
				sendEmail(mEmail);
			}
		});
	}
	
	private void sendEmail(String email)
	{
		new RequestSendEmail(mContext, email, new RequestSendEmail.ResponseListner()
		{
			@Override
			public void Success(JSONObject node) 
			{
				// After a successful send, the button turns gray and reads as resend, but it stays
				// clickable, so pressing it again sends another request.
				mButtonSend.setBackgroundResource(R.drawable.button__gray);
				mButtonSend.setText(mContext.getString(R.string.setting_email_resend));
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.dialog_email_title), mContext.getString(R.string.setting_email_send_complete), null);
			}
			
			@Override
			public void Fail(String msg) 
			{
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.dialog_email_title), msg, null);
			}
		});
	}

	private void confirmCode(String code)
	{
		// mEmail is the last address accepted by the send button, even if the field has been
		// edited since.
		new RequestConfirmEmail(mContext, mEmail, code, new RequestConfirmEmail.ResponseListner()
        {
            @Override
            public void Success(JSONObject node) 
            {
            	requestUpdateEmail();
            }
            
            @Override
            public void Fail(String msg) 
            {
            	PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.dialog_email_title), msg, null);
            }
        });
	}
	
	/**
	 * Returns false and shows an alert when the field is empty; callers return at once on false.
	 */
	private boolean checkParam(EditText editText)
	{
		if(ValidUtil.isEditTextEmpty(editText))
		{
			PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.title_setting), mContext.getString(R.string.join_error_empty_value), null);
			return false;
		}
		return true;
	}
	
	private void requestUpdateEmail()
	{
		new RequestRegistEmail(mContext, mEmail, new RequestRegistEmail.ResponseListner()
		{
			@Override
			public void Success(JSONObject node) 
			{
				// The preference update, the callback and the dismiss run only when this alert
				// closes. A TYPE_ALERT reports 0 on its button and -1 on cancel, and both values
				// reach OnClose, so either way of closing completes the registration.
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.dialog_email_title), mContext.getString(R.string.setting_verification_succes), new PopupDialog.OnPopupCloseListener()
				{
					@Override
					public void OnClose(int cmd) 
					{
						PreferUtil.setPreferencesBoolean(mContext, Constants.PREF_EMAIL_REGIST, true);
						// true is passed only here, so the listener never hears of a failure or of
						// a plain close.
						if(closeListener != null) closeListener.OnClose(true);	
						PopupEmail.this.dismiss();
					}
				});
			}
			
			@Override
			public void Fail(String msg) 
			{
				PopupDialog.showAlert((Activity) mContext, mContext.getString(R.string.dialog_email_title), msg, null);
			}
		});
	}	
	
	//##############################################
	// Response Event Listener
	//##############################################	
	public interface OnPopupCloseListener
    {
        public void OnClose(boolean result);
    }
}
