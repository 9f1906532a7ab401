/*
 * Downloads a zip archive with an uncached HTTP GET and unpacks it into a given directory while
 * Volley parses the response. parseNetworkResponse runs the extraction and yields an EmptyResponse
 * only if every entry was handled; any IOException becomes a ParseError for the error listener
 * instead. The two deliver methods then pass the result to the listener, and the destination
 * directory, fixed at construction, is the only state.
 */
package uk.co.tellelio.kindlefire.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.tellelio.kindlefire.identity.nitro.model.EmptyResponse;

public class ZipFileRequest extends Request<EmptyResponse> {

    private final Response.Listener<EmptyResponse> responseListener;
    private final File destinationDir;

    public ZipFileRequest(String url, Response.Listener<EmptyResponse> listener, Response.ErrorListener errorListener,
                          File destinationDir) {
        super(Method.GET, url, errorListener);
        responseListener = listener;
        // Caching is off, so each request fetches the archive again instead of reusing a stored
        // copy.
        setShouldCache(false);
        this.destinationDir = destinationDir;
    }

    /**
     * Errors while reading or writing entries are printed, stop extraction at that entry and
     * reach the caller as an IOException.
     */
    private void unzipResponse(final NetworkResponse response) throws IOException {
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(response.data));

        try {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                final String entryName = entry.getName();
                // Entry names come straight from the archive and are checked below before any
                // write. With destination /data/files, the name ../x.txt resolves to /data/x.txt
                // and is skipped; the appended separator also skips a name that resolves to the
                // destination itself.
                File target = new File(destinationDir, entryName);
                // Skip entries that would resolve outside the destination directory
                if (!target.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // mkdirs creates every missing path level, and a file entry's folder is created
                // before it is written, so directory entries need not come first in the archive.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                // The entry is read fully into memory before its file is opened, so a read failure
                // never leaves a partly written file for that entry, at the cost of holding the
                // whole entry in memory.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = zis.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
                byte[] bytes = bos.toByteArray();

                // The parent cannot be null because the path check placed target inside the
                // destination; a failed mkdirs is not checked and surfaces as an exception from
                // FileOutputStream.
                target.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Unchecked exceptions are wrapped so that parseNetworkResponse, which catches only
            // IOException, still turns them into an error response.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            zis.close();
        }
    }


    @Override
    protected void deliverFinalResponse(EmptyResponse response, boolean isStale) {
        responseListener.onFinalResponse(response, isStale);
    }

    @Override
    protected void deliverIntermediateResponse(EmptyResponse response) {
        responseListener.onIntermediateResponse(response);
    }

    @Override
    protected Response<EmptyResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            unzipResponse(response);
            return Response.success(new EmptyResponse(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }
}
