/*
 * Wraps an Android Cursor so rows can be walked JDBC-style with next() and read by column name or
 * index with lenient type conversion. Each typed getter first asks the wrapped cursor for the
 * column's storage type, then picks a conversion for that type. A missing column, an unhandled
 * type such as a SQL NULL, or an exception while reading yields null for strings and blobs and 0
 * for numbers. In those failure cases the error is printed and logged rather than thrown. The
 * remaining Cursor methods pass straight through to the wrapped cursor, which close() closes and
 * then drops.
 */
package lib.custom.db;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Closing through this class also clears the reference that isClosed() checks, so lifecycle state
 * is tracked here rather than read from the wrapped cursor.
 */
public class ResultSet implements Cursor {
    /**
     * Takes the cursor as is without moving it, so the position stays wherever the caller left it,
     * which for a fresh query result is before the first row.
     */
    public ResultSet(@NonNull Cursor cursor) {
        _cursor = cursor;
    }
    
    /**
     * Advances one row and returns false once past the last row; since a fresh cursor sits before
     * the first row, the first call lands on row 0, which allows a loop of the form while
     * (rs.next()).
     */
    public boolean next() {
        return _cursor.moveToNext();
    }
    
    /**
     * Exposes the wrapped cursor itself, which is null after close() has run.
     */
    public Cursor getCursor() {
        return _cursor;
    }
    
    /**
     * Name-based overloads resolve the column with getColumnIndex, which returns -1 for an unknown
     * name; the index overloads treat -1 as a missing column and return their default instead of
     * failing.
     */
    public byte[] getBlob(String columnName) {
        return getBlob(this.getColumnIndex(columnName));
    }
    
    /**
     * Returns the stored bytes for BLOB columns and the text's bytes in the platform default
     * charset for TEXT columns; integer, float and NULL columns match no case and yield null.
     */
    public byte[] getBlob(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_STRING:
                    try {
                        return _cursor.getString(columnIndex).getBytes();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_BLOB:
                    try {
                        return _cursor.getBlob(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return null;
    }
    
    /**
     * Passes no charset, so blob columns are always decoded as UTF-8 here.
     */
    public String getString(String columnName) {
        return getString(this.getColumnIndex(columnName), null);
    }
    
    /**
     * Renders any stored type as text: integers via getLong, so 42 becomes "42", floats via
     * getDouble, so 1.5 becomes "1.5", and blobs decoded with charsetName, falling back to utf-8
     * when it is null.
     */
    public String getString(int columnIndex, String charsetName) {
        if (columnIndex != -1) {
            if (charsetName == null)
                charsetName = "utf-8" ;
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return String.valueOf(_cursor.getLong(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        return String.valueOf(_cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        return _cursor.getString(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_BLOB:
                    try {
                        // An unknown charset name throws UnsupportedEncodingException inside this
                        // try, so it ends in null like any other read failure.
                        return new String(_cursor.getBlob(columnIndex), charsetName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return null;
    }
    
    /**
     * Satisfies the Cursor interface with the same lenient conversion, so code that only sees a
     * Cursor still gets numeric columns back as text.
     */
    @Override
    public String getString(int columnIndex) {
        return getString(columnIndex, null);
    }
    
    public short getShort(String columnName) {
        return getShort(this.getColumnIndex(columnName));
    }
    
    /**
     * Integer columns go through the cursor's own getShort; float columns are rounded up with
     * Math.ceil, so 2.1 gives 3 and -2.7 gives -2; text columns are parsed, with the literal
     * "null" in any letter case giving 0. Text that does not parse as a short, such as "abc" or
     * "40000", throws NumberFormatException, which is logged and turns into 0.
     */
    public short getShort(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return _cursor.getShort(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        // The cast narrows the double through int to short, so an out-of-range
                        // value wraps instead of clamping: 70000.0 becomes 70000 and then 4464.
                        return (short) Math.ceil(_cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        String value = _cursor.getString(columnIndex);
                        // A null string skips this check and reaches the parser, whose
                        // NumberFormatException lands in the catch and yields 0.
                        if (value != null && value.equalsIgnoreCase("null"))
                            return 0;
                        else
                            return Short.parseShort(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return 0;
    }
    
    public int getInt(String columnName) {
        return getInt(this.getColumnIndex(columnName));
    }
    
    /**
     * Follows the same rules as getShort at int width: a float column holding 3.0 stays 3 while
     * 3.01 becomes 4, and a text column holding "12.5" fails Integer.parseInt and gives 0 even
     * though a float column with 12.5 gives 13.
     */
    public int getInt(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return _cursor.getInt(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        // Casting a double to int saturates, so a ceiling beyond the int range
                        // becomes Integer.MAX_VALUE or Integer.MIN_VALUE rather than wrapping like
                        // the short cast.
                        return (int) Math.ceil(_cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        String value = _cursor.getString(columnIndex);
                        if (value != null && value.equalsIgnoreCase("null"))
                            return 0;
                        else
                            return Integer.parseInt(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return 0;
    }
    
    public long getLong(String columnName) {
        return getLong(this.getColumnIndex(columnName));
    }
    
    /**
     * Reads integer columns at full 64-bit width, so it is the getter that keeps values above
     * Integer.MAX_VALUE intact; float and text columns follow the same ceiling and parsing rules
     * as getInt.
     */
    public long getLong(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return _cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        return (long) Math.ceil(_cursor.getDouble(columnIndex));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        String value = _cursor.getString(columnIndex);
                        if (value != null && value.equalsIgnoreCase("null"))
                            return 0;
                        else
                            return Long.parseLong(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return 0;
    }
    
    public float getFloat(String columnName) {
        return getFloat(this.getColumnIndex(columnName));
    }
    
    /**
     * Integer columns are read as long and widened to float, which keeps the magnitude but can
     * drop low digits above 2^24, so 16777217 reads back as 16777216. Text is parsed with
     * Float.parseFloat, so "1e3" gives 1000.0, and the literal "null" gives 0.
     */
    public float getFloat(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return _cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        return _cursor.getFloat(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        String value = _cursor.getString(columnIndex);
                        if (value != null && value.equalsIgnoreCase("null"))
                            return 0;
                        else
                            return Float.parseFloat(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return 0;
    }
    
    public double getDouble(String columnName) {
        return getDouble(this.getColumnIndex(columnName));
    }
    
    /**
     * Works like getFloat at double precision, so integer columns lose exactness only above 2^53,
     * and float columns are returned without the rounding the integer getters apply.
     */
    public double getDouble(int columnIndex) {
        if (columnIndex != -1) {
            int type = getType(columnIndex);
            switch (type) {
                case FIELD_TYPE_INTEGER:
                    try {
                        return _cursor.getLong(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_FLOAT:
                    try {
                        return _cursor.getDouble(columnIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
                case FIELD_TYPE_STRING:
                    try {
                        String value = _cursor.getString(columnIndex);
                        if (value != null && value.equalsIgnoreCase("null"))
                            return 0;
                        else
                            return Double.parseDouble(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + ex.getMessage());
                    }
                    break;
            }
        }
        return 0;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public int getType(int columnIndex) {
        return _cursor.getType(columnIndex);
    }
    
    @Override
    public boolean isClosed() {
        return _cursor == null;
    }
    
    @Override
    public int getCount() {
        return _cursor.getCount();
    }
    
    @Override
    public int getPosition() {
        return _cursor.getPosition();
    }
    
    @Override
    public boolean move(int offset) {
        return _cursor.move(offset);
    }
    
    /**
     * Unlike the lenient getters, this and the other plain pass-throughs apply no type conversion
     * and no -1 handling, and behave exactly as the wrapped cursor does.
     */
    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        _cursor.copyStringToBuffer(columnIndex, buffer);
    }
    
    @Override
    public boolean moveToPosition(int position) {
        return _cursor.moveToPosition(position);
    }
    
    @Override
    public boolean moveToFirst() {
        return _cursor.moveToFirst();
    }
    
    @Override
    public boolean moveToLast() {
        return _cursor.moveToLast();
    }
    
    @Override
    public boolean moveToNext() {
        return _cursor.moveToNext();
    }
    
    @Override
    public boolean moveToPrevious() {
        return _cursor.moveToPrevious();
    }
    
    @Override
    public boolean isFirst() {
        return _cursor.isFirst();
    }
    
    @Override
    public boolean isLast() {
        return _cursor.isLast();
    }
    
    @Override
    public boolean isBeforeFirst() {
        return _cursor.isBeforeFirst();
    }
    
    @Override
    public boolean isAfterLast() {
        return _cursor.isAfterLast();
    }
    
    @Override
    public int getColumnIndex(String columnName) {
        return _cursor.getColumnIndex(columnName);
    }
    
    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return _cursor.getColumnIndexOrThrow(columnName);
    }
    
    @Override
    public String getColumnName(int columnIndex) {
        return _cursor.getColumnName(columnIndex);
    }
    
    @Override
    public String[] getColumnNames() {
        return _cursor.getColumnNames();
    }
    
    @Override
    public int getColumnCount() {
        return _cursor.getColumnCount();
    }
    
    @Override
    public boolean isNull(int columnIndex) {
        return _cursor.isNull(columnIndex);
    }
    
    @Override
    public void deactivate() {
        _cursor.deactivate();
    }
    
    @Override
    public boolean requery() {
        return _cursor.requery();
    }
    
    /**
     * The null check makes a second call a no-op, and clearing the field afterwards is what makes
     * isClosed() return true.
     */
    @Override
    public void close() {
        if (_cursor != null) {
            _cursor.close();
            _cursor = null;
        }
    }
    
    @Override
    public void registerContentObserver(ContentObserver observer) {
        _cursor.registerContentObserver(observer);
    }
    
    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        _cursor.unregisterContentObserver(observer);
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _cursor.registerDataSetObserver(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _cursor.unregisterDataSetObserver(observer);
    }
    
    @Override
    public void setNotificationUri(ContentResolver cr, Uri uri) {
        _cursor.setNotificationUri(cr, uri);
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri getNotificationUri() {
        return _cursor.getNotificationUri();
    }
    
    @Override
    public boolean getWantsAllOnMoveCalls() {
        return _cursor.getWantsAllOnMoveCalls();
    }
    
    @Override
    public Bundle getExtras() {
        return _cursor.getExtras();
    }
    
    @Override
    public void setExtras(Bundle extras) {
        _cursor.setExtras(extras);
    }
    
    @Override
    public Bundle respond(Bundle extras) {
        return _cursor.respond(extras);
    }
    
    /**
     * The wrapped cursor, declared non-null at construction and set to null by close().
     */
    private Cursor _cursor;
}
