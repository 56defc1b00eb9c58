package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ak;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b
{
  /**
   * One reusable TypedValue per thread, so each lookup avoids an allocation and no two threads
   * ever share one.
   */
  private static final ThreadLocal<TypedValue> a_2 = new ThreadLocal<>();
  /**
   * Weak keys let a Context be collected along with its cached lists; every read and write holds
   * the lock c.
   */
  private static final WeakHashMap<Context, SparseArray<c>> b = new WeakHashMap<>(0);
  private static final Object c = new Object();
  
  public static ColorStateList a(Context context, int resId)
  {
    // From API 23 the platform resolves themed state lists itself, so the cache is bypassed
    // entirely.
    if (Build.VERSION.SDK_INT >= 23) {
      return context.getColorStateList(resId);
    }
    ColorStateList cachedList = d(context, resId);
    if (cachedList != null) {
      return cachedList;
    }
    ColorStateList inflatedList = c(context, resId);
    if (inflatedList != null)
    {
      synchronized (c)
      {
        SparseArray<c> entries = b.get(context);
        if (entries == null)
        {
          entries = new SparseArray<>();
          b.put(context, entries);
        }
        entries.append(resId, new c(inflatedList, context.getResources().getConfiguration()));
        return inflatedList;
      }
    }
    // Plain color values and lists that failed to inflate fall through to ContextCompat.
    return ContextCompat.getColorStateList(context, resId);
  }
  
  public static Drawable b(Context context, int resId)
  {
    return ak.a().a(context, resId);
  }
  
  private static ColorStateList c(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue value = a_2.get();
    if (value == null)
    {
      value = new TypedValue();
      a_2.set(value);
    }
    // Resolving references makes the type describe the final value, not an intermediate reference.
    resources.getValue(resId, value, true);
    // types 28..31 are plain color ints, not a state list resource
    if ((value.type >= 28) && (value.type <= 31)) {
      return null;
    }
    Resources xmlResources = context.getResources();
    XmlResourceParser xml = xmlResources.getXml(resId);
    try
    {
      return a.a(xmlResources, xml, context.getTheme());
    }
    catch (Exception e)
    {
      Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
      return null;
    }
  }
  
  private static ColorStateList d(Context context, int resId)
  {
    synchronized (c)
    {
      SparseArray<c> entries = b.get(context);
      if ((entries != null) && (entries.size() > 0))
      {
        c entry = entries.get(resId);
        if (entry != null)
        {
          // An entry is served only under the configuration it was stored with; a stale one is
          // removed so it is re-inflated.
          if (entry.b.equals(context.getResources().getConfiguration())) {
            return entry.a;
          }
          entries.remove(resId);
        }
      }
      return null;
    }
  }
}
