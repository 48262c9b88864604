/*
 * Base for drawables that act as a Drawable.Callback and a WrappedDrawable, with an abstract hook
 * for when a drawable changes.
 */
package icon;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.WrappedDrawable;

public abstract class CallbackDrawable extends Drawable
 implements Drawable.Callback, WrappedDrawable
{

  public abstract void onDrawableChanged(Drawable drawable);
}
