package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the chat keeps its image files: the camera's photos in the app's pictures folder, other
 * images in its cache.
 */
public class CacheFileStore {
    /**
     * A new file path for a camera photo, or null when there is no external storage.
     */
    public static String createCameraFilePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "camera_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir.getPath();
    }
}
