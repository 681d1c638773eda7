/*
 * Stores ints, longs and strings in the private SharedPreferences file "channel_pre" of the
 * application held by IMChannel. getPrefs opens the file once and caches it, so
 * IMChannel.getApplication() must be non-null before any getter or setter runs, or
 * IllegalStateException is thrown. Writes go through EditorCompat.applyOrCommit, and the plain
 * getters default to 0 or "".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.channel.IMChannel;

public class ChannelPrefs
{
  /**
   * Set lazily by getPrefs and never reset, so later calls reuse the first application's file.
   */
  private static SharedPreferences prefs = null;

  /**
   * The application check runs on every call, even after prefs is cached.
   */
  private static SharedPreferences getPrefs()
  {
    if (IMChannel.getApplication() == null) {
      throw new IllegalStateException("must call IMChannel.prepare() first");
    }

    if (prefs != null) {
      return prefs;
    }

    prefs = IMChannel.getApplication().getSharedPreferences("channel_pre", 0);
    return prefs;
  }

  public static void putInt(String aKey, int aValue)
  {
    SharedPreferences sprefs = getPrefs();
    SharedPreferences.Editor editor = sprefs.edit();
    editor.putInt(aKey, aValue);
    EditorCompat.applyOrCommit(editor);
  }

  public static int getInt(String aKey) {
    return getIntOrDefault(aKey, 0);
  }

  public static int getIntOrDefault(String aKey, int aDefault) {
    SharedPreferences sprefs = getPrefs();
    return sprefs.getInt(aKey, aDefault);
  }

  public static void putLong(String aKey, long aValue) {
    SharedPreferences sprefs = getPrefs();
    SharedPreferences.Editor editor = sprefs.edit();
    editor.putLong(aKey, aValue);
    EditorCompat.applyOrCommit(editor);
  }

  public static long getLong(String aKey) {
    return getLongOrDefault(aKey, 0);
  }

  public static long getLongOrDefault(String aKey, long aDefault) {
    SharedPreferences sprefs = getPrefs();
    return sprefs.getLong(aKey, aDefault);
  }

  public static void putString(String aKey, String aValue) {
    SharedPreferences sprefs = getPrefs();
    SharedPreferences.Editor editor = sprefs.edit();
    editor.putString(aKey, aValue);
    EditorCompat.applyOrCommit(editor);
  }

  public static String getString(String aKey) {
    return getStringOrDefault(aKey, "");
  }

  public static String getStringOrDefault(String aKey, String aDefault) {
    SharedPreferences sprefs = getPrefs();
    return sprefs.getString(aKey, aDefault);
  }
  /**
   * Reads the same "channel_pre" file through a caller-supplied context, so it needs no prior
   * IMChannel setup.
   */
  public static int getIntFromContext(Context aContext, String aKey, int aDefault){
	  SharedPreferences sprefs = aContext.getSharedPreferences("channel_pre", 0);
	  return sprefs.getInt(aKey, aDefault);
  }
}
