package com.altero.pugpig.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * Glue for the RenderScript bitmap shrinking kernel that BitmapUtils uses on SDK 19 and below.
 * The kernel is not shipped (RenderScript is gone from current SDKs), so create() always throws
 * and BitmapUtils falls back to Bitmap.createScaledBitmap, as it does whenever RenderScript fails.
 */
public class ShrinkBitmap {
    public Script script;

    private ShrinkBitmap() { }

    public static ShrinkBitmap create(RenderScript renderScript) {
        throw new UnsupportedOperationException("RenderScript shrink kernel not available");
    }

    public Allocation createAllocationFromBitmap(RenderScript rs, Bitmap bitmap, boolean input) { return null; }
    public Allocation createAllocationSizedI32(RenderScript rs, int count) { return null; }
    public void copyAllocationFrom(Allocation allocation, int[] values) { }
    public void copyAllocationTo(Allocation allocation, Bitmap bitmap) { }
    public void set_script(Script value) { }
    public void set_using32bit(int value) { }
    public void set_srcWidth(int value) { }
    public void set_dstWidth(int value) { }
    public void set_xSpan(float value) { }
    public void set_ySpan(float value) { }
    public void set_srcRows(Allocation value) { }
    public void set_dstRows(Allocation value) { }
    public void set_rowCount(int value) { }
    public void bind_srcImage32(Allocation value) { }
    public void bind_dstImage32(Allocation value) { }
    public void bind_parameters() { }
    public void invoke_filter() { }
}
