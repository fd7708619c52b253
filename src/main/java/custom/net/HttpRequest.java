/*
 * Runs HTTP work for a subclass that receives each result through complete(Response), which is
 * called from a finally block on the thread that did the work. downloadFile saves a URL to a file
 * and resumes from a partial .download copy. sendRequest sends a GET, or a form POST when postData
 * is given, and reads the body as text. The Async variants run the same calls on a new thread. One
 * volatile cancel flag serves both methods: cancel() sets it, the read loop stops, and the finally
 * block records it and clears it.
 */
package custom.net;

import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public abstract class HttpRequest {
    /**
     * Set by cancel() on another thread and read by the worker, so it is volatile; one flag is
     * shared by both request methods.
     */
    private volatile boolean _cancel = false;

    public abstract void complete(Response response);

    public interface IProgress {
        void downloadProgress(int progress, long current, long max);
    }

    public void downloadFileAsync(@NonNull final String url, @NonNull final File localFile, @NonNull final IProgress listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, localFile, listener);
            }
        }).start();
    }

    public void downloadFile(@NonNull final String url, @NonNull final File localFile, @NonNull IProgress progress) {
        Response response = new Response(0);
        long dstart = 0;
        // A cancelled or interrupted download leaves this file in place, and the next call resumes
        // from its length.
        File tmpFile = new File(localFile.getAbsolutePath() + ".download"); //临时下载文件
        if (!tmpFile.exists()) {
            File path = tmpFile.getParentFile();
            if (!path.exists()) path.mkdirs();
            try {
                tmpFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            dstart = tmpFile.length();
        }

        HttpClient client = new DefaultHttpClient();
        // The value is in milliseconds, so 30 minutes.
        client.getParams().setParameter("http.socket.timeout", 1800000); //设置超时时间

        HttpGet get = new HttpGet(url);
        if (dstart > 0) {
            get.addHeader(new BasicHeader("Range", "bytes=" + dstart + "-"));//断点续传
            get.addHeader(new BasicHeader("Content-Type", "application/octet-stream"));
        }

        try {
            HttpResponse httpResponse = client.execute(get);
            response.state = httpResponse.getStatusLine().getStatusCode();
            if (response.state == 200 || response.state == 206) {
                HttpEntity entity = httpResponse.getEntity();
                // A 206 entity length counts only the remaining bytes, so the saved bytes are
                // added: 500 saved plus 1500 sent gives max 2000.
                long max = entity.getContentLength();
                if (response.state == 206) max += dstart;
                // A 200 reply carries the whole file, so the partial copy is dropped and writing
                // restarts at zero; the same happens when the total is below what is already
                // saved.
                if (dstart > max || response.state != 206) {
                    tmpFile.delete();
                    dstart = 0;
                }

                if (progress != null) progress.downloadProgress(0, 0, max);
                // s is one percent of max: with max 2000, s is 20, and 1000 bytes done reports
                // ceil(1000 / 20) = 50.
                double s = max / 100.0;
                InputStream inputStream = entity.getContent();
                FileOutputStream fos = null;
                if (inputStream != null) {
                    fos = new FileOutputStream(tmpFile, (dstart > 0));
                    byte[] buffer = new byte[1024];
                    int len;
                    // Cancel is checked only between reads, so the download stops after the
                    // current 1 KB chunk.
                    while ((len = inputStream.read(buffer)) != -1 && !_cancel) {
                        fos.write(buffer, 0, len);
                        dstart += len;
                        if (progress != null) {
                            double p = Math.ceil(dstart / s);
                            progress.downloadProgress((int) p, dstart, max);
                        }
                    }
                }
                fos.flush();
                fos.close();
                // A cancelled run skips the rename and keeps the .download file; a finished run
                // reports state 200 even after a 206 reply.
                if (!_cancel) { //完成下载
                    if (!tmpFile.renameTo(localFile)) throw new IOException("无法重命名文件" + tmpFile.getAbsolutePath());
                    response.state = 200;
                    response.content = localFile.getAbsolutePath();
                }
            }
        } catch (IOException ex) {
            // Network and file errors, including a failed rename, give state -1 with the exception
            // message as content.
            response.state = -1;
            response.content = ex.getMessage();
        } finally {
            client.getConnectionManager().shutdown();
            response.cancel = _cancel;
            // Cancellation overrides any other state with -2; clearing the flag lets the same
            // instance run again.
            if(_cancel) response.state = -2;
            _cancel = false;
            complete(response);
        }
    }

    public void sendAsyncRequest(final String url,final Map<String, String> postData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, postData);
            }
        }).start();
    }

    public void sendRequest(String url, Map<String, String> postData) {
        Response response = new Response(0);
        HttpURLConnection conn = null;
        InputStreamReader reader = null;
        try {

            URL get = new URL(url); // 根据URL生成URLConnection类的实例
            conn = (HttpURLConnection) get.openConnection();
            // Non-null postData makes a urlencoded POST; null leaves the connection's default GET.
            if (postData != null) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Charset", "UTF-8");
                //发送post请求参数
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                boolean first = true;
                for (Map.Entry<String, String> entry : postData.entrySet()) {
                    if (!first) outStream.writeBytes("&");
                    first = false;
                    // Only values are URL-encoded as UTF-8, and keys are written as given: for key
                    // q and value "x y" the body is q=x+y.
                    outStream.writeBytes(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                outStream.flush();
                outStream.close();
            }
            response.state = conn.getResponseCode();
            response.timestamp = conn.getHeaderFieldDate("Date", 0);
            // Other codes keep empty content, but the finally block still passes them to complete.
            if (response.state != 200) return;

            reader = new InputStreamReader(conn.getInputStream());
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder();
            String strRead;
            while ((strRead = br.readLine()) != null && !_cancel) sb.append(strRead);
            response.content = sb.toString();

        } catch (Exception ex) {
            // state keeps whatever was set before the failure, which is 0 if no response code was
            // read; error() is an overridable hook.
            response.content = ex.getLocalizedMessage();
            error(ex);
        } finally {
            if (conn != null) conn.disconnect();
            if (reader != null) try {
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            response.cancel = _cancel;
            _cancel = false;
            complete(response);
        }
    }

    public void cancel() {
        _cancel = true;
    }

    /**
     * Result handed to complete: state is an HTTP code, 0, -1 or -2, and content is the body, a
     * saved file path or an error message, empty by default.
     */
    public static class Response {
        public boolean cancel = false;
        public int state;
        public String content;
        public long timestamp = 0;

        public Response(int state) {
            this.state = state;
            this.content = "";
        }

        @Override
        public String toString() {
            return content;
        }
    }

    public void error(Exception ex) {
        ex.printStackTrace();
    }
}
