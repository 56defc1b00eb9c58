package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables; hands on to appcompat's AppCompatDrawableManager.
 */
public final class ak
{
  private static final ak INSTANCE = new ak();

  public static ak a()
  {
    return INSTANCE;
  }

  public Drawable a(Context context, int resId)
  {
    return AppCompatDrawableManager.get().getDrawable(context, resId);
  }
}
