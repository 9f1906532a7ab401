package com.altero.pugpig.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.Size;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BitmapUtils {
    
    /**
     * The default Config for new bitmaps
     */
    public static Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;
    
    /**
     * Globals for RenderScript scaling
     */
    private static final Object renderLock = new Object();
    /**
     * Above SDK 19 this starts true, so the set-up block in createScaledBitmap never runs,
     * shrinkScript stays null and every scale goes through Bitmap.createScaledBitmap.
     */
    private static boolean renderInitialised = (Build.VERSION.SDK_INT > 19) ? true : false;
    private static RenderScript renderScript = null;
    private static ShrinkBitmap shrinkScript = null;

    /**
     * Calculate sample size
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return the power of two to subsample by, doubled while both halved
     * dimensions divided by it stay larger than the requested size
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // An image that already fits in both dimensions returns 1.
        int inSampleSize = 1;

        // Example: a 4000x3000 image requested at 1000x750 halves to 2000x1500. At 1 both exceed
        // the request, so the loop doubles to 2. At 2, 1000 is not greater than 1000, so the
        // result is 2 and the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Choose the largest inSampleSize value that keeps both
            // dimensions larger than or equal to the requested height and width.
            while (halfHeight/inSampleSize > reqHeight && halfWidth/inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Create a bitmap of the specified dimensions
     * @return the new bitmap
     */
    public static Bitmap createBitmap(float width, float height, Bitmap.Config config) {
        Bitmap bitmap = null;
        // The casts truncate, so 10.9 becomes 10.
        int w = (int)width;
        int h = (int)height;
        try {
            bitmap = Bitmap.createBitmap(w, h, config);
        }
        catch(java.lang.OutOfMemoryError e) {
            Helper.Log("Exception in Bitmap.createBitmap: %s", e);
            outOfMemory();
        }
        catch(java.lang.NullPointerException e) {
            Helper.Log("Exception in Bitmap.createBitmap: %s", e);
            outOfMemory();
        }
        return bitmap;
    }

    /**
     * Creates a scaled bitmap
     * @param bitmap
     * @param size
     * @return the new bitmap
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, Size size) {
        Bitmap bitmapTo = null;
        try {
            // Try to initialise the scaler
            synchronized (renderLock) {
                // Set-up runs at most once per process, even when it fails. Failures leave
                // shrinkScript null and are not retried.
                if (!renderInitialised) {
                    renderInitialised = true;
                    
                    // Use RenderScript.create(context) if it exists
                    try {
                        // This only probes for the create(Context) overload. If it is absent the
                        // exception sends control to the fallback below.
                        RenderScript.class.getDeclaredMethod("create", Context.class);
                        renderScript = RenderScript.create(Application.context());
                    }
                    catch(Exception e) {
                        renderScript = null;
                    }
                
                    // Fall back to the parameterless create()
                    if (renderScript == null) {
                        try {
                            Method create = RenderScript.class.getDeclaredMethod("create");
                            renderScript = (RenderScript) create.invoke(RenderScript.class);
                            // Any exception here, including a missing field after create
                            // succeeded, discards renderScript.
                            Field messageCallback = RenderScript.class.getField("mMessageCallback");
                            messageCallback.set(renderScript, null);
                        }
                        catch(Exception e) {
                            renderScript = null;
                        }
                    }
                    
                
                    // Simulate new ShrinkBitmap(renderScript)
                    try {
                        // Any exception leaves shrinkScript null, which routes all later scaling
                        // through Bitmap.createScaledBitmap.
                        shrinkScript = ShrinkBitmap.create(renderScript);
                    }
                    catch(Exception e) {
                        shrinkScript = null;
                    }
                }
            }
            
            // Check the size of the source/destination bitmaps
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            // The casts truncate fractional sizes.
            int newWidth = (int)size.width;
            int newHeight = (int)size.height;
            
            // Scale the image
            if (shrinkScript == null || srcWidth < newWidth || srcHeight < newHeight) {
                // Use the standard scaler for scaling up, or if we've failed to initialise RenderScript
                bitmapTo = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true); 
            }
            else
            {
                // Use RenderScript for scaling down
                bitmapTo = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                // Only reached when neither dimension grows, so both ratios are at least 1. For
                // example, 1200x900 to 400x300 gives 3.0 and 3.0. The output here is always
                // ARGB_8888, whatever preferredConfig is.
                float ratioX = (float)srcWidth / (float)newWidth;
                float ratioY = (float)srcHeight / (float)newHeight;
                
                Allocation inputAllocation = shrinkScript.createAllocationFromBitmap(renderScript, bitmap, true);
                Allocation outputAllocation = shrinkScript.createAllocationFromBitmap(renderScript, bitmapTo, false);
                
                // Get pixel offsets for lines on the y axis
                int[] ySrcOffset = new int[newHeight];
                int[] yDstOffset = new int[newHeight];
                
                // Offsets index flat pixel rows. The source row is the truncated i*ratioY. With
                // ratioY 3.0 and srcWidth 1200, i=2 reads source row 6 at offset 7200 and writes
                // at 2*400=800.
                for(int i = 0; i < newHeight; i++) {
                    float y = (float)i * ratioY;
                    ySrcOffset[i] = (int)y * srcWidth;
                    yDstOffset[i] = i * newWidth;
                }
                
                Allocation ySrcOffsetAllocation = shrinkScript.createAllocationSizedI32(renderScript, newHeight);
                Allocation yDstOffsetAllocation = shrinkScript.createAllocationSizedI32(renderScript, newHeight);
                shrinkScript.copyAllocationFrom(ySrcOffsetAllocation, ySrcOffset);
                shrinkScript.copyAllocationFrom(yDstOffsetAllocation, yDstOffset);
                
                synchronized (renderLock) {
                shrinkScript.set_script(shrinkScript.script);
                shrinkScript.set_using32bit(1);
                shrinkScript.set_srcWidth(srcWidth);
                shrinkScript.set_dstWidth(newWidth);
                shrinkScript.set_xSpan(ratioX);
                shrinkScript.set_ySpan(ratioY);
                shrinkScript.set_srcRows(ySrcOffsetAllocation);
                shrinkScript.set_dstRows(yDstOffsetAllocation);
                shrinkScript.set_rowCount(newHeight);
                shrinkScript.bind_srcImage32(inputAllocation);
                shrinkScript.bind_dstImage32(outputAllocation);
                shrinkScript.bind_parameters();
                shrinkScript.invoke_filter();
                // The result reaches bitmapTo only through this copy after invoke_filter.
                shrinkScript.copyAllocationTo(outputAllocation, bitmapTo);
                // shrinkScript is static and shared, so these references are cleared to stop it
                // keeping this call's allocations alive.
                shrinkScript.set_script(null);
                shrinkScript.set_srcRows(null);
                shrinkScript.set_dstRows(null);
                shrinkScript.bind_srcImage32(null);
                shrinkScript.bind_dstImage32(null);
                }
            }
        }
        catch(java.lang.OutOfMemoryError e) {
            Helper.Log("Exception in Bitmap.createScaledBitmap: %s", e);
            outOfMemory();
            // Only OutOfMemoryError is caught here. Other exceptions propagate, including a
            // NullPointerException for a null source bitmap.
            bitmapTo = null;
        }
        return bitmapTo;
    }
    
    /**
     * Decodes a byte array to a bitmap
     * @param data
     * @return the new bitmap
     */
    public static Bitmap decodeByteArray(byte[] data) {
        // Null data returns null without decoding.
        return data == null ? null : decodeByteArray(data, 0, data.length);
    }

    /**
     * Decodes part of a byte array to a bitmap
     * @param data
     * @param offset
     * @param length
     * @return the new bitmap
     */
    private static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, offset, length);
            }
            catch(java.lang.OutOfMemoryError e) {
                Helper.Log("Exception in BitmapFactory.decodeByteArray: %s", e);
                outOfMemory();
            }
        }
        return bitmap;
    }
    
    /**
     *  Decodes part of a byte array to a bitmap subsampled to a size limit
     *  @param data
     *  @param offset
     *  @param length
     *  @param size
     *  @return the new bitmap
     */
    public static Bitmap decodeByteArrayWithSizeLimit(byte[] data, int offset, int length, Size size) {
        // First decode with inJustDecodeBounds=true to check dimensions
         final BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         // A bounds-only pass allocates no pixels. It only fills outWidth and outHeight.
         BitmapFactory.decodeByteArray(data, offset, length, options);

         // Calculate inSampleSize
         int imgWidth = options.outWidth;
         int imgHeight = options.outHeight;
         // The sample size comes from the shorter side. A 3000x2000 image with a 1000x1000 limit
         // gives round(2000/1000)=2. A 3000x400 image gives round(0.4)=0, which BitmapFactory
         // treats as 1.
         if (imgHeight > size.height || imgWidth > size.width) {

             if (imgWidth > imgHeight) {
                 options.inSampleSize = Math.round(imgHeight / size.height);
            } else {
                 options.inSampleSize = Math.round(imgWidth / size.width);
            }
        }
        else {
            options.inSampleSize = 1;
        }

         // Decode bitmap with inSampleSize set
         options.inJustDecodeBounds = false;
         Bitmap bitmap = null;
         try {
             bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
         }
         catch(java.lang.OutOfMemoryError e) {
            Helper.Log("Exception in BitmapFactory.decodeByteArray: %s", e);
            outOfMemory();
         }

        return bitmap;
     }

    /**
     * Decodes a file to a bitmap
     * @param path
     * @return the new bitmap
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This is a preference: the decoder can return a different config.
            options.inPreferredConfig = preferredConfig;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        catch(java.lang.OutOfMemoryError e) {
            Helper.Log("Exception in BitmapFactory.decodeFile: %s", e);
            outOfMemory();
        }
        return bitmap;
    }

    /**
     * Draw a bitmap in a rectangle on the supplied canvas
     * @param bitmap
     * @param rect
     * @param canvas
     */
    public static void drawInRect(Bitmap bitmap, Rect rect, Canvas canvas) {
        // The whole source is stretched into the target. The target's left and right edges are
        // truncated separately from its size, and no Paint is used.
        canvas.drawBitmap(bitmap,
            new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
            new android.graphics.Rect((int)(rect.origin.x),
                ((int)(rect.origin.y)),
                 (int)(rect.origin.x + rect.size.width),
                 (int)(rect.origin.y + rect.size.height)), null);
    }

    /**
     * Loads a bitmap subsampled towards the given size. If the width or height is -1 it is loaded unscaled.
     * @param path
     * @param size
     * @return the new bitmap
     */
    public static Bitmap loadScaledBitmap(String path, Size size) {
        Bitmap decoded = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = preferredConfig;
            // A width or height of -1 loads the image unscaled.
            if (size.width != -1.0f && size.height != -1.0f) {
                // Decode bounds
                options.inJustDecodeBounds = true;
                // Bounds are read through a separate open of the path, so the stream is still at
                // its start for the descriptor decode below.
                BitmapFactory.decodeFile(path, options);

                // Calculate inSampleSize
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, (int)size.width, (int)size.height);

                // Decode file descriptor
                options.inPurgeable = true;
                decoded = BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
            }
            else {
                decoded = BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
            }
        }
        catch(Exception | Error e) {
            // Every failure, including a missing file and OutOfMemoryError, returns null. Unlike
            // the other methods, it does not post the low-memory notice.
            decoded = null;
        }
        finally {
            if (stream != null) {
                try {
                // The stream is closed on every path, and close failures are ignored.
                stream.close();
                }
                catch(IOException e) {
                }
            }
        }
        return decoded;
    }

    /**
     * Out of memory warning
     */
    private static void outOfMemory() {
        // The notice always runs later on the main thread, whatever the calling thread. Nothing
        // happens when there is no top activity.
        final Activity activity = Application.topActivity();
        if (activity != null) {
            Dispatch.mainQueue().post(new Runnable() {
                @Override
                public void run() {
                    activity.onLowMemory();
                }
            });
        }
    }
    
    /**
     * Writes a bitmap to a file with supplied quality in the supplied format.
     * @param image The bitmap to save
     * @param filepath The filepath of the file to write to
     * @param format The CompressFormat of the data to write
     * @param quality The number from 0-100 for the quality of the file produced where the higher the number the better the quality
     * @return boolean Returns true if the bitmap was successfully written to the file path.
     */
    public static boolean writeToFile(Bitmap image, String filepath, Bitmap.CompressFormat format, int quality) {
        boolean result = false;
        // A null image or path returns false without touching the file.
        if (image != null && filepath != null)
        {
            java.io.FileOutputStream fileoutputstream;
            try {
                //Get a file output stream for the file
                fileoutputstream = new FileOutputStream(filepath);
                //Compress and write the bitmap to the file at the supplied quality
                result = image.compress(format, quality, fileoutputstream);
                //Close the file output stream
                fileoutputstream.close();
            } catch (FileNotFoundException e) {
                // An unopenable path, such as a missing directory, gives false.
                result = false;
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }
}
