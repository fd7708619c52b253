/*
 * Wraps an Apache Commons Net FTPClient for one server. connect opens a session, getListFiles
 * lists a directory, and downloadFile streams one remote file into a local file, resuming from the
 * local file's length. One client is held in _client and replaced on each connect, so listing and
 * downloading need an earlier successful connect or downloadPath. connect, downloadPath and
 * getListFiles keep caught IOExceptions in lastException, while downloadFile reports its outcome
 * through IProgress.downloadComplete. cancel sets a volatile flag that stops a running download
 * from another thread.
 */
package custom.net;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPManager
{
    private String   _user;
    private String   _pass;
    private String   _host;
    private int      _port;
    private FTPClient _client;
    /**
     * Latest IOException caught by connect, downloadPath or getListFiles. A later success never
     * clears it.
     */
    public Exception lastException;

    /**
     * The download loop reads this after each block, and it is reset when a download ends. A
     * cancel therefore affects only the current or the next download.
     */
    private volatile boolean  _cancel = false;

    public enum ExceptionType
    {

    }

    public interface IProgress
    {
        /**
         * percent is a whole number rounded up, and doneSize includes bytes resumed from the local
         * file.
         */
        void downloadProgress(long percent, long doneSize, FTPFile remoteFile);
        /**
         * err is null only on success. file is the parent directory when that directory could not
         * be created.
         */
        void downloadComplete(FTPFile remoteFile, File file, Exception err);
    }

    public FTPManager(String host, int port, String user, String password)
    {
        _user = user;
        _pass = password;
        _host = host;
        _port = port;
    }

    /**
     * Logout errors are ignored and disconnect is still attempted. _client is cleared even when it
     * was not connected, so later calls need a new connect.
     */
    public void disconnect()
    {
        if (_client != null && _client.isConnected())
        {
            try
            {
                _client.logout();
            }
            catch (IOException e)
            {
            }
            finally
            {
                try
                {
                    _client.disconnect();
                }
                catch (IOException e)
                {
                    System.out.println("FTP disconnect error");
                }
            }
        }
        _client = null;
    }

    public boolean connect()
    {
        try
        {
            ftpConnect();

            return true;
        }
        catch (IOException e)
        {
            lastException = e;
            Log.i("ftp connect", e.getMessage());

            return false;
        }
    }

    /**
     * Timeouts are in milliseconds: 15 s to connect, 2 h on the data socket so long transfers are
     * not cut off, and 5 s by default. The greeting and login replies must both be 2xx, or an
     * IOException carrying the reply code is thrown.
     */
    private void ftpConnect() throws IOException
    {
        disconnect();
        
        _client = new FTPClient();
        _client.setControlEncoding("UTF-8");

        _client.setConnectTimeout(15000);
        _client.setDataTimeout(7200000);
        _client.setDefaultTimeout(5000);

        _client.connect(_host, _port);

        int replyCode = _client.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode))
        {
            throw new IOException("ftp connect fail : " + replyCode);
        }

        _client.login(_user, _pass);

        replyCode = _client.getReplyCode();

        if (!FTPReply.isPositiveCompletion(replyCode))
        {
            _client.disconnect();

            throw new IOException("ftp login fail : " + replyCode);
        }

        // In passive mode the client opens the data connection. Binary type keeps file bytes
        // unchanged, which byte-offset resume depends on.
        _client.enterLocalPassiveMode();
        _client.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    /**
     * Opens a fresh session with only connect and login. An IOException is stored in lastException
     * and printed, not thrown.
     */
    public void downloadPath(String userPath)
    {
        disconnect();

        _client = new FTPClient();

        try
        {
            _client.connect(_host, _port);
            _client.login(_user, _pass);
        }
        catch (IOException e)
        {
            lastException = e;
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array when listing throws. _client is used without a null check, so a
     * session must exist.
     */
    public FTPFile[] getListFiles(String path)
    {
        FTPFile[] files = new FTPFile[0];
        try
        {
            files = _client.listFiles(path);
        }
        catch (IOException e)
        {
            lastException = e;
            e.printStackTrace();
        }
        return files;
    }

    public void cancel()
    {
        _cancel = true;
    }

    /**
     * Returns true only when the whole stream was read with no error or cancel. Every path calls
     * progress.downloadComplete once, with a null error only on success. remoteFile must be a
     * regular file of positive size, and its name is joined to remotePath with '/'.
     */
    public boolean downloadFile(@NonNull  String remotePath,
                                @NonNull  FTPFile remoteFile,
                                @NonNull  File localFile,
                                @NonNull  IProgress progress)
    {
        // remotePath: 远程目录
        // remoteFile: 远程文件
        // localFile: 写入到哪儿文件

        if (!remoteFile.isFile())
        {
            progress.downloadComplete(remoteFile,
                    null,
                    new Exception("目标路径不是文件"));
            return false;
        }

        File file;


        // 当前下载的总大小：
        long cursize = 0;
        // 全部需要下载的大小：
        long allsize = remoteFile.getSize();

        if (allsize <= 0)
        {
            progress.downloadComplete(remoteFile,
                    null,
                    new Exception("目标文件大小为 0"));
            return false;
        }

        // Missing parent directories are created first.
        if (!localFile.getParentFile().exists())
        {
            if (!localFile.getParentFile().mkdirs())
            {
                progress.downloadComplete(remoteFile,
                        localFile.getParentFile(),
                        new Exception("无法创建目录" + localFile.getParentFile().getAbsolutePath()));
                return false;
            }
        }

        // 本地存在文件，进行断点下载
        if (localFile.exists())
        {
            // 本地已下载好的文件大小
            long localSize = localFile.length();

            // A local file bigger than the remote one cannot be a partial copy, so it is deleted
            // and the download restarts at offset 0. Otherwise the local file's length becomes the
            // resume point.
            if (localSize > allsize)
            {
                file = new File(localFile.getAbsolutePath());

                if (!file.delete())
                {
                    progress.downloadComplete(remoteFile,
                            file,
                            new Exception("无法删除文件" + localFile.getAbsolutePath()));
                    return false;
                }
            }
            else
            {
                file = localFile;
                cursize = localSize;
            }
        }
        else
        {
            file = localFile;
        }

        FileOutputStream out = null;

        try
        {
            // Append mode puts resumed bytes after those already on disk.
            out = new FileOutputStream(file, true);
        }
        catch (FileNotFoundException e1)
        {
            progress.downloadComplete(remoteFile,
                    localFile,
                    e1);
            return false;
        }

        InputStream input = null;
        Exception err = null;
        try
        {
            // The restart offset makes the server send from cursize onward, so it must be set
            // before retrieveFileStream.
            _client.setRestartOffset(cursize);

            input = _client.retrieveFileStream(remotePath + "/" + remoteFile.getName());
        }
        catch (IOException e)
        {
            try
            {
                out.close();
            }
            catch (IOException e2)
            {
            }
            progress.downloadComplete(remoteFile,
                    localFile,
                    e);
            return false;
        }

        byte[] b = new byte[4096];
        int length;

        double p = 0;
        double size = allsize;
        // One percent of the total, in bytes. With allsize 10000, size1 is 100, and a 4096-byte
        // read gives 40.96, rounded up to 41. The callback fires only when that whole number
        // changes.
        double size1 = size / 100;
        long lp = 0;

        // true only when the whole stream was read without cancel or error
        boolean ok = false;

        try
        {
            while (input != null && (length = input.read(b)) != -1)
            {
                out.write(b, 0, length);
                cursize = cursize + length;

                p = (double) cursize / size1;
                p = Math.ceil(p);

                if ((long) p != lp)
                {
                    lp = (long) p;
                    progress.downloadProgress(lp, cursize, remoteFile);

                    System.out.println(cursize + "/" + allsize);
                }

                if (_cancel)
                {
                    break;
                }
            }

            // A null stream from retrieveFileStream counts as failure, and so does a cancel.
            ok = !_cancel && input != null;
        }
        catch (IOException e)
        {
            // 保留下载错误，由 finally 反馈一次
            err = e;
        }
        finally
        {
            System.out.println(cursize + "/" + allsize + " over1");

            try
            {
                out.flush();
                out.close();
                if (input != null)
                {
                    input.close();
                }

                // completePendingCommand reads the server's transfer-finished reply after
                // retrieveFileStream. A read IOException takes precedence, then a failed
                // completion, then the cancel message, which also covers a null stream.
                if (!_client.completePendingCommand() && err == null)
                {
                    err = new Exception("无法关闭下载流");
                }
                else if (!ok && err == null)
                {
                    err = new Exception("用户取消下载");
                }
            }
            catch (IOException e)
            {
                err = e;
            }
            finally
            {
                progress.downloadComplete(remoteFile, localFile, ok ? null : err);
                _cancel = false;
            }
        }

        return ok;
    }
}
