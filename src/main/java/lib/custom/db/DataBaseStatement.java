/*
 * Wraps an SQLiteStatement for binding values and inserting rows. Every call passes straight
 * through, except bindString, which turns a null string into a NULL binding.
 */
package lib.custom.db;

import android.database.sqlite.SQLiteStatement;

/**
 * 包装 SQLiteStatement，字符串为 null 时绑定 NULL
 */
public class DataBaseStatement {
    private SQLiteStatement _statement;

    public DataBaseStatement(SQLiteStatement statement) {
        _statement = statement;
    }

    public void bindLong(int index, long value) {
        _statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        _statement.bindNull(index);
    }

    /**
     * SQLiteStatement.bindString 不接受 null，这里改为绑定 NULL
     */
    public void bindString(int index, String value) {
        if (value == null)
            _statement.bindNull(index);
        else
            _statement.bindString(index, value);
    }

    /**
     * @return 新行的 rowid，失败时为 -1
     */
    public long executeInsert() {
        return _statement.executeInsert();
    }

    public void close() {
        // Releases the statement; it must not be used afterwards.
        _statement.close();
    }
}
