package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture to send as a JPEG file in the image cache.
 */
public class BitmapSaver {
    /**
     * The file's path, or null when there is no bitmap or it could not be written.
     */
    public static String save(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(CacheFileStore.getImageCacheDir(context), "send_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
