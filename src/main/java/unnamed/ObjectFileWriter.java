/*
 * Writes one object to a file with Java serialization, first creating the directory and deleting
 * any existing file; failures are logged, not thrown. getFilesDirPath gives the app's internal
 * files directory as a path to pass in.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ObjectFileWriter {
    private static final String TAG = ObjectFileWriter.class.getSimpleName();

    public static void writeObject(String path, String name, Object target) {
    	File dir = new File(path);
    	if(!dir.exists()) {
    		dir.mkdirs();
    	}
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File file = new File(path, name);
        // The old file is deleted before writing, so a failed write leaves no file or a partial
        // one rather than the previous content.
        if (file.exists()) {
            file.delete();
        }
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // target and its fields must be Serializable; otherwise NotSerializableException, an
            // IOException, is thrown and logged.
            oos.writeObject(target);
            oos.flush();
        } catch (FileNotFoundException e) {
            WxLog.warn(TAG, e);
        } catch (IOException e) {
            WxLog.warn(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getFilesDirPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }
}
