package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

/**
 * A cached color state list and the configuration it was inflated under.
 */
final class c
{
  final ColorStateList a;
  final Configuration b;

  c(ColorStateList value, Configuration configuration)
  {
    a = value;
    b = configuration;
  }
}
