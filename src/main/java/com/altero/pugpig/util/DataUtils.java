/*
 * Moves bytes between memory and files, application assets or URLs, and converts floats and
 * digests. Every reader goes through readStream, which drains and closes the stream it is given.
 * Read failures come back as null. A write failure is logged and reported as false.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte array helpers: reading and writing files and URLs, floats as bytes, MD5 digests.
 */
public class DataUtils {
    private static final String AssetPrefix = "file:///android_asset/";

    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Stops once read returns 0 or -1. With a non-empty buffer, read blocks until it has
            // data, so only end of stream ends the loop.
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading throws, so callers hand the opened stream over
            // and must not reuse it.
            in.close();
        }
    }

    /**
     * Null when the file can't be read.
     */
    public static byte[] dataWithContentsOfFile(String path) {
        if (path == null)
            return null;
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * "file:///android_asset/..." URLs are read from the application's assets. Null on any error.
     */
    public static byte[] dataWithContentsOfURL(URL url) {
        if (url == null)
            return null;
        try {
            String string = url.toString();
            if (string.startsWith(AssetPrefix)) {
                if (Application.assets() == null)
                    return null;
                return readStream(Application.assets().open(string.substring(AssetPrefix.length())));
            }
            return readStream(url.openStream());
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] dataWithFloat(float value) {
        // Writes four big-endian bytes; floatFromData reads the first four bytes back the same
        // way.
        return ByteBuffer.allocate(4).putFloat(value).array();
    }

    /**
     * Null or short data reads as 0.
     */
    public static float floatFromData(byte[] data) {
        return data != null && data.length >= 4 ? ByteBuffer.wrap(data).getFloat() : 0.0f;
    }

    public static String MD5DigestString(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean writeToFile(byte[] data, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                // Closes the file even when the write throws, and the IOException still reaches
                // the catch below.
                out.close();
            }
            return true;
        } catch (IOException e) {
            Helper.Log("Write %s: %s", path, e);
            return false;
        }
    }
}
