package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.v4.content.res.ColorStateListInflaterCompat;

/**
 * Inflates a color state list from XML; hands on to support-compat.
 */
final class a
{
  static ColorStateList a(Resources resources, XmlResourceParser parser, Resources.Theme theme) throws Exception
  {
    return ColorStateListInflaterCompat.createFromXml(resources, parser, theme);
  }
}
