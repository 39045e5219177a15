/*
 * Plain holder with getters and setters and no checks; every field stays null until it is set.
 * Both list adapters read its name and icon for each row, and AppChoiceListAdapter passes the
 * whole object to DBManager.insertAppInfo.
 */
package kr.co.mellavik.restrictiontimeservice.dto;

import android.graphics.drawable.Drawable;

/**
 * One launchable app: its label, icon, package and launcher activity.
 */
public class AppInfo {

	private String appName;
	private Drawable appIcon;
	private String appPackName;
	private String appActivityName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public String getAppActivityName() {
		return appActivityName;
	}

	public void setAppActivityName(String appActivityName) {
		this.appActivityName = appActivityName;
	}
}
