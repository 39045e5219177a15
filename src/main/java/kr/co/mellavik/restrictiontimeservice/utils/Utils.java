/*
 * Hides the on-screen keyboard for the window that holds the given view, using the input method
 * service from the view's own context.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {
    public static void  hideSoftKeyboard (View view) {
        InputMethodManager mgr  = (InputMethodManager ) view.getContext().getSystemService (Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow (view.getWindowToken(), 0);
    }
}
