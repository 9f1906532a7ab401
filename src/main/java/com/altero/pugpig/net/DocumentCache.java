/*
 * Base for a per-URL document cache: subclasses store each URL's body, response headers and
 * last-modified date, and the shared methods here fetch, validate and unpack entries using only
 * those primitives. downloadURL sends a conditional request built from the stored ETag and
 * Last-Modified values plus any credentials, and streams the body into a temporary file. On a 2xx
 * status it hands that file and the response headers to the subclass. isURLStale uses the stored
 * Cache-Control, Age, Date and Expires headers to decide whether an entry must be fetched again.
 * unzipURL expands a cached zip archive into separate entries addressed relative to the archive's
 * URL and notifies the owning document of each one stored.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.DateUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class DocumentCache {
    /**
     * Shared by every instance and created lazily by createWorkingFolder; it stays null until the
     * first download or unzip.
     */
    static File cacheWorkingFolder = null;

    /** Header fields sent with every download, such as an edition's credentials; may be null. */
    Dictionary credentials;

    public abstract boolean isEmpty();

    /**
     * Subclass primitives: isURLStale, downloadURL and unzipURL work only through these methods
     * and the files they point to.
     */
    public abstract Date lastModifiedDateForURL(URL documentURL);
    public abstract void setLastModifiedDate(Date date, URL documentURL);

    public abstract Dictionary headerFieldsForURL(URL documentURL);
    public abstract void setHeaderFields(Dictionary headers, URL documentURL);

    public abstract boolean setData(byte[] data, URL documentURL);
    public abstract boolean setDataFromFile(String fileName, URL documentURL);
    public abstract boolean copyDataFromFile(String fileName, URL documentURL);

    public abstract byte[] dataForURL(URL documentURL);
    public abstract String filePathForURL(URL documentURL);
    public abstract URL cacheURLForURL(URL documentURL);

    public abstract boolean removeURL(URL documentURL);

    public abstract Object initWithPath(String path);

    public void downloadURL(URL url, RunnableWith<Boolean> completion)
    {
        final URL finalURL = url;
        final RunnableWith<Boolean> finalSaveCompletion = completion;

        // The conditional headers go in first, then the credentials, which overwrite any header
        // with the same name. DocumentManager gets the last chance to change the request before it
        // is sent.
        final URLRequest request = new URLRequest(finalURL);
        request.setAllHTTPHeaderFields(requestHeadersForURL(finalURL));
        for (int i = 0; credentials != null && i < credentials.count(); i++)
            request.setHTTPHeaderField((String)credentials.allKeys().get(i), (String)credentials.objectForKey(credentials.allKeys().get(i)));
        DocumentManager.sharedManager().willSendRequest(request);

        createWorkingFolder();
        try
        {
            // The body is streamed to a temporary file rather than held in memory, and the
            // subclass takes it over through setDataFromFile.
            File tempFile = File.createTempFile("KGURL.", ".tmp", cacheWorkingFolder);
            final String finalTempPath = tempFile.getCanonicalPath();

            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile), 4096);

            new AsynchronousDownloader().initWithRequest(request, out,
                    new AsynchronousDownloadCompletionHandler() {
                        public void run(URLResponse response, byte[] data, Exception error) {
                            Dictionary headers = null;
                            int statusCode = 200;
                            if (error != null)
                            {
                                Helper.Log("Internal %s: %s", finalURL.toString(), error);
                            }
                            else
                            {
                                // If the response is not a URLResponse, the status stays 200 and
                                // headers stay null, so the body is stored with no header fields.
                                if (URLResponse.class.isAssignableFrom(response.getClass()))
                                {
                                    headers = response.allHeaderFields();
                                    statusCode = response.statusCode();
                                }

                                // Only process if we have a success code

                                if (statusCode/100 == 2)
                                {
                                    // Non-2xx answers such as 304 or 404 leave the previous cached
                                    // entry untouched. Headers are saved only when the subclass
                                    // has accepted the file.
                                    if (setDataFromFile(finalTempPath, finalURL))
                                    {
                                        setHeaderFields(headers, finalURL);
                                    }
                                }
                            }

                            // The completion reports whether the transfer itself raised an error,
                            // not whether anything was stored, so a 304 still yields true.
                            finalSaveCompletion.run(error == null);
                        }
                    }
            );

        }
        catch (IOException ex)
        {
            // A failure to create the temp file or its stream is reported as a failed download,
            // synchronously on the calling thread.
            Helper.Log("Internal %s: %s", finalURL.toString(), ex);
            finalSaveCompletion.run(false);

            return;
        }
    }

    /**
     * Returns true, meaning fetch again, when there are no stored headers, no file, a no-cache or
     * no-store directive, no usable age, or an age past the allowed lifetime.
     */
    public boolean isURLStale(URL documentURL)
    {
        Dictionary headers;

        headers = headerFieldsForURL(documentURL);
        if (headers == null)
        {
            return true;
        }

        // Check for a file on the disk for this URL - if not there, it should be refetched

        String diskFile = filePathForURL(documentURL);
        if (!FileManager.fileExistsAtPath(diskFile))
        {
            // The header entry is dropped as well, so the next check goes straight to the
            // no-headers case.
            removeURL(documentURL);

            return true;
        }

        // Determine a maximum-age for the cache

        int maxTTL = 0;
        int currentAge = 0;

        // If Cache-Control is specified, we are entirely in its hands

        String cacheControl = (String)headers.objectForCaseInsensitiveStringKey("Cache-Control");
        if (cacheControl != null)
        {
            ArrayList components = StringUtils.componentsSeparatedByString(cacheControl.toLowerCase(), ",");
            int cc = 0;
            // Every directive is scanned, and a later max-age overrides an earlier one.
            while (cc<components.size())
            {
                String value = StringUtils.stringByTrimmingWhitespaceCharacters((String)components.get(cc));
                if ("no-cache".equals(value) || "no-store".equals(value))
                {
                    return true;
                }
                else if (value.startsWith("max-age="))
                {
                    maxTTL = StringUtils.stringIntegerValue(value.substring(8));
                }

                cc++;
            }
        }

        // Second: If Age is specified, we are also in its hands - though we will use the
        // time we've received it to adjust, if we can!

        String age = (String)headers.objectForCaseInsensitiveStringKey("Age");
        if (age != null)
        {
            // The stored Age is increased by the seconds since the entry's last-modified date. An
            // Age of 100 with an entry modified 50 seconds ago gives 150, while a non-positive Age
            // counts as 0.
            currentAge = StringUtils.stringIntegerValue(age);
            if (currentAge > 0)
            {
                // Add the time elapsed since the entry was last modified.

                float elapsed = -(lastModifiedDateForURL(documentURL).getTime() - new Date().getTime())/1000.0f;
                if (elapsed > 0)
                {
                    // Adjust accordingly...

                    currentAge += (int)elapsed;
                }
            }
            else
            {
                currentAge = 0;
            }
        }
        else
        {
            currentAge = 0;
        }

        // Third, we're also in their hands if a Date is supplied. We'll
        // mostly treat this as an equivalent to "Age: 0", only using it
        // if it is higher than what we've already computed.

        Date dateField = null;
        String date = (String)headers.objectForCaseInsensitiveStringKey("Date");
        if (date != null)
        {
            dateField = DateUtils.dateWithHTTPDTFString(date);
            if (dateField != null)
            {
                // Seconds since the server's Date, clamped at 0; the larger of this and the Age
                // figure is used, so a Date 200 seconds old raises 150 to 200.
                float elapsed = -(dateField.getTime() - new Date().getTime())/1000.0f;
                if (elapsed < 0)
                {
                    // This is quite possible, but mostly due to differences in times (the last modified date will use
                    // the server date, whereas this will use our own.) So that this is still sensible, we'll treat it
                    // as 0

                    elapsed = 0;
                }

                // Take the maximum, of course

                currentAge = Math.max(currentAge, (int)elapsed);
            }
        }

        // Expires is used only when maxTTL is still 0 (no max-age, or max-age=0) and a Date
        // parsed. An Expires one hour after the Date gives a lifetime of 3600 seconds.
        if (dateField != null && maxTTL == 0)
        {
            String expires = (String)headers.objectForCaseInsensitiveStringKey("Expires");
            if (expires != null)
            {
                Date expiryDate = DateUtils.dateWithHTTPDTFString(expires);
                if (expiryDate != null)
                {
                    // Compute gap in seconds

                    maxTTL = (int)((expiryDate.getTime() - dateField.getTime())/1000.0f);
                }
            }
        }

        // Now we have a maximum TTL (maxTTL: lifetime in seconds) and the current age
        // in seconds, compare and see (note that currentAge can be 0 if we couldn't find a Date field).

        if (currentAge == 0 || currentAge > maxTTL)
        {
            // With max-age=3600, an age of 200 skips this and counts as fresh, while an age of
            // 3601, or an entry with neither a positive Age nor a parsable Date, returns here.
            return true;
        }

        return false;
    }

    protected void createWorkingFolder()
    {
        // The body runs once per process: on first use it deletes whatever an earlier run left in
        // the working folder, then recreates the folder empty.
        if (cacheWorkingFolder == null)
        {
            String workingPath = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGWorkingCache");
            FileManager.removeItemAtPath(workingPath);

            // recreate
            FileManager.createDirectoryAtPath(workingPath, true);
            cacheWorkingFolder = new File(workingPath);
        }
    }

    /**
     * Returns true only when the archive has at least one entry, every entry yields a stream, and
     * no I/O or out-of-memory error occurs. An entry that is skipped by the checks below, or that
     * the subclass refuses to store, does not cause a failure.
     */
    public boolean unzipURL(URL documentURL, Document owner)
    {
        final URL finalDocumentURL = documentURL;
        final Document finalOwner = owner;

        createWorkingFolder();

        String filePath = filePathForURL(finalDocumentURL);
        boolean success = false;
        String fileName = "";
        ZipFile zip = null;

        try {
            zip = new ZipFile(filePath);

            Enumeration<? extends ZipEntry> zipEnum = zip.entries();
            if (zipEnum.hasMoreElements())
            {
                success = true;
                do
                {
                    ZipEntry entry = zipEnum.nextElement();
                    InputStream stream = zip.getInputStream(entry);
                    if (stream != null)
                    {
                        // Backslashes become slashes, so archives made with either separator
                        // resolve to the same URLs.
                        fileName = entry.getName().replace("\\", "/");
                        // Directory entries and names that would resolve outside the document's
                        // location are skipped silently.
                        if (!fileName.endsWith("/") && isEntryWithinDocument(fileName, finalDocumentURL))
                        {
                            Dictionary headers = null;
                            StringUtils.stringPathExtension(fileName);

                            // Now create a temporary file to unzip to,
                            // if the entry size is not too big

                            boolean inMemory;

                            int size = (int)entry.getSize();
                            // Entries under 4096*1024 = 4,194,304 bytes are buffered in memory;
                            // larger ones go to a temporary file so they need not fit in the heap.
                            if (cacheWorkingFolder != null && size < 4096*1024) {
                                inMemory = true;
                            } else {
                                inMemory = false;
                            }

                            OutputStream out;
                            String outFilePath = null;

                            if (inMemory)
                            {
                                out = new ByteArrayOutputStream(size);
                            }
                            else
                            {
                                File tempFile = File.createTempFile("KGunzipping.", ".tmp", cacheWorkingFolder);
                                outFilePath = tempFile.getCanonicalPath();
                                out = new FileOutputStream(tempFile);
                            }

                            // Now transfer...

                            int count;
                            byte[] buffer = new byte[4096];
                            try
                            {
                                while ((count = stream.read(buffer, 0, buffer.length)) > 0)
                                {
                                    out.write(buffer, 0, count);
                                }
                            }
                            catch (IOException copyErr)
                            {
                                // On a copy failure the partial temp file is deleted before the
                                // error is rethrown; the outer handler then turns it into a false
                                // result.
                                out.close();
                                if (outFilePath != null)
                                {
                                    FileManager.removeItemAtPath(outFilePath);
                                }
                                stream.close();
                                throw copyErr;
                            }

                            // There we go - the properly unzipped file.

                            URL fileURL = URLUtils.URLWithString(fileName, finalDocumentURL);
                            boolean writeSuccess;

                            if (inMemory)
                            {
                                writeSuccess = setData(((ByteArrayOutputStream) out).toByteArray(), fileURL);
                            }
                            else
                            {
                                out.flush();
                                out.close();
                                writeSuccess = setDataFromFile(outFilePath, fileURL);
                                // The temp file is deleted once the subclass has had its data,
                                // whether or not storing succeeded.
                                FileManager.removeItemAtPath(outFilePath);
                            }

                            if (writeSuccess)
                            {
                                // Entries are stored with no header fields of their own, and the
                                // owner is then told on the main thread that this URL has new
                                // content.
                                setHeaderFields(headers, fileURL);
                                Dispatch.performSelectorOnMainThread(finalOwner, "sendPageUpdateNotificationForURL", fileURL);
                            }
                        }

                        stream.close();
                    }
                    else
                    {
                        // A null stream ends the loop and fails the whole unzip, while entries
                        // already stored stay in the cache.
                        success = false;
                    }
                } while (success && zipEnum.hasMoreElements());
            }

            zip.close();
        }
        catch (IOException err)
        {
            success = false;
            Helper.Log("Exception unzipping %s: %s", fileName, err);
        }
        catch (OutOfMemoryError err)
        {
            success = false;
            Helper.Log("Exception unzipping %s: %s", fileName, err);
        }
        finally
        {
            if (zip != null)
            {
                try
                {
                    zip.close();
                }
                catch (IOException closeErr)
                {
                    Helper.Log("Exception unzipping %s: %s", fileName, closeErr);
                }
            }
        }

        return success;
    }

    /**
     * Rejects absolute names and any ".." segment, then checks that the resolved URL keeps the
     * archive's protocol, host and port. "a/b.html" passes, while "../b.html" or a full URL naming
     * another host fails. String.valueOf lets a null host compare as text instead of throwing.
     */
    private static boolean isEntryWithinDocument(String entryName, URL documentURL)
    {
        if (entryName.startsWith("/"))
        {
            return false;
        }
        for (String segment : entryName.split("/"))
        {
            if ("..".equals(segment))
            {
                return false;
            }
        }
        URL entryURL = URLUtils.URLWithString(entryName, documentURL);
        return entryURL != null
                && entryURL.getProtocol().equalsIgnoreCase(documentURL.getProtocol())
                && String.valueOf(entryURL.getHost()).equalsIgnoreCase(String.valueOf(documentURL.getHost()))
                && entryURL.getPort() == documentURL.getPort();
    }

    /**
     * Turns the stored ETag and Last-Modified values into If-None-Match and If-Modified-Since, so
     * the server can answer 304. With no stored headers the result is an empty dictionary, which
     * gives an unconditional request.
     */
    Dictionary requestHeadersForURL(URL documentURL)
    {
        Dictionary headers = headerFieldsForURL(documentURL);
        Dictionary requestHeaders = new Dictionary();

        if (headers != null)
        {
            String etag = (String)headers.objectForCaseInsensitiveStringKey("Etag");
            if (etag != null && etag.length() != 0)
            {
                requestHeaders.setObject(etag, "If-None-Match");
            }

            String lastModified = (String)headers.objectForCaseInsensitiveStringKey("Last-Modified");
            if (lastModified != null && lastModified.length() != 0)
            {
                requestHeaders.setObject(lastModified, "If-Modified-Since");
            }
        }

        return requestHeaders;
    }

}
