package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Performs common operations on files and directories.
 */
public class FileManager {

    /**
     * The path to a bundle of assets.
     */
    private static final String assetPath = "/android_asset/";

    /**
     * A list of the files and directories in the specified directory.
     *
     * @param path the path of a directory.
     * @return a list of the files and directories in the specified directory.
     */
    public static ArrayList contentsOfDirectoryAtPath(String path) {
        String[] strings;

        // Paths starting with the asset prefix are listed from the bundled assets; all other paths
        // are listed from the file system.
        if (isAssetPath(path)) {
            try {
                // The asset manager takes paths relative to the asset root, so
                // "/android_asset/img" is listed as "img". An IOException gives an empty list.
                strings = Application.assets().list(stripAssetPath(path));

            } catch (IOException ignore) {
                // Return zero files.
                strings = null;
            }
        } else {
            File file = new File(path);
            // File.list returns null when the path is not a directory or cannot be read. This
            // case, like an asset IOException, ends as an empty list.
            strings = file.list();
        }

        // A new ArrayList is returned because the list from Arrays.asList has a fixed size, so
        // nothing could be added to or removed from it.
        return strings != null ? new ArrayList(Arrays.asList(strings)) : new ArrayList();
    }

    /**
     * A list of the files and directories in the specified directory (specified as a URL).
     *
     * @param url the url of a directory.
     * @return a list of the files and directories in the specified directory (specified as a URL).
     */
    public static ArrayList contentsOfDirectoryAtURL(URL url) {

        // Stays null for a URL whose protocol is not file, so callers get null rather than an
        // empty list.
        ArrayList ret = null;

        if (url.getProtocol().equals("file")) {

            ret = contentsOfDirectoryAtPath(url.getPath());
            for (int i = 0; i < ret.size(); i++) {
                // Each name is joined onto the directory path and becomes its own file URL.
                ret.set(i, URLUtils.fileURLWithPath(StringUtils.stringByAppendingPathComponent(url.getPath(), (String)ret.get(i))));

            }
        }
        return ret;
    }

    /**
     * Copies the file at the specified path to the new location.
     *
     * @param oldPath an absolute path specifying the location of the file to be copied.
     * @param newPath an absolute path specifying the new location of the file.
     * @return true if the operation was successful; otherwise, false.
     */
    public static boolean copyItemAtPath(String oldPath, String newPath) {

        boolean ret = false;
        try {
            File input = new File(oldPath);
            FileInputStream fis = new FileInputStream(input);
            FileChannel src = fis.getChannel();

            // Create channel on the destination
            File output = new File(newPath);
            // Opening the destination creates it or truncates an existing file. A copy that fails
            // part way can therefore leave it empty or partial.
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(output);
            } catch (IOException e) {
                src.close();
                throw e;
            }
            FileChannel dst = fos.getChannel();

            try {

                src.transferTo(0, src.size(), dst);


            } finally {
                // Both channels are closed even when the transfer throws. The exception still
                // reaches the catch below.
                dst.close();
                src.close();

            }
            // Only reached when the transfer and both closes succeed. Any IOException leaves the
            // result false.
            ret = true;

        } catch (IOException e) {
            // Do nothing
        }
        return ret;
    }

    /**
     * Copies the file specified by a URL to the new location.
     *
     * @param oldURL a URL specifying the location of the file to be copied.
     * @param newURL a URL specifying the new location of the file.
     * @return true if the operation was successful; otherwise, false.
     */
    public static boolean copyItemAtURL(URL oldURL, URL newURL) {

        boolean ret = false;

        // Two file URLs are copied as paths through channels. Any other pair is streamed: the
        // source is read through inputStreamWithURL and the destination is written through
        // outputStreamWithURL.
        if (oldURL.getProtocol().equals("file") && newURL.getProtocol().equals("file")) {
            ret = copyItemAtPath(oldURL.getPath(), newURL.getPath());
        } else {
            try {

                InputStream is = inputStreamWithURL(oldURL);
                if (is == null) {
                    return ret;
                }
                OutputStream os = outputStreamWithURL(newURL);
                if (os == null) {
                    is.close();
                    return ret;
                }
                try {
                    // Copies in 16384-byte chunks. read returns -1 at end of stream and may return
                    // fewer bytes than asked for, so only length bytes are written each time.
                    byte[] buffer = new byte[16384];
                    int length;

                    while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, length);
                    }

                } finally {
                    // Closing the output flushes its 8192-byte buffer. Without the close, the last
                    // partial block would never be written.
                    os.close();
                    is.close();
                }
                ret = true;

            } catch (IOException ignore) {
                // Do nothing.
            }
        }
        return ret;
    }

    /**
     * Creates a directory with a given path.
     *
     * @param path       The path for the new directory.
     * @param withIntermediateDirectories If true, then any non-existent parent directories will also be created.
     *                                    If false, then the directory specified by path must be the only non-existent path component.
     * @return True if the directory was created or already exists,
     * otherwise false if the directory was not created.
     */
    public static boolean createDirectoryAtPath(String path, boolean withIntermediateDirectories) {

        File f = new File(path);

        // An existing directory counts as success. A plain file at the path falls through, and
        // mkdir or mkdirs then returns false.
        if(f.exists() && f.isDirectory()) {
            // the directory already exists
            return true;
        }
        // mkdirs also creates missing parents; mkdir fails if the parent does not exist.
        return withIntermediateDirectories ? f.mkdirs() : f.mkdir();
    }

    /**
     * Returns a Date object containing the modification date of the specified path.
     *
     * @param path The path of whose modification date you want to retrieve.
     * @return A Date object containing the modification date of path.
     */
    public static Date modificationDateOfItemAtPath(String path) {

        // lastModified returns 0 for a missing file, so this gives the epoch date (time 0) rather
        // than null.
        return new Date(new File(path).lastModified());
    }

    /**
     * Sets the modification date of the specified path.
     *
     * @param date A Date object containing a date and time to assign to the path.
     * @param path The path whose modification date is to be set.
     */
    public  static void setModificationDateOfItemAtPath(String path, Date date) {

        // The boolean from setLastModified is dropped, so a failure to set the time is not
        // reported.
        new File(path).setLastModified(date.getTime());
    }

    /**
     * Returns the size of the specified file.
     *
     * @param path The path of a file whose size you want to retrieve.
     * @return The number of bytes in the specified file as a long.
     * If the size cannot be determined, returns 0.
     */
    public static long fileSize(String path) {

        // File.length returns 0 for a missing path, which is where the documented 0 comes from.
        return new File(path).length();
    }

    /**
     * Returns a value indicating whether there is a file or directory at the specified path.
     *
     * @param path A file path.
     * @return true if a file or directory exists at path, otherwise false.
     */
    public static boolean fileExistsAtPath(String path) {

        return new File(path).exists();
    }

    /**
     * Returns a value indicating whether there is a directory at the specified path.
     *
     * @param path A file path.
     * @return true if a directory exists at path, otherwise false.
     */
    public static boolean isDirectoryAtPath(String path) {

       File f = new File(path);
        return f.exists() && f.isDirectory();
    }

    /**
     * Returns a value indicating whether there is a file at the specified path.
     *
     * @param path A file path.
     * @return true if a file exists at path, otherwise false.
     */
    public static boolean isFileAtPath(String path) {

        File f = new File(path);
        return f.exists() && f.isFile();
    }

    /**
     * Removes the file or directory at the specified path.
     *
     * @param path The path of the item to be removed.
     * @return true if this operation was successful, otherwise false.
     */
    public static boolean removeItemAtPath(String path) {

        return removeItemAtPath(new File(path));
    }

    /**
     * Removes the file specified by a URL.
     *
     * @param url The URL to be removed.
     */
    public static void removeItemAtURL(URL url) {

        if (url.getProtocol().equals("file")) {
            removeItemAtPath(url.getPath());
        }
    }
    /**
     * Moves the file or directory at the specified path to a new location synchronously.
     *
     * @param oldPath The original path.
     * @param newPath The new path for the item at oldPath.
     * @return true if the operation was successful, otherwise false.
     */
    public static boolean moveItemAtPath(String oldPath, String newPath) {

        // renameTo reports failure by returning false rather than throwing.
        return new File(oldPath).renameTo(new File(newPath));

    }

    /**
     * Returns the path of the Bundle.
     *
     * @return The path of the Bundle.
     */
    public static String bundlePath() {

        // Returning the asset prefix means that paths built on it are routed to the assets by
        // isAssetPath.
        return assetPath;
    }

    /**
     * Returns the path of the caches directory.
     *
     * @return The path of the library's caches directory.
     */
    public static String cachesDirectoryPath() {

        String ret = null;
        try {
            // The canonical path resolves symbolic links and relative parts. Null is returned if
            // that fails.
            ret = Application.filesDir().getCanonicalPath();

        } catch (IOException ignore) {
            // Return null.
        }
        return ret;
    }

    /**
     * Removes an item at the specified path recursively.
     *
     * @param path The path pointing to a file or a directory.
     *             If the item refers to a directory, removeItemAtPath deletes all the contents at the location.
     * @return true if this operation was successful, otherwise false.
     */
    private static boolean removeItemAtPath(File path) {

        boolean ret = false;
        // Children are deleted depth-first, before their directory, because File.delete fails on a
        // non-empty directory. The first child that cannot be deleted stops the walk and returns
        // false; items already deleted stay deleted.
        if (path.isDirectory()) {
            File[] children = path.listFiles();
            if (children == null) {
                return ret;
            }
            for (File child : children) {
                if (!removeItemAtPath(child)) {
                    return ret;
                }
            }
        }
        return path.delete();
    }


    /**
     * Returns the path relative to the asset directory.
     *
     * @param path The path of the asset.
     * @return The path of the asset without the asset prefix.
     */
    private static String stripAssetPath(String path) {

        // Callers check isAssetPath first. This drops the 15 characters of "/android_asset/".
        return path.substring(assetPath.length());
    }

    /**
     * Returns a value indicating whether the path specifies an asset.
     *
     * @param path The path.
     * @return true if the path specifies an asset.
     */
    private static boolean isAssetPath(String path) {

        return path.startsWith(assetPath);
    }

    /**
     * Creates an input stream on a file specified by a URL.
     *
     * @param url A URL.
     * @return an input stream on a file specified by a URL.
     */
    static InputStream inputStreamWithURL(URL url) {

        InputStream ret = null;
        try {
            // Only a file URL whose path starts with the asset prefix is opened as an asset. 15 is
            // the length of assetPath, which leaves a path relative to the asset root.
            if (url.getProtocol().equals("file") && url.getPath().startsWith(assetPath)) {
                ret = Application.assets().open(url.getPath().substring(15));

            } else {

                ret = url.openStream();
            }
        } catch (RuntimeException ignore) {
            // Return null.
        } catch (IOException ignore) {
            // Return null.
        }
        return ret;
    }

    /**
     * Creates an output stream on a file specified by a URL.
     *
     * @param url A URL.
     * @return an output stream on a file specified by a URL.
     */
    static OutputStream outputStreamWithURL(URL url) {

        OutputStream ret = null;
        // Only file URLs can be written; any other protocol returns null.
        if (url.getProtocol().equals("file")) {
            try {
                // The stream is buffered in 8192-byte blocks, so it must be closed to flush.
                // Opening it truncates an existing file.
                ret = new BufferedOutputStream(new FileOutputStream(url.getPath()), 8192);

            } catch (IOException ignore) {
                // Return null.
            }
        }
        return ret;
    }


}
