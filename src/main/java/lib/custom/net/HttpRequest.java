/*
 * Sends HTTP requests on the calling thread or on a new thread and reports each result once
 * through the abstract complete method as a Response. sendRequest reads a text body. downloadFile
 * writes to a ".download" file, resumes from that file's length with a Range header, and renames
 * it when done. Both share one cancel flag that their read loops check and that is reset after
 * each request, so cancel stops whichever request is running. Exceptions go to the overridable
 * error hook.
 */
package lib.custom.net;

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

public abstract class HttpRequest {
    /**
     * volatile, so a cancel from another thread is seen by the read loop running on the request
     * thread.
     */
    private volatile boolean _cancel = false;

    /**
     * The download has no post data, so it is sent as GET.
     */
    public void downloadFileAsync(@NonNull final String url, @NonNull final File localFile, @NonNull final IProgress listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, null, localFile, listener);
            }
        }).start();
    }

    public void downloadFile(@NonNull String url, Map<String, String> post, @NonNull File file, @NonNull IProgress listener) {
        final Response resultResponse = new Response(0);

        // An existing partial file sets the resume offset: 4096 bytes already on disk send
        // "bytes=4096-".
        File localFile = new File(file.getAbsolutePath() + ".download");
        long localSize = 0L;
        if (!localFile.exists()) {
            File parentFolder = localFile.getParentFile();
            if (!parentFolder.exists())
                parentFolder.mkdirs();
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            localSize = localFile.length();
        }

        HttpURLConnection connection = null;
        InputStream httpIn = null;
        FileOutputStream outPut = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 1,800,000 ms is a 30-minute read timeout.
            connection.setReadTimeout(1800000);

            String postBody = null;
            if (post != null) {
                connection.setDoInput(true);
                connection.setDoOutput(true);

                StringBuilder buffer = new StringBuilder();
                for (Map.Entry<String, String> entry : post.entrySet()) {
                    if (buffer.length() > 0)
                        buffer.append("&");
                    // Keys are appended as given; only values are URL-encoded as UTF-8.
                    buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                postBody = buffer.toString();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Length", "" + postBody.length());

            } else {
                connection.setRequestMethod("GET");
            }

            // request file
            connection.setRequestProperty("Content-Type",
                    post != null ? "application/x-www-form-urlencoded" : "application/octet-stream");
            if (localSize > 0L)
                connection.setRequestProperty("Range", "bytes=" + localSize + "-");

            // the body goes out only after all request properties are set
            if (postBody != null) {
                DataOutputStream dop = new DataOutputStream(connection.getOutputStream());
                dop.writeBytes(postBody);
                dop.flush();
                dop.close();
            }

            // getResponseCode is the point where the request is sent and the status is read.
            resultResponse.state = connection.getResponseCode();
            // 0 when the response has no Date header.
            resultResponse.timestamp = connection.getHeaderFieldDate("Date", 0L);

            if (resultResponse.state == HttpURLConnection.HTTP_OK || resultResponse.state == HttpURLConnection.HTTP_PARTIAL) {
                // Get file size
                long fileSize = connection.getContentLength() + (resultResponse.state == HttpURLConnection.HTTP_PARTIAL ? localSize : 0L);

                // A 200 means the server sent the whole file, so any partial data is discarded and
                // writing starts over. Example: 5000 bytes local and a 206 with length 3000 gives
                // fileSize 8000, and the data is kept.
                if (localSize > fileSize || resultResponse.state == HttpURLConnection.HTTP_OK) {
                    localSize = 0L;
                    localFile.delete();
                }

                if (listener != null)
                    listener.downloadProgress(0, 0L, fileSize);

                // With fileSize 8000 each percent is 80 bytes, so 4040 bytes written report
                // ceil(50.5) = 51.
                double bytesPerPercent = fileSize / 100.0;
                httpIn = connection.getInputStream();
                if (httpIn != null) {
                    // Appends when resuming and overwrites otherwise.
                    outPut = new FileOutputStream(localFile, localSize > 0L);
                    byte[] buf = new byte[1024];

                    int ch;
                    // Cancel is checked once per 1024-byte chunk. A cancelled download leaves the
                    // ".download" file in place for the next resume.
                    while ((ch = httpIn.read(buf)) != -1 && !_cancel) {
                        outPut.write(buf, 0, ch);

                        localSize += ch;
                        double i = Math.ceil(localSize / bytesPerPercent);
                        if (listener != null)
                            listener.downloadProgress((int) i, localSize, fileSize);
                    }
                }
                outPut.flush();
                outPut.close();

                // The rename happens only for a download that was not cancelled, and content then
                // holds the final path.
                if (!_cancel) {
                    localFile.renameTo(file);
                    resultResponse.state = HttpURLConnection.HTTP_OK;
                    resultResponse.content = file.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            // Any exception gives state -1, with the message as content.
            resultResponse.state = -1;
            resultResponse.content = e.getMessage();
            error(e);
        } finally {
            if (connection != null)
                connection.disconnect();
            if (httpIn != null) {
                try {
                    httpIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outPut != null) {
                try {
                    outPut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cancel overrides the state with -2. Clearing the flag lets the next request start
            // uncancelled. complete runs from finally, so it is reached after success, failure or
            // cancel.
            resultResponse.cancel = _cancel;
            if (_cancel)
                resultResponse.state = -2;

            _cancel = false;
            complete(resultResponse);
        }

    }

    public void sendAsyncRequest(final String url, final Map<String, String> postdata) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(url, postdata);
            }
        });
        t.start();
    }

    /**
     * Uses POST when post data is given and the connection's default GET otherwise.
     */
    public void sendRequest(String url, Map<String, String> post) {
        final Response resultResponse = new Response(0);
        HttpURLConnection connection = null;
        InputStreamReader in = null;

        try {
            URL uriAPI = new URL(url);
            connection = (HttpURLConnection) uriAPI.openConnection();
            if (post != null) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Charset", "UTF-8");

                StringBuilder buffer = new StringBuilder();
                for (Map.Entry<String, String> entry : post.entrySet()) {
                    if (buffer.length() > 0)
                        buffer.append("&");
                    buffer.append(entry.getKey());
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                connection.setRequestProperty("Content-Length", "" + buffer.length());
                // Prints the URL and form body to standard output.
                System.out.println(url + "?" + new String(buffer));

                DataOutputStream dop = new DataOutputStream(connection.getOutputStream());
                dop.writeBytes(new String(buffer));
                dop.flush();
                dop.close();
            }

            // The server's Date header is moved forward by the time spent waiting: a Date of
            // 1,000,000 ms and 250 ms elapsed gives 1,000,250.
            long requestTimestamp = System.currentTimeMillis();
            resultResponse.state = connection.getResponseCode();
            resultResponse.timestamp = connection.getHeaderFieldDate("Date", 0L);
            if (resultResponse.timestamp != 0L)
                resultResponse.timestamp += System.currentTimeMillis() - requestTimestamp;

            // The body is read only for a 200. Lines are joined without separators, so line breaks
            // are dropped.
            if (resultResponse.state == HttpURLConnection.HTTP_OK) {
                in = new InputStreamReader(connection.getInputStream());
                BufferedReader r = new BufferedReader(in);
                StringBuilder strBuilder = new StringBuilder();
                String resultLine;
                // A cancel stops reading and keeps whatever was read so far as content.
                while ((resultLine = r.readLine()) != null && !_cancel) {
                    strBuilder.append(resultLine);
                }
                resultResponse.content = strBuilder.toString();
            }
        } catch (Exception e) {
            // Unlike downloadFile, state is not changed here. It stays 0 if the failure came
            // before a response code, and otherwise keeps the server's code.
            resultResponse.content = e.getLocalizedMessage();
            error(e);
        } finally {
            if (connection != null)
                connection.disconnect();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // No -2 state here; callers see a cancel only through the cancel field.
            resultResponse.cancel = _cancel;
            _cancel = false;
            complete(resultResponse);
        }
    }

    public void cancel() {
        _cancel = true;
    }

    /**
     * Hook called with every caught request exception; by default it only prints the stack trace.
     */
    public void error(Exception e) {
        e.printStackTrace();
    }

    public abstract void complete(Response response);

    /**
     * The request result. state is the HTTP status, or -1 for an exception and -2 for a cancel in
     * downloadFile. content is the body, the file path or an error message, and "" by default.
     */
    public static class Response {
        public int state;
        public boolean cancel = false;
        public long timestamp = 0L;
        public String content;

        public Response(int s) {
            state = s;
            content = "";
        }

        @Override
        public String toString() {
            return content;
        }
    }

    /**
     * percent is 0 to 100 when the total size is known. totalSize includes bytes that were already
     * on disk before resuming.
     */
    public interface IProgress {
        void downloadProgress(int percent, long currentSize, long totalSize);
    }
}
