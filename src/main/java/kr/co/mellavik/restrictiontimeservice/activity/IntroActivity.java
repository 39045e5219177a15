/*
 * Runs the startup flow: it shows the installed version, disables the LauncherActivity component,
 * and after a 2 second delay asks the server for a notice. The notice reply decides whether the
 * user must update, whether a notice popup appears, or whether login starts right away.
 * loginProcess sends users without a stored token to LoginActivity; otherwise it runs autoLogin.
 * autoLogin either saves the returned account fields and opens MainActivity, or clears the token
 * and falls back to LoginActivity. Every path that leaves the intro calls finish, so the intro
 * does not stay on the back stack.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupNotice;
import kr.co.mellavik.restrictiontimeservice.request.RequestNotice;
import kr.co.mellavik.restrictiontimeservice.request.RequestTokenLogin;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.StringHandler;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;
import kr.co.mellavik.restrictiontimeservice.utils.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {

	private TextView mTextViewVersion;
	private String mVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__intro);
		UIHelper.mappingViews(this);
		
		setComponent();

		// Disable the launcher activity component
		PackageManager pm  = getPackageManager();
		ComponentName componentName = new ComponentName(this,LauncherActivity.class);

		// Switches off the LauncherActivity component on each start; DONT_KILL_APP keeps this
		// process running while the setting is applied.
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		// The notice request waits 2000 ms, so the intro screen shows for at least that long. It is
		// not sent once the user has left the intro with Back.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) requestNotice();
			}
		},2000);
	}
	
	private void setComponent() {
		
		try {
			// If the package lookup fails, mVersion stays null and the label reads "Version null".
			mVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTextViewVersion.setText("Version " + mVersion);
	}
	
	private void requestNotice() {
		new RequestNotice(this,new RequestNotice.ResponseListner() {
			
			@Override
			public void Success(JSONObject node) {
				
				try {
					// Code "501" skips the version check and the notice handling and goes straight
					// to login.
					if(node.getString("code").equals("501")) {
							loginProcess();
					} else {
						final String type = node.getString("noticeTypeSeq");
						final String notice = node.getString("description");
						
						String minVersion = node.getString("minVersion");
						// Only a -1 result from comparing the installed version with minVersion
						// forces the update prompt. The user cannot continue past it, because
						// closing the popup always ends in finish.
						if(VersionUtil.getVersionCompare(mVersion, minVersion) == -1) {
							PopupDialog.showConfirm(IntroActivity.this, getString(R.string.app_name),
									getString(R.string.dialog_update),
									new PopupDialog.OnPopupCloseListener() {
										
										@Override
										public void OnClose(int index) {
											// Index 1 opens the store page for this package before
											// the activity finishes.
											if(index == 1) {
												Intent intent = new Intent(Intent.ACTION_VIEW);      
								                intent.setData(Uri.parse("market://details?id=kr.co.mellavik.restrictiontimeservice"));
								                startActivity(intent);
											}
											finish();
										}
									},
									getString(R.string.setting_update),getString(R.string.setting_close));
						} else {
							// Notice text and server version are saved before the popup decision,
							// so they are stored even when no popup is shown.
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_NOTICE, notice);
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_SERVER_VERSION, node.getString("version"));
							
							String noticeId = PreferUtil.getPreferences(IntroActivity.this, Constants.PREF_NOTICE_ID);
							// The popup appears only for a noticeSeq that differs from the one
							// saved after an earlier confirmed notice; an empty description goes
							// straight to login.
							if(!noticeId.equals(node.getString("noticeSeq"))) {
								if(!StringHandler.isEmpty(notice)) {
									PopupNotice.showDialogNoticeIntro(IntroActivity.this, new PopupNotice.OnPopupCloseListener() {
										
										@Override
										public void OnClose(boolean ok) {
											// A warning notice closes the app without login and
											// never saves its id, so it comes back on every
											// launch.
											if(type.equals(Constants.NOTICE_TYPE_WARNING)) {
												finish();
											} else {
												// Only a confirmed notice records its id, so a
												// dismissed one shows again next time; login
												// proceeds either way.
												if(ok) {
													try {
														PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_NOTICE_ID, node.getString("noticeSeq"));
													} catch (JSONException e) {
														CLog.err(e);
													}
												}
												loginProcess();
											}
										}
									});
								} else {
									loginProcess();
								}
								
							} else {
								loginProcess();
							}
						}
					}
					
				} catch (JSONException e) {
					// A missing field is only logged and no screen is opened, so the intro stays
					// up.
					CLog.err(e);
				}
			}
			
			@Override
			public void Fail(String msg) {
				PopupDialog.showAlert(IntroActivity.this, getString(R.string.app_name)
						, msg
						, new PopupDialog.OnPopupCloseListener() {
							
							@Override
							public void OnClose(int index) {
								// A failed notice request ends the app once the user closes the
								// alert.
								finish();
							}
						});
			}
		});
	}
	
	private void loginProcess() {
		if(StringHandler.isEmpty(PreferUtil.getPreferences(IntroActivity.this,Constants.PREF_ID_TOKEN))) {
			Intent intent = new Intent(IntroActivity.this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			autoLogin();
		}
	}
	
	private void autoLogin() {
		new RequestTokenLogin(IntroActivity.this, PreferUtil.getPreferences(IntroActivity.this,Constants.PREF_ID_TOKEN), new RequestTokenLogin.ResponseListner() {
					
					@Override
					public void Success(JSONObject node) {
						// Fields are saved in order. If one is missing, those before it are kept
						// and the rest are skipped, yet MainActivity still opens.
						try {
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_RUBY, node.getString("ruby"));
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_ID, node.getString("memberID"));
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_ID_TOKEN, node.getString("tokenID"));
							PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_SEED, node.getString("seed"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Intent intent = new Intent(IntroActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					
					@Override
					public void Fail(String msg) {
						// Clearing the token makes the next launch's loginProcess send the user to
						// LoginActivity instead of trying the token again.
						PreferUtil.setPreferences(IntroActivity.this, Constants.PREF_ID_TOKEN, "");
						PopupDialog.showAlert(IntroActivity.this, getString(R.string.title_login)
								, msg
										, new PopupDialog.OnPopupCloseListener() {
											
											@Override
											public void OnClose(int index) {
												Intent intent = new Intent(IntroActivity.this,LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intent);
												finish();
											}
										});
					}
				});
	}
}
