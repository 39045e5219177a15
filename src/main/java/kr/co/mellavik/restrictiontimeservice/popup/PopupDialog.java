package kr.co.mellavik.restrictiontimeservice.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import kr.co.mellavik.restrictiontimeservice.R;

/**
 * 컨펌 창에 대한 리스너
 *
 */
public class PopupDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
    /**
     * Callers get 1 or 0 only from confirm and single-button dialogs. List and radio dialogs pass
     * the tapped item index, and a back-press or outside-touch cancel passes -1. An index of 0 or
     * 1 looks the same as the button codes, so the listener must know which dialog type it opened.
     */
    public interface OnPopupCloseListener
    {
        /**
         * 컨펌 창의 확인 버튼 이벤트 핸들러
         * @param cmd "확인"버튼을 눌렀으면 1, "취소"버튼을 눌렀으면 0
         */
        public void OnClose(int cmd);
    }
    
    /**
     * This is passed straight to AlertDialog.setOnDismissListener, so the framework calls the
     * inherited onDismiss(DialogInterface). Nothing in this class calls OnDismiss().
     */
    public interface OnPopupDismissListener  extends DialogInterface.OnDismissListener
    {
        public void OnDismiss();
    }

    // 에러메시지나 알림을 보여주기하는 대화상자: OK button만 있는 alert
    public final static int TYPE_ALERT = 100;
    /**
     * Single-button alert with optional custom button text, built by createConfirmDialog1. Its
     * button reports BUTTON_OK, while TYPE_ALERT's button reports BUTTON_CANCEL.
     */
    public final static int TYPE_ALERT_B = 99;
    public final static int TYPE_CONFIRM = 101; // 예/아니오를 묻는 confirm 대화상자
    public final static int TYPE_LIST = 102; // 단순 리스트를 보여주기하는 대화상자
    public final static int TYPE_RADIO = 103; // 라디오 리스트를 보여주기하는 대화상자
    public final static int TYPE_CHECK = 104;
    public final static int TYPE_LOADING = 105; // progress bar

    // 아이콘 종류: ? 또는 !
    public static final int ICON_QUESTION = 201;
    public static final int ICON_EXCLAMATION = 202;

    public static final int STAT_OPEN = 0;
    public static final int STAT_CLOSE = 1;
    public static final int STAT_DISMISS = 2;

    /**
     * Values passed to OnClose for button presses. A cancel passes -1 instead.
     */
    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_OK = 1;

    String message;
    String[] items;
    int type;
    int icon;
    int selected;
    String title;
    String textYes = null;
    String textNo = null;

    Dialog dialog;
    OnPopupCloseListener closeListener;
    OnPopupDismissListener dismissListener;

    Activity ownerActivity;

    // 프로그래스 표시
    static ProgressDialog dlgProgress = null;
    static Dialog dlg = null;

 // 버튼 텍스트
    public String getTextYes() { return textYes; }
    public String getTextNo() { return textNo; }

    // 버튼 텍스트
    public void setTextYes(String text) { textYes = text; }
    public void setTextNo(String text) { textNo = text; }

    /**
     * Ctor
     * @param activity
     */
    public PopupDialog(Activity activity)
    {
        // -1 means no radio item is pre-checked when handed to setSingleChoiceItems.
        selected = -1;
        this.ownerActivity = activity;
    }

    public PopupDialog(Context context)
    {
        selected = -1;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.ownerActivity = (Activity) context;
    }

    /**
     * 대화상자 바로 화면에 표시
     * @return
     */
    public PopupDialog show()
    {
        // Each call builds a new Dialog, so title, message, texts and listeners must be set before
        // show(). Changes made afterwards do not reach the dialog already on screen.
        this.crateDialog();
        // Types without a case in crateDialog (for example TYPE_CHECK) leave dialog null, so
        // show() and every static show* helper return null.
        if (dialog == null) return null;
        dialog.show();
        return this;
    }

    /**
     * alert 창 생성 및 화면에 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener      사용자 응답 이벤트 핸들러
     */
    public static PopupDialog showAlert(Activity activity, String title, String message, OnPopupCloseListener listener)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_ALERT);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * alert 창 생성 및 화면에 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener      사용자 응답 이벤트 핸들러
     * @param textYes       버튼 텍스트값
     */
    public static PopupDialog showAlert(Activity activity, String title, String message, OnPopupCloseListener listener, String textYes)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        // Must be set before show(), since createConfirmDialog1 reads it while building the
        // dialog.
        popupDlg.setTextYes(textYes);
        popupDlg.setType(TYPE_ALERT_B);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * alert 창 생성 및 화면에 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener     사용자 응답 이벤트 핸들러
     * @param dismissListner 닫기 이벤트 핸들러
     */
    public static PopupDialog showAlert(Activity activity, String title, String message, OnPopupCloseListener listener, OnPopupDismissListener dismissListner)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_ALERT);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        // Set before show() because the dismiss listener is attached to the AlertDialog when it is
        // created.
        popupDlg.setOnDismissListener(dismissListner);
        return popupDlg.show();
    }

    /**
     * confirm 창 생성 및 화면 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener      사용자 응답 이벤트 핸들러
     */
    public static PopupDialog showConfirm(Activity activity, String title, String message, OnPopupCloseListener listener)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_CONFIRM);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * confirm 창 생성 및 화면 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener      사용자 응답 이벤트 핸들러
     * @param dismissListner 닫기 이벤트 핸들러
     */
    public static PopupDialog showConfirm(Activity activity, String title, String message, OnPopupCloseListener listener, OnPopupDismissListener dismissListner)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_CONFIRM);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        popupDlg.setOnDismissListener(dismissListner);
        return popupDlg.show();
    }

    /**
     * confirm 창 생성 및 화면 표시
     * @param activity      대화상자를 띄울 owner activity
     * @param title         대화창 제목
     * @param message       본문 메시지
     * @param listener      사용자 응답 이벤트 핸들러
     * @param textYes       버튼 텍스트값
     * @param textNo        버튼 텍스트값
     */
    public static PopupDialog showConfirm(Activity activity, String title, String message, OnPopupCloseListener listener ,String textYes, String textNo)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setTextNo(textNo);
        popupDlg.setTextYes(textYes);
        popupDlg.setType(TYPE_CONFIRM);
        popupDlg.setTitle(title);
        popupDlg.setMessage(message);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * 리스트 창 생성 및 화면 표시
     * @param activity
     * @param title
     * @param items
     * @param listener
     */
    public static PopupDialog showList(Activity activity, String title, String[] items, OnPopupCloseListener listener)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_LIST);
        popupDlg.setTitle(title);
        popupDlg.setItems(items);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * 라디오버튼과 함께 리스트 창 생성 및 화면 표시
     * @param activity
     * @param title
     * @param items
     * @param selected
     * @param listener
     */
    public static PopupDialog showRadio(Activity activity, String title
            , String[] items, int selected, OnPopupCloseListener listener)
    {
        PopupDialog popupDlg =new PopupDialog(activity);
        popupDlg.setType(TYPE_RADIO);
        popupDlg.setTitle(title);
        popupDlg.setItems(items);
        popupDlg.setSelected(selected);
        popupDlg.setCloselListener(listener);
        return popupDlg.show();
    }

    /**
     * 화면에서 대화창 사라지게 하기
     */
    public void dismiss()
    {
        // Does nothing before show() or when the type built no dialog.
        if (dialog == null) return;
        dialog.dismiss();
    }

    /**
     * 화면에서 대화창 취소시키기
     */
    public void cancel()
    {
        if (dialog == null) return;
        dialog.cancel();
    }

    /**
     * 대화창 생성
     */
    private void crateDialog()
    {
        // Cleared first so an unhandled type leaves dialog null rather than keeping a previously
        // built one. A replaced dialog is not dismissed here.
        dialog = null;
        switch (this.type)
        {
            case TYPE_ALERT: dialog = createAlertDialog(); break;
            case TYPE_ALERT_B: dialog = createConfirmDialog1(); break;
            case TYPE_CONFIRM: dialog = createConfirmDialog(); break;
            case TYPE_LOADING: dialog = createLoadingDialog(); break;
            case TYPE_LIST: dialog = createListDialog(); break;
            case TYPE_RADIO: dialog = createRadioListDialog(); break;
        }
    }

    private Dialog createLoadingDialog()
    {
        ProgressDialog pd = new ProgressDialog(ownerActivity);
        pd.setTitle(getTitle());
        pd.setMessage(getMessage());
        // Registering this class makes a cancel report -1 to closeListener. onDismiss here does
        // nothing.
        pd.setOnDismissListener(this);
        pd.setOnCancelListener(this);
        return pd;
    }

    /**
     * OK 버튼 하나 있는 Alert Dialog
     */
    private Dialog createAlertDialog()
    {
        View v = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog__text, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_msg);
        tv.setText(getMessage());

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getTitle());
        builder.setPositiveButton(this.ownerActivity.getString(R.string.dialog_confirm), this);
        builder.setOnCancelListener(this);

        // Below API 11 the plain builder message is used and the inflated view is discarded. From
        // API 11 on, the message is shown through the dialog__text layout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { builder.setMessage(getMessage()); }
        else { builder.setView(v); }

        AlertDialog alert = builder.create();
        // A null dismissListener simply leaves no dismiss callback.
        alert.setOnDismissListener(dismissListener);
        return alert;
    }

    /**
     * 목록 보여주는 창에 대기하는 대화창 생성
     * @return
     */
    private Dialog createListDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(this.getTitle());
        // AlertDialog dismisses itself after an item tap, and onClick receives the item index as
        // which.
        builder.setItems(this.getItems(), this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    /**
     * 라디오버튼 포함된 목록 보여주는 창에 대기하는 대화창 생성
     * @return
     */
    private Dialog createRadioListDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(this.getTitle());
        // Single-choice items do not dismiss on tap, which is why onClick dismisses radio dialogs
        // itself.
        builder.setSingleChoiceItems(this.getItems(), this.getSelected(), this);
        builder.setOnCancelListener(this);
        return builder.create();
    }

    /**
     * 예/아니오 물어보는 창 설정
     * @return
     */
    private Dialog createConfirmDialog()
    {
        String text1 = this.ownerActivity.getString(R.string.dialog_confirm);
        String text2 = this.ownerActivity.getString(R.string.dialog_cancel);

        // Custom texts replace the resource defaults only when non-null. An empty string is still
        // used as given.
        if(getTextYes() != null) text1 = getTextYes();
        if(getTextNo() != null) text2 = getTextNo();

        View v = LayoutInflater.from(ownerActivity).inflate(R.layout.dialog__text, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_msg);
        tv.setText(getMessage());

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setTitle(this.getTitle());
        builder.setPositiveButton(text1, this);
        builder.setNegativeButton(text2, this);
        builder.setOnCancelListener(this);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { builder.setMessage(getMessage()); }
        else { builder.setView(v); }

        AlertDialog alert = builder.create();
        alert.setOnDismissListener(dismissListener);
        return alert;
    }

    /**
     * 확인 버튼 하나만 있는 창 설정
     * @return
     */
    private Dialog createConfirmDialog1()
    {
        String text1 = this.ownerActivity.getString(R.string.dialog_confirm);
        if(getTextYes() != null) text1 = getTextYes();

        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        builder.setTitle(this.getTitle());
        // Unlike the other alerts, this uses the builder message directly on every API level and
        // sets no icon.
        builder.setMessage(getMessage());
        builder.setPositiveButton(text1, this);
        builder.setOnCancelListener(this);
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(dismissListener);
        return alert;
    }

    /**
     * title 반환
     * @return
     */
    public String getTitle() { return title; }

    /**
     * title 설정
     * @param title
     */
    public void setTitle(String title) { this.title = title; }

    /**
     * 메시지 반환
     * @return
     */
    public String getMessage() { return message; }

    /**
     * 메시지 설정
     * @param message
     */
    public void setMessage(String message) { this.message = message; }

    /**
     * 리스트 아이템 반환
     * @return
     */
    public String[] getItems() { return items; }

    /**
     * 리스트 아이템 설정
     * @param items
     */
    public void setItems(String[] items) { this.items = items; }

    /**
     * 대화창 종류 반환
     * @return
     */
    public int getType() { return type; }

    /**
     * 대화창 종류 설정
     * @param type
     */
    public void setType(int type) { this.type = type; }

    /**
     * 아이콘 종류 설정
     * @param iconType
     */
    public void setIconType(int iconType) { this.icon = iconType; }

    /**
     * 라디오 리스트에서 현재 선택된 아이템 위치 반환
     * @return
     */
    public int getSelected() { return selected; }

    /**
     * 라디오 리스트에서 현재 선택된 아이템 위치 설정
     * @param selected
     */
    public void setSelected(int selected) { this.selected = selected; }

    public void setCancelAble(boolean cancel)
    {
        // Only valid after show(); before that dialog is null and this throws
        // NullPointerException.
        dialog.setCancelable(cancel);
    }

    /**
     * 대화상자가 닫혔을 때 호출되는 콜백 설정
     * @param onDismissListener
     */
    public void setOnDismissListener(OnPopupDismissListener onDismissListener)
    {
        dismissListener = onDismissListener;
    }

    /**
     * alert, confirm류 창에서 사용자의 응답을 처리하는 이벤트 핸들러를 반환
     * @return
     */
    public OnPopupCloseListener getCloselListener() {
        return closeListener;
    }

    /**
     * 닫기 리스너
     * @param listener
     */
    public void setCloselListener(OnPopupCloseListener listener) { this.closeListener = listener; }

    /**
     * 버튼이벤트
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Without a listener, taps are not reported. List dialogs still close because AlertDialog
        // dismisses them, and a radio list is dismissed below.
        if (closeListener == null && type != PopupDialog.TYPE_RADIO) return;
        switch (type)
        {
            case PopupDialog.TYPE_ALERT:
                closeListener.OnClose(BUTTON_CANCEL);
                break;
            case PopupDialog.TYPE_ALERT_B:
                closeListener.OnClose(PopupDialog.BUTTON_OK);
                break;
            case PopupDialog.TYPE_CONFIRM:
                // Positive maps to 1; the negative button and anything else map to 0.
                closeListener.OnClose(which == DialogInterface.BUTTON_POSITIVE ? PopupDialog.BUTTON_OK : PopupDialog.BUTTON_CANCEL);
                break;
            case PopupDialog.TYPE_LIST:
                closeListener.OnClose(which);
                break;
            case PopupDialog.TYPE_RADIO:
                if (closeListener != null) closeListener.OnClose(which);
                // Needed because single-choice lists stay open after a tap.
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {}

    @Override
    public void onCancel(DialogInterface dialog) {
        if (closeListener == null) return;
        // -1 for back-press or outside-touch cancel, distinct from button codes and item indexes.
        closeListener.OnClose(-1);
    }

    //##############################################
    // Util Functions
    //##############################################
    /**
     * progress bar 표시 생성
     * @param context
     * @param message
     * @param max
     * @return
     */
    public static ProgressDialog createProgressDialog(Context context, String message, int max)
    {
        // This dialog is not stored in dlgProgress, so dismissProgress and isShowing do not see
        // it. The caller must show and dismiss it.
        ProgressDialog retValue = new ProgressDialog(context);
        retValue.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        retValue.setMessage(message);
        retValue.setCancelable(false);
        retValue.setMax(max);
        return retValue;
    }

    public static ProgressDialog createProgress(Context context, String msg)
    {
        // An instance still on screen is returned as is and msg is ignored. The showProgress
        // methods cancel it first, so they always get a fresh one.
        if (dlgProgress == null || !dlgProgress.isShowing())
        {
        	dlgProgress = new ProgressDialog(context, R.style.Dialog);
            dlgProgress.setMessage(msg);
            dlgProgress.setIndeterminate(true);
            dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return dlgProgress;
    }

    /**
     * ProgressDialog 보여주기
     * @param context
     * @param msg
     */
    public static ProgressDialog showProgress(Context context, String msg)
    {
        if (dlgProgress != null)
        {
            // cancel() fires any OnCancelListener attached by the previous cancelable showProgress
            // call.
            if (dlgProgress.isShowing()) dlgProgress.cancel();
        }

        // show() can throw, for example when the Activity is finishing. The error is printed and
        // the unshown dialog is still returned and kept in dlgProgress.
        try
        {
            dlgProgress = createProgress(context, msg);
        	dlgProgress.setCancelable(false);
        	dlgProgress.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dlgProgress;
    }

    /**
     * ProgressDialog 보여주기
     * @param context
     * @param msg
     * @param cancelable
     * @param cb
     */
    public static ProgressDialog showProgress(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener cb)
    {
        if (dlgProgress != null)
        {
            if (dlgProgress.isShowing()) dlgProgress.cancel();
        }

        try
        {
            dlgProgress = createProgress(context, msg);
            dlgProgress.setCancelable(cancelable);
            // Outside touches never cancel; only back can, and only when cancelable is true.
            dlgProgress.setCanceledOnTouchOutside(false);
            // The callback is attached only when cancelable, so a non-cancelable progress reports
            // nothing.
            if (cancelable) {dlgProgress.setOnCancelListener(cb);}
            dlgProgress.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dlgProgress;
    }

    public static void dismissProgress()
    {
        try
        {
            // dismiss() does not fire the cancel callback, and dlgProgress keeps the reference.
            if(dlgProgress != null && dlgProgress.isShowing()) dlgProgress.dismiss();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * progress dialog 돌아가는지 여부 반환
     * @return
     */
    public static boolean isShowing()
    {
        return dlgProgress != null && dlgProgress.isShowing();
    }
}
