/*
 * Writes a file like FileOutputStream while reporting the running byte count against an expected
 * total to an optional listener after each array write. When appending, the count starts from the
 * existing file length, so progress covers bytes already on disk.
 */
package custom.io;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressFileOutputStream extends FileOutputStream
{
    private ProgressListener mListener;
    private long            _localSize = 0;
    private long            _totalSize = 0;

    public interface ProgressListener
    {
        /**
         * Receives the cumulative byte count and the total given at construction. It is called
         * synchronously, after each array write has returned.
         */
        void completeProgress(long localSize, long total);
    }

    public ProgressFileOutputStream(File file, boolean append, long totalSize, ProgressListener listener)
            throws FileNotFoundException
    {
        super(file, append);

        if (append)
        {
            _localSize = file.length();
        }

        _totalSize = totalSize;
        mListener = listener;
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        super.write(buffer, byteOffset, byteCount);

        _localSize += byteCount;

        if (mListener != null)
        {
            mListener.completeProgress(_localSize, _totalSize);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException
    {
        super.write(buffer);
        _localSize += buffer.length;

        if (mListener != null)
        {
            mListener.completeProgress(_localSize, _totalSize);
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        // Logs the final byte count at error level when the stream is garbage-collected.
        Log.e(getClass().getName(), "finalize:" + _localSize);
    }
}
