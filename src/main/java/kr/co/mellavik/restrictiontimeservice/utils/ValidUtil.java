/*
 * Input checks for form screens: empty fields, password format and values checked by type.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

import android.util.Patterns;
import android.widget.EditText;

public class ValidUtil {
	/**
	 * True when the field holds no text.
	 */
	public static boolean isEditTextEmpty(EditText editText) {
		return StringHandler.isEmpty(editText.getText().toString());
	}

	/**
	 * A password is 6 to 12 letters and digits, with at least one of each.
	 */
	public static boolean checkPasswordFormat(String password) {
		// The lookaheads demand at least one letter and one digit. "abc123" passes, "abcdef" fails
		// for having no digit, and "ab1" fails for being too short. A null password throws.
		return password.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,12}");
	}

	/**
	 * Checks a value by its type. Only "email" is known; any other type fails.
	 */
	public static boolean checkParameter(String type, String value) {
		if ("email".equals(type)) {
			// A null value fails here instead of reaching the matcher.
			return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
		}
		return false;
	}
}
