package pdfviewer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

import pdfviewer.listener.Callbacks;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Decodes an image from a file path or a URI (file://, content://). Returns null, and logs to
     * the callbacks when given, if it can't be read.
     */
    public static Bitmap getBitmapFromPath(Context context, String path, Callbacks callbacks) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            try (InputStream in = path.contains("://")
                    ? context.getContentResolver().openInputStream(Uri.parse(path))
                    : new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null && callbacks != null) {
            callbacks.receiveDebugLog("BITMAP_LOAD_ERROR", "Could not read an image from " + path);
        }
        return bitmap;
    }
}
