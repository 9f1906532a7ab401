/*
 * Runs each request on a thread from a shared pool. fetch opens the URL, copies the request's
 * header fields onto the connection, checks the HTTP status and gathers the response headers. It
 * then copies the body into the caller's stream or an in-memory buffer. The response, data and any
 * IOException are posted to the main queue, so handlers never run on a download thread. Each call
 * starts a separate download.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches one request on a background thread and reports to its handler on the main thread. An
 * HTTP status of 400 or more is reported as an error. With an output stream, the body is written
 * there and the stream is closed before the handler runs.
 */
public class AsynchronousDownloader {
    /**
     * A cached pool makes threads on demand and reuses idle ones; daemon threads do not keep the
     * process alive while downloads are pending.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsynchronousDownloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void initWithRequest(URLRequest request, AsynchronousDownloadCompletionHandler handler) {
        initWithRequest(request, null, handler);
    }

    public void initWithRequest(final URLRequest request, final OutputStream out, final AsynchronousDownloadCompletionHandler handler) {
        executor.execute(new Runnable() {
            public void run() {
                URLResponse response = null;
                byte[] data = null;
                Exception error = null;
                // A buffer is made only when the caller gave no stream, so data is non-null only
                // in that case.
                ByteArrayOutputStream buffer = out == null ? new ByteArrayOutputStream() : null;
                try {
                    response = fetch(request, out != null ? out : buffer);
                    if (buffer != null)
                        data = buffer.toByteArray();
                } catch (IOException e) {
                    // On failure, response and data both stay null, because both are assigned only
                    // after fetch returns.
                    error = e;
                } finally {
                    // The caller's stream is closed on success and on failure, before the handler
                    // is posted, so the handler sees a finished file.
                    if (out != null) {
                        try { out.close(); } catch (IOException e) { }
                    }
                }
                final URLResponse finalResponse = response;
                final byte[] finalData = data;
                final Exception finalError = error;
                Dispatch.mainQueue().post(new Runnable() {
                    public void run() {
                        handler.run(finalResponse, finalData, finalError);
                    }
                });
            }
        });
    }

    private URLResponse fetch(URLRequest request, OutputStream out) throws IOException {
        URLConnection connection = request.URL().openConnection();
        Dictionary fields = request.allHTTPHeaderFields();
        for (Object key : fields.allKeys())
            connection.setRequestProperty((String) key, String.valueOf(fields.objectForKey(key)));
        // Timeouts are 30 s to connect and 60 s between reads; either one ends as an IOException
        // passed to the handler.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);

        // Connections that are not HTTP, such as file:, have no status code, so they count as 200.
        int statusCode = 200;
        if (connection instanceof HttpURLConnection) {
            statusCode = ((HttpURLConnection) connection).getResponseCode();
            // For example, a 404 disconnects and throws "HTTP 404 for <url>", so the handler gets
            // an error and no response.
            if (statusCode >= 400) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + statusCode + " for " + request.URL());
            }
        }

        Dictionary headers = new Dictionary();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            // The status line has a null key in getHeaderFields and is skipped. Repeated fields
            // are joined, so the values "a" and "b" become "a, b".
            if (field.getKey() != null) {
                StringBuilder value = new StringBuilder();
                for (String part : field.getValue())
                    value.append(value.length() > 0 ? ", " : "").append(part);
                headers.setObject(value.toString(), field.getKey());
            }
        }

        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        } finally {
            in.close();
        }
        // After getInputStream, getURL gives the URL actually fetched, which differs from the
        // request's URL when redirects were followed.
        return new URLResponse(connection.getURL(), statusCode, headers);
    }
}
