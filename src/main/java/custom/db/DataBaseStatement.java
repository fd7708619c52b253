/*
 * A thin wrapper around an Android SQLiteStatement that forwards execution and binding calls.
 * bindString and bindBlob turn a null value into bindNull, because SQLiteStatement rejects a null
 * string or blob with an IllegalArgumentException.
 */
package custom.db;

import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.io.Closeable;

public class DataBaseStatement implements Closeable {
    private SQLiteStatement _stmt;

    public DataBaseStatement(@NonNull SQLiteStatement stmt) {
        _stmt = stmt;
    }

    public void execute() {
        _stmt.execute();
    }

    public long executeInsert() {
        return _stmt.executeInsert();
    }

    public int executeUpdateDelete() {
        return _stmt.executeUpdateDelete();
    }

    /**
     * The hash and the text both come from the wrapped statement, so two wrappers around the same
     * statement hash alike.
     */
    @Override
    public int hashCode() {
        return _stmt.hashCode();
    }

    public void bindLong(int index, long value) {
        _stmt.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        _stmt.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindString(index, value);
        }
    }

    public void bindBlob(int index, byte[] value) {
        if (value == null) {
            _stmt.bindNull(index);
        } else {
            _stmt.bindBlob(index, value);
        }
    }

    public void bindAllArgsAsStrings(String[] bindArgs) {
        _stmt.bindAllArgsAsStrings(bindArgs);
    }

    public void bindNull(int index) {
        _stmt.bindNull(index);
    }

    public void clearBindings() {
        _stmt.clearBindings();
    }

    public SQLiteStatement getSQLiteStatement() {
        return _stmt;
    }

    public boolean isClose() {
        return _stmt == null;
    }

    @Override
    public void close() {
        // A second close returns early. The first close sets the handle to null, which is also
        // what isClose reports, and the wrapper must not be used after that.
        if (_stmt == null) return;

        _stmt.close();
        _stmt = null;
    }

    @Override
    public String toString() {
        return _stmt.toString();
    }
}
