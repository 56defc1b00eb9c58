/*
 * On API 23 and later, color state list lookups go straight to the framework. On older versions
 * they are inflated through ColorStateListInflaterCompat and cached per Context and resource id,
 * with the Context held as a weak key. A cached list is reused only while the Context's current
 * Configuration equals the one stored with it. When inflation yields nothing, because the value is
 * a plain color or the XML fails to parse, the lookup falls back to ContextCompat.
 */
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources
{
  /**
   * One TypedValue per thread, reused by inflateColorStateList so that lookups on different
   * threads never overwrite each other's value.
   */
  private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();
  /**
   * Weak keys let a Context be collected along with its cached lists; every read and write holds
   * the lock cacheLock.
   */
  private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> cachedLists = new WeakHashMap<>(0);
  private static final Object cacheLock = new Object();
  
  /**
   * The cache lookup and the insert take the lock in two separate sections, so two threads that
   * miss at the same time may both inflate the same id.
   */
  public static ColorStateList getColorStateList(Context context, int resId)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return context.getColorStateList(resId);
    }
    ColorStateList cachedList = getCachedColorStateList(context, resId);
    if (cachedList != null) {
      return cachedList;
    }
    ColorStateList inflatedList = inflateColorStateList(context, resId);
    if (inflatedList != null)
    {
      synchronized (cacheLock)
      {
        SparseArray<ColorStateListCacheEntry> entries = cachedLists.get(context);
        if (entries == null)
        {
          entries = new SparseArray<>();
          cachedLists.put(context, entries);
        }
        // The entry records the configuration in effect now, which getCachedColorStateList
        // compares on later reads.
        entries.append(resId, new ColorStateListCacheEntry(inflatedList, context.getResources().getConfiguration()));
        return inflatedList;
      }
    }
    // Reached when inflateColorStateList returned null, either for a plain color value or for a
    // failed parse.
    return ContextCompat.getColorStateList(context, resId);
  }
  
  public static Drawable getDrawable(Context context, int resId)
  {
    return AppCompatDrawableManager.get().getDrawable(context, resId);
  }
  
  private static ColorStateList inflateColorStateList(Context context, int resId)
  {
    Resources resources = context.getResources();
    TypedValue value = typedValues.get();
    if (value == null)
    {
      value = new TypedValue();
      typedValues.set(value);
    }
    // The true argument resolves references, so the type check below sees the final value.
    resources.getValue(resId, value, true);
    // plain color ints are not a state list resource
    if ((value.type >= TypedValue.TYPE_FIRST_COLOR_INT) && (value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
      return null;
    }
    Resources xmlResources = context.getResources();
    XmlResourceParser xml = xmlResources.getXml(resId);
    try
    {
      return ColorStateListInflaterCompat.createFromXml(xmlResources, xml, context.getTheme());
    }
    catch (Exception e)
    {
      // Returning null makes getColorStateList fall back to ContextCompat instead of propagating
      // the error.
      Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
      return null;
    }
  }
  
  private static ColorStateList getCachedColorStateList(Context context, int resId)
  {
    synchronized (cacheLock)
    {
      SparseArray<ColorStateListCacheEntry> entries = cachedLists.get(context);
      if ((entries != null) && (entries.size() > 0))
      {
        ColorStateListCacheEntry entry = entries.get(resId);
        if (entry != null)
        {
          // On a configuration mismatch, such as after rotation or a locale change, the stale
          // entry is removed so that the caller inflates again.
          if (entry.configuration.equals(context.getResources().getConfiguration())) {
            return entry.value;
          }
          entries.remove(resId);
        }
      }
      return null;
    }
  }
}
