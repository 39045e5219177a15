/*
 * Owns the SQLite database file and its one table of app entries, and hands out writable
 * connections to callers. A nested SQLiteOpenHelper creates the table the first time a connection
 * is requested. When DATABASE_VERSION is raised, the helper drops and recreates the table,
 * discarding stored rows. createInstance keeps one shared adapter.
 */
package kr.co.mellavik.restrictiontimeservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.mellavik.restrictiontimeservice.CLog;

public class MellavikDBAdapter
{
    public static final String DATABASE_NAME		= "mellavik.db";
    public static final int DATABASE_VERSION		= 1;

    /**
     * The table has no primary key or unique constraint, so inserting the same entry twice stores
     * two rows.
     */
    public static final String TBL_PACKAGE_INFO	= "TBL_PACKAGE_INFO";


    // creation values
    public static final String DATABASE_CREATE_PACKAGE_INFO =
        "CREATE TABLE " + TBL_PACKAGE_INFO + " ("
            + "COLUMN_PACKAGE text not null , "
            + "COLUMN_ACTIVITY text not null , "
            + "COLUMN_NAME text not null "
            + ");";


    private DatabaseHelper mDBHelper = null;
    private static MellavikDBAdapter instance = null;

    /**
     * The constructor is public, so only callers that go through this method share the one
     * adapter.
     */
    public static MellavikDBAdapter createInstance(Context context)
    {
        if(instance == null) instance = new MellavikDBAdapter(context);
        return instance;
    }

    public MellavikDBAdapter(Context context)
    {
      if(mDBHelper == null) mDBHelper = new DatabaseHelper(context);
    }

    /**
     * The first call creates the database file and runs onCreate through the helper.
     */
    public SQLiteDatabase getConnection()
    {
      return mDBHelper.getWritableDatabase();
    }

    /**
     * DatabaseHelper
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            CLog.e("Mellavik", "Database :: 1");
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            CLog.e("Mellavik", "Database :: onCreate");
            db.execSQL(DATABASE_CREATE_PACKAGE_INFO);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            CLog.e("Mellavik", "Database :: onUpgrade");
            db.execSQL("DROP TABLE IF EXISTS " + TBL_PACKAGE_INFO);
            onCreate(db);
        }
    }
}
