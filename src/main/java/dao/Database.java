/*
 * Holds, as public string constants, a database file name, one table name and the names of that
 * table's six columns.
 */
package dao;

public class Database {
    public static final String DATABASE_NAME = "sainitech.db";
    public static final String TABLE_NAME = "word";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SYNONYM = "synonym";
    public static final String COLUMN_HINDI = "hindi";
    public static final String COLUMN_ENGLISH = "english";
    public static final String COLUMN_SENTENSE = "sentense";
    public static final String COLUMN_FAVORITE = "favorite";
}
