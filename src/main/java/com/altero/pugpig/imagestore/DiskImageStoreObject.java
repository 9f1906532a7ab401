package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

/**
 * DiskImageStore's record of one image: whether it is on disk, and the bitmap while in memory.
 */
public class DiskImageStoreObject {
    protected Bitmap image;
    protected boolean onDisk;

    public Object init() { return this; }

    public Bitmap image() { return image; }

    public void setImage(Bitmap image) { this.image = image; }

    public boolean onDisk() { return onDisk; }

    public void setOnDisk(boolean onDisk) { this.onDisk = onDisk; }
}
