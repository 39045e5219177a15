package kr.co.mellavik.restrictiontimeservice.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import kr.co.mellavik.restrictiontimeservice.CLog;

public class UIHelper {
	/**
	 * Binds each View field of the activity to the view whose id has the field's name. Fields with
	 * no such id are left as they are.
	 */
	public static void mappingViews(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			int id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
			if (id == 0) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(activity, activity.findViewById(id));
			} catch (IllegalAccessException e) {
				CLog.err(e);
			}
		}
	}
}
