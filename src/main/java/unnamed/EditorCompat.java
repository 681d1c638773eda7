/*
 * Saves SharedPreferences edits with Editor.apply() when the platform has that method, which is
 * looked up once by reflection into a static field. It falls back to commit() otherwise.
 */
package unnamed;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat
{
  private static final Method applyMethod = loadApplyMethod();

  // looked up reflectively; null when the editor has no apply()
  private static Method loadApplyMethod()
  {
    Method method = null;
    try
    {
      method = SharedPreferences.Editor.class.getMethod("apply");
    }
    catch (NoSuchMethodException e)
    {
    }
    return method;
  }

  public static void applyOrCommit(SharedPreferences.Editor editor)
  {
    if (applyMethod != null)
      try
      {
        applyMethod.invoke(editor, new Object[0]);
        return;
      }
      catch (InvocationTargetException e)
      {
      }
      catch (IllegalAccessException e)
      {
      }
    // Reached when apply is absent or its reflective call threw.
    editor.commit();
  }
}
