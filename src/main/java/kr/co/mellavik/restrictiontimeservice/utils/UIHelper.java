/*
 * Fills an activity's View fields from the current layout by matching each field name to an R.id
 * name, so a screen need not call findViewById for every field.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.R;

public class UIHelper {
	/**
	 * Binds each View field of the activity to the view whose R.id has the field's name. Fields
	 * with no such id are left as they are.
	 */
	public static void mappingViews(Activity activity) {
		// getDeclaredFields lists only the activity's own class, so View fields declared in a
		// superclass are not bound.
		for (Field field : activity.getClass().getDeclaredFields()) {
			if (!View.class.isAssignableFrom(field.getType())) {
				continue;
			}
			try {
				// R.id fields are static ints, hence getInt(null). For example, a field named
				// mButtonLogin gets the view with id R.id.mButtonLogin.
				int id = R.id.class.getField(field.getName()).getInt(null);
				field.setAccessible(true);
				field.set(activity, activity.findViewById(id));
			} catch (NoSuchFieldException e) {
				// no view of that name on this screen
			} catch (IllegalAccessException e) {
				CLog.err(e);
			}
		}
	}
}
