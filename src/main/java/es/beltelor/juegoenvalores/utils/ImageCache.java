/*
 * A bitmap cache with a byte budget, keyed by string. When a new image would go over the budget,
 * the entry whose timestamp is oldest is removed, one at a time. Reads refresh the timestamp, so
 * the entry least recently used goes first.
 */
package es.beltelor.juegoenvalores.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {

    public int maxSize;
    public int totalSize;
    public HashMap<String, ImageCacheObject> storage;

    public ImageCache(int size) {
        storage = new HashMap<String, ImageCacheObject>();
        maxSize = size;
        totalSize = 0;
    }

    public void putImage(String key, Bitmap image) {

        ImageCacheObject imageObject = new ImageCacheObject(image);

        // Example: maxSize 100, totalSize 90, new image 30. Entries are removed, oldest first,
        // until the total is at most 70.
        while (totalSize + imageObject.size > maxSize) {

            ImageCacheObject oldestObject = null;
            String oldestKey = null;

            for (String existingKey : storage.keySet()) {
                ImageCacheObject object = storage.get(existingKey);
                if (oldestObject == null || oldestObject.timestamp > object.timestamp) {
                    oldestObject = object;
                    oldestKey = existingKey;
                }
            }

            if (oldestObject != null) {
                storage.remove(oldestKey);
                totalSize -= oldestObject.size;
            } else {
                // With the map empty there is nothing left to remove, so an image bigger than
                // maxSize is still stored and totalSize ends above maxSize.
                break;
            }
        }

        ImageCacheObject previous = storage.put(key, imageObject);
        totalSize += imageObject.size;
        // Putting an image under a key already used replaces the old entry, so its size is taken
        // back out of the total.
        if (previous != null) {
            totalSize -= previous.size;
        }
    }

    public Bitmap getImage(String key) {

        ImageCacheObject object = storage.get(key);
        if (object != null) {
            object.resetTimestamp();
            return object.image;
        } else {
            return null;
        }
    }
}
