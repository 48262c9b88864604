/*
 * Static helpers cast an untyped object to android.graphics.drawable.Icon and return its resource
 * id, resource package, type or URI. Each is marked not to be inlined, and an argument that is not
 * an Icon throws ClassCastException.
 */
package icon;

import android.graphics.drawable.Icon;
import android.net.Uri;

import androidx.annotation.DoNotInline;

public abstract  class IconReader
{
  @DoNotInline public static int getResId(Object icon){return ((Icon) icon).getResId();};
  @DoNotInline public static String getResPackage(Object icon){return ((Icon) icon).getResPackage();};
  @DoNotInline public static int getType(Object icon){return ((Icon) icon).getType();};
  @DoNotInline public static Uri getUri(Object icon){return ((Icon) icon).getUri();};
}
