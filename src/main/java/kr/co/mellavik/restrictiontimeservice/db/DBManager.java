/*
 * Stores, lists and deletes app entries (package, name, activity) in the single SQLite table
 * behind MellavikDBAdapter. DBManager is a process-wide singleton: createInstance must run once
 * with a Context before getInstance returns anything other than null. Each operation gets a
 * writable connection from the adapter, runs one statement from SQLQuery with positional binds,
 * and closes the connection before returning.
 */
package kr.co.mellavik.restrictiontimeservice.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

public class DBManager
{
    private static DBManager instance = null;

    private MellavikDBAdapter dbAdapter;
    private String versionName;

    /**
     * Only the first call's Context is used; later calls return the existing instance.
     */
    public static DBManager createInstance(Context context)
    {
        if(instance == null)
        {
            instance = new DBManager(context);
        }
        return instance;
    }

    public static DBManager getInstance()
    {
        return instance;
    }

    private DBManager(Context context)
    {
        dbAdapter = MellavikDBAdapter.createInstance(context);
        // Falls back to "1.0.0" if the package manager cannot find this package.
        versionName = getVersionName(context, "1.0.0");
    }

    private String getVersionName(Context context, String defaultValue)
    {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
        return packageInfo.versionName;
    }

    public void insertAppInfo(AppInfo object)
    {
        SQLiteDatabase conn = dbAdapter.getConnection();
        // Bind order must match the column order in SQL_INSERT_PACKAGE_INFO: package, then name,
        // then activity.
        String[] binds =
                {
                        object.getAppPackName(), object.getAppName(), object.getAppActivityName()
                };
        conn.execSQL(SQLQuery.SQL_INSERT_PACKAGE_INFO, binds);

        conn.close();
    }

    public List<AppInfo> selectAppInfo()
    {
        List<AppInfo> array = new ArrayList<>();
        SQLiteDatabase conn = dbAdapter.getConnection();

        // SELECT * is read by column name, so the table's column order does not matter; an empty
        // table yields an empty list.
        Cursor cursor = conn.rawQuery(SQLQuery.SQL_SELECT_PACKAGE_INFO, null);

        while (cursor.moveToNext())
        {
            AppInfo object = new AppInfo();
            object.setAppPackName(cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_PACKAGE")));
            object.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_NAME")));
            object.setAppActivityName(cursor.getString(cursor.getColumnIndexOrThrow("COLUMN_ACTIVITY")));
            array.add(object);
        }

        // The cursor is closed before the connection it came from.
        cursor.close();
        conn.close();
        return array;
    }

    public void deleteAppInfo(String appName, String appPackage)
    {
        SQLiteDatabase conn = dbAdapter.getConnection();
        // The order must follow the WHERE clause, name first and then package; every row matching
        // both is removed, including duplicates.
        String[] binds =
                {
                        appName, appPackage
                };
        conn.execSQL(SQLQuery.SQL_DELETE_PACKAGE_INFO, binds);
        conn.close();

    }
    public void deleteAppInfoAll()
    {
        SQLiteDatabase conn = dbAdapter.getConnection();

        conn.execSQL(SQLQuery.SQL_DELETE_PACKAGE_INFO_ALL);
        conn.close();
    }

}
