package com.cyveria.game;

import android.graphics.Bitmap;

/**
 * Each createBitmap() call must return a fresh bitmap, because the texture recycles it after the
 * upload.
 */
public interface BitmapProvider {
    /** 
     * Implement this interface to create a bitmap from procedural code.
     * Called each time the texture that uses this is uploaded; the
     * texture recycles the bitmap after the upload.
     * Use this when the texture can be re-created procedurally,
     * so that it doesn't need to be stored permanently.
     */
    public Bitmap createBitmap();
}
