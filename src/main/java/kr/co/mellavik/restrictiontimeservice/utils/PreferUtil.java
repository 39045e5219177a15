/*
 * Reads and writes single typed values in SharedPreferences opened in private mode. Each type has
 * a variant that takes a preference file name, and a shorter variant that uses the file named by
 * PREF and forwards to the first. Most methods return a fixed fallback, without touching storage,
 * when the context is null. removePreferences and clearPreferences need a non-null context.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over SharedPreferences. Writes use commit(), which blocks
 * until the write is done and returns whether it succeeded.
 */
public class PreferUtil {

    /**
     * Name of the preference file used by every overload that takes no file name, and the only
     * file that clearPreferences empties.
     */
    public static final String PREF = "Pref";

    /**
     * Returns an empty string when the context is null or opening the file throws, and returns
     * defValue when the key is absent.
     */
    public static String getPreferences(Context context, String prefrenceTag, String key, String defValue) {
        String prefStr = "";
        if(context == null){
            return  "";
        }
        SharedPreferences pref = null;
        try {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (pref != null) {
            prefStr = pref.getString(key, defValue);
        }
        return prefStr;
    }

    /**
     * A null context skips the write and returns false.
     */
    public static boolean setPreferences(Context context, String prefrenceTag, String key, String value) {
        boolean isPrefComplete = false;
        SharedPreferences pref;
        SharedPreferences.Editor editer;
        if (context != null) {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
            editer = pref.edit();
            editer.putString(key, value);
            isPrefComplete = editer.commit();
        }
        return isPrefComplete;
    }

    /**
     * Unlike the setters, this method needs a non-null context.
     */
    public static boolean removePreferences(Context context, String prefrenceTag, String key) {
        SharedPreferences.Editor editer;
        SharedPreferences pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
        editer = pref.edit();
        editer.remove(key);
        return editer.commit();
    }

    /**
     * Removes every key in the PREF file only. Files named explicitly in other calls are left
     * untouched.
     */
    public static boolean clearPreferences(Context context) {
        SharedPreferences.Editor editer;
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        editer = pref.edit();
        editer.clear();
        return editer.commit();
    }

    /**
     * A missing key gives -1, while a null context gives 0, the same result as a stored 0.
     */
    public static int getPreferencesInt(Context context, String prefrenceTag, String key) {
        int defValue = -1;
        if (context != null)
            return context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE).getInt(key, defValue);
        else
            return 0;
    }

    /**
     * A null context returns 0, not defValue.
     */
    public static int getPreferencesInt(Context context, String prefrenceTag, String key, int defValue) {
        if (context != null)
            return context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE).getInt(key, defValue);
        else
            return 0;
    }

    public static boolean setPreferencesInt(Context context, String prefrenceTag, String key, int value) {

        boolean isPrefComplete = false;
        SharedPreferences pref;
        SharedPreferences.Editor editer;
        if (context != null) {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
            editer = pref.edit();
            editer.putInt(key, value);
            isPrefComplete = editer.commit();
        }
        return isPrefComplete;
    }

    /**
     * A missing key and a null context both give 0.0.
     */
    public static float getPreferencesFloat(Context context, String prefrenceTag, String key) {
        float defValue = 0.0f;
        if (context != null) {
            return context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE).getFloat(key, defValue);
        } else {
            return 0;
        }

    }

    public static boolean setPreferencesFloat(Context context, String prefrenceTag, String key, float value) {

        boolean isPrefComplete = false;
        SharedPreferences pref;
        SharedPreferences.Editor editer;
        if (context != null) {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
            editer = pref.edit();
            editer.putFloat(key, value);
            isPrefComplete = editer.commit();
        }

        return isPrefComplete;
    }

    /**
     * A missing key and a null context both give false.
     */
    public static boolean getPreferencesBoolean(Context context, String prefrenceTag, String key) {
        if (context != null) {
            return context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE).getBoolean(key, false);
        } else {
            return false;
        }

    }

    public static boolean setPreferencesBoolean(Context context, String prefrenceTag, String key, boolean value) {

        boolean isPrefComplete = false;
        SharedPreferences pref;
        SharedPreferences.Editor editer;
        if (context != null) {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
            editer = pref.edit();
            editer.putBoolean(key, value);
            isPrefComplete = editer.commit();
        }

        return isPrefComplete;
    }

    public static boolean setPreferencesLong(Context context, String prefrenceTag, String key, long value) {

        boolean isPrefComplete = false;
        SharedPreferences pref;
        SharedPreferences.Editor editer;
        if (context != null) {
            pref = context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE);
            editer = pref.edit();
            editer.putLong(key, value);
            isPrefComplete = editer.commit();
        }

        return isPrefComplete;
    }

    public static long getPreferencesLong(Context context, String prefrenceTag, String key, long defaltValue) {

        defaltValue = 0;
        if (context != null) {
            return context.getSharedPreferences(prefrenceTag, Context.MODE_PRIVATE).getLong(key, defaltValue);
        } else {
            return 0;
        }

    }


    /**
     * Lowercase-l shortcuts to the PREF file. The services in this package read and write the
     * limit time through these.
     */
    public static boolean setPreferenceslong(Context context, String key,
                                             long value) {
        return setPreferencesLong(context, PREF, key, value);
    }

    public static long getPreferenceslong(Context context, String key,
                                          long defaltValue) {
        return getPreferencesLong(context, PREF, key, defaltValue);
    }


    public static boolean setPreferences(Context context, String key, String value) {
        return setPreferences(context, PREF, key, value);
    }

    /**
     * A missing key and a null context both give an empty string here.
     */
    public static String getPreferences(Context context, String key) {
        return getPreferences(context, key, "");
    }

    public static String getPreferences(Context context, String key, String defValue) {
        return getPreferences(context, PREF, key, defValue);
    }

    public static boolean setPreferencesInt(Context context, String key, int value) {
        return setPreferencesInt(context, PREF, key, value);
    }

    /**
     * Goes through the overload that defaults to -1, not the one that takes a defValue.
     */
    public static int getPreferencesInt(Context context, String key) {
        return getPreferencesInt(context, PREF, key);
    }

    public static int getPreferencesInt(Context context, String key, int defValue) {
        return getPreferencesInt(context, PREF, key, defValue);
    }

    public static boolean setPreferencesFloat(Context context, String key, float value) {
        return setPreferencesFloat(context, PREF, key, value);
    }

    public static float getPreferencesFloat(Context context, String key) {
        return getPreferencesFloat(context, PREF, key);
    }

    public static boolean setPreferencesBoolean(Context context, String key, boolean value) {
        return setPreferencesBoolean(context, PREF, key, value);
    }

    public static boolean getPreferencesBoolean(Context context, String key) {
        return getPreferencesBoolean(context, PREF, key);
    }

    public static boolean removePreferences(Context context, String key) {
        return removePreferences(context, PREF, key);
    }

}
