/*
 * Wraps an Android Cursor and implements Cursor itself, adding lookups by column name and lenient
 * typed getters. Each getter checks the stored SQLite type of the column and converts it. A
 * missing column (index -1) or a NULL value yields null or zero, text is parsed, and floating
 * values are rounded up with Math.ceil when an integer is wanted. Any conversion exception is
 * printed, logged with the column name, and turned into null or zero. Navigation, metadata and
 * observer calls pass straight to the wrapped cursor, and close() drops it.
 */
package custom.db;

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

public class ResultSet implements Cursor {
    private Cursor _cursor;

    public ResultSet(@NonNull Cursor c) {
        _cursor = c;
    }

    /**
     * Same as moveToNext, for loops of the form while (rs.next()). The first call moves from
     * before the first row onto row 0.
     */
    public boolean next() {
        return _cursor.moveToNext();
    }

    public Cursor getCursor() {
        return _cursor;
    }

    /**
     * getColumnIndex returns -1 for an unknown name, and every by-index getter here treats -1 as
     * an absent value rather than an error.
     */
    public byte[] getBlob(String columnName) {
        return getBlob(getColumnIndex(columnName));
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        if (columnIndex == -1) return null;

        // getType runs outside the try, so an out-of-range index other than -1 still throws to the
        // caller.
        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return null;
                case Cursor.FIELD_TYPE_INTEGER:
                    return null;
                case Cursor.FIELD_TYPE_FLOAT:
                    return null;
                case Cursor.FIELD_TYPE_STRING:
                    // Text is encoded with the platform default charset, unlike getString, which
                    // decodes blobs as UTF-8 by default. Numeric columns give null rather than
                    // bytes.
                    return _cursor.getString(columnIndex).getBytes();
                case Cursor.FIELD_TYPE_BLOB:
                    return _cursor.getBlob(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The column name is logged so a failed conversion can be traced. The exception is
            // swallowed and the method falls through to null.
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return null;
    }

    public String getString(String columnName) {
        return getString(getColumnIndex(columnName), null);
    }

    /**
     * A null decoding means UTF-8. An unknown charset name throws UnsupportedEncodingException
     * inside the try, so the result is null.
     */
    public String getString(int columnIndex, String decoding) {
        if (columnIndex == -1) return null;

        if (decoding == null) {
            decoding = "utf-8";
        }

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return null;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Numbers become their Java text form: an integer 5 gives 5, and a float 2.5
                    // gives 2.5.
                    return String.valueOf(_cursor.getLong(columnIndex));
                case Cursor.FIELD_TYPE_FLOAT:
                    return String.valueOf(_cursor.getDouble(columnIndex));
                case Cursor.FIELD_TYPE_STRING:
                    return _cursor.getString(columnIndex);
                case Cursor.FIELD_TYPE_BLOB:
                    return new String(_cursor.getBlob(columnIndex), decoding);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return null;
    }

    @Override
    public String getString(int columnIndex) {
        return getString(columnIndex, null);
    }

    public short getShort(String columnName) {
        return getShort(getColumnIndex(columnName));
    }

    @Override
    public short getShort(int columnIndex) {
        if (columnIndex == -1) return 0;

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return 0;
                case Cursor.FIELD_TYPE_INTEGER:
                    return _cursor.getShort(columnIndex);
                case Cursor.FIELD_TYPE_FLOAT:
                    // Rounds toward positive infinity, so 2.1 gives 3 and -2.7 gives -2.
                    return (short)Math.ceil(_cursor.getDouble(columnIndex));
                case Cursor.FIELD_TYPE_STRING:
                    String value = _cursor.getString(columnIndex);
                    // The check ignores case, so NULL, Null and null all give 0 without a parse
                    // error.
                    if (value != null && value.equalsIgnoreCase("null")) {
                        // 字段值为 "null" 字符串
                        return 0;
                    }
                    // Short.parseShort rejects 70000 and 12.5 with a NumberFormatException, which
                    // is logged and gives 0.
                    return Short.parseShort(value);
                case Cursor.FIELD_TYPE_BLOB:
                    // Blob columns never convert to numbers and give 0 in every numeric getter.
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return 0;
    }

    public int getInt(String columnName) {
        return getInt(getColumnIndex(columnName));
    }

    @Override
    public int getInt(int columnIndex) {
        if (columnIndex == -1) return 0;

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return 0;
                case Cursor.FIELD_TYPE_INTEGER:
                    return _cursor.getInt(columnIndex);
                case Cursor.FIELD_TYPE_FLOAT:
                    // Uses the same ceiling rule as getShort, so 7.01 gives 8. A double beyond the
                    // int range saturates in the cast instead of wrapping.
                    return (int) Math.ceil(_cursor.getDouble(columnIndex));
                case Cursor.FIELD_TYPE_STRING:
                    String value = _cursor.getString(columnIndex);
                    if (value != null && value.equalsIgnoreCase("null")) {
                        // 字段值为 "null" 字符串
                        return 0;
                    }
                    // Integer.parseInt accepts only whole numbers, so text 12.5 is not rounded the
                    // way a FLOAT column is; it is logged and returned as 0.
                    return Integer.parseInt(value);
                case Cursor.FIELD_TYPE_BLOB:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return 0;
    }

    public long getLong(String columnName) {
        return getLong(getColumnIndex(columnName));
    }

    @Override
    public long getLong(int columnIndex) {
        if (columnIndex == -1) return 0;

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return 0;
                case Cursor.FIELD_TYPE_INTEGER:
                    return _cursor.getLong(columnIndex);
                case Cursor.FIELD_TYPE_FLOAT:
                    // The double-to-long cast saturates, so very large values become
                    // Long.MAX_VALUE rather than wrapping.
                    return (long) Math.ceil(_cursor.getDouble(columnIndex));
                case Cursor.FIELD_TYPE_STRING:
                    String value = _cursor.getString(columnIndex);
                    if (value != null && value.equalsIgnoreCase("null")) {
                        // 字段值为 "null" 字符串
                        return 0;
                    }
                    return Long.parseLong(value);
                case Cursor.FIELD_TYPE_BLOB:
                    return 0L;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return 0L;
    }

    public float getFloat(String columnName) {
        return getFloat(getColumnIndex(columnName));
    }

    @Override
    public float getFloat(int columnIndex) {
        if (columnIndex == -1) return 0;

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return 0;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integers are read as long and widened to float, which can lose precision
                    // above 2^24: 16777217 reads as 16777216.
                    return _cursor.getLong(columnIndex);
                case Cursor.FIELD_TYPE_FLOAT:
                    // Float columns are returned without rounding, unlike in the integer getters.
                    return _cursor.getFloat(columnIndex);
                case Cursor.FIELD_TYPE_STRING:
                    String value = _cursor.getString(columnIndex);
                    if (value != null && value.equalsIgnoreCase("null")) {
                        // 字段值为 "null" 字符串
                        return 0;
                    }
                    return Float.parseFloat(value);
                case Cursor.FIELD_TYPE_BLOB:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return 0;
    }

    public double getDouble(String columnName) {
        return getDouble(getColumnIndex(columnName));
    }

    @Override
    public double getDouble(int columnIndex) {
        if (columnIndex == -1) return 0;

        int type = getType(columnIndex);
        try {
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    return 0.0;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Widening from long to double is exact up to 2^53.
                    return _cursor.getLong(columnIndex);
                case Cursor.FIELD_TYPE_FLOAT:
                    return _cursor.getDouble(columnIndex);
                case Cursor.FIELD_TYPE_STRING:
                    String value = _cursor.getString(columnIndex);
                    if (value != null && value.equalsIgnoreCase("null")) {
                        // 字段值为 "null" 字符串
                        return 0.0;
                    }
                    return Double.parseDouble(value);
                case Cursor.FIELD_TYPE_BLOB:
                    return 0.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "获取字段:" + _cursor.getColumnName(columnIndex) + "出错:" + e.getMessage());
        }

        return 0.0;
    }

    @Override
    public int getType(int columnIndex) {
        // Every typed getter calls this first, and its type code decides which conversion branch
        // runs.
        return _cursor.getType(columnIndex);
    }

    @Override
    public boolean isClosed() {
        // True only after this wrapper's own close(). It does not ask the wrapped cursor, so a
        // cursor closed elsewhere still reports false here.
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
        // The offset is relative to the current row, and the result is false when the move fails.
        return _cursor.move(offset);
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        // Passes straight to the wrapped cursor, so it gets none of the null or type handling of
        // the getters above.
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
        // Unlike getColumnIndex, throws IllegalArgumentException for an unknown name instead of
        // returning -1.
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
        // Reports the wrapped cursor's own NULL check. The getters above read NULL as 0 or null,
        // so this is how to tell NULL apart from a stored zero.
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

    @Override
    public void close() {
        // Repeated calls return early. After the first call the wrapper no longer holds a cursor,
        // and the delegating methods must not be called.
        if (_cursor == null) return;

        _cursor.close();
        _cursor = null;
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers are registered on the wrapped cursor, so they are notified of its changes
        // directly.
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

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Uri getNotificationUri() {
        return _cursor.getNotificationUri();
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return _cursor.getWantsAllOnMoveCalls();
    }

    @Override
    public void setExtras(Bundle extras) {
    }

    @Override
    public Bundle getExtras() {
        return _cursor.getExtras();
    }

    @Override
    public Bundle respond(Bundle extras) {
        return _cursor.respond(extras);
    }
}
