/*
 * A cached bitmap together with its byte size and the time it was last stored or read, in
 * milliseconds.
 */
package es.beltelor.juegoenvalores.utils;

import android.graphics.Bitmap;

import java.util.Date;

public class ImageCacheObject {

    public Bitmap image;
    public int size;
    public long timestamp;

    public ImageCacheObject(Bitmap image) {
        this.image = image;
        this.size = bitmapSize(image);
        resetTimestamp();
    }

    /**
     * Called by ImageCache.getImage on every hit, which makes eviction go by last use.
     */
    public void resetTimestamp() {
        this.timestamp = new Date().getTime();
    }

    public static int bitmapSize(Bitmap image) {
        // Bytes per row times rows: a 100×50 ARGB_8888 bitmap has 400 bytes per row, so 400 × 50 =
        // 20,000.
        return image.getRowBytes() * image.getHeight();
    }
}
