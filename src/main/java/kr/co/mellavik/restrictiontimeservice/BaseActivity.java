package kr.co.mellavik.restrictiontimeservice;

import android.app.Activity;

/**
 * Common parent of every screen of the app.
 */
public class BaseActivity extends Activity {

}
