/*
 * Holds the SQL statements that DBManager runs against the app table, each built once when the
 * class loads. The ? placeholders are filled by position, so callers must pass binds in the order
 * the columns appear here.
 */
package kr.co.mellavik.restrictiontimeservice.db;

public class SQLQuery
{
    /**
     * Binds: package, name, activity.
     */
    public static final String SQL_INSERT_PACKAGE_INFO = new StringBuffer()
        .append(" INSERT INTO ").append(MellavikDBAdapter.TBL_PACKAGE_INFO)
        .append(" (").append("COLUMN_PACKAGE")
        .append(",")
        .append("COLUMN_NAME")
        .append(",")
        .append("COLUMN_ACTIVITY")
        .append(") VALUES (?,?,?)").toString();

    public static final String SQL_SELECT_PACKAGE_INFO = new StringBuffer()
        .append(" SELECT * FROM ").append(MellavikDBAdapter.TBL_PACKAGE_INFO).toString();

    public static final String SQL_DELETE_PACKAGE_INFO_ALL = new StringBuffer()
        .append(" DELETE FROM ").append(MellavikDBAdapter.TBL_PACKAGE_INFO).toString();

    /**
     * Binds: name, then package.
     */
    public static final String SQL_DELETE_PACKAGE_INFO = new StringBuffer()
        .append(" DELETE FROM ").append(MellavikDBAdapter.TBL_PACKAGE_INFO)
        .append(" WHERE ")
        .append("COLUMN_NAME").append("=? AND ")
        .append("COLUMN_PACKAGE").append("=?").toString();
}
