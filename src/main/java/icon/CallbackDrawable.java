package icon;

import android.graphics.drawable.Drawable;

/**
 * An abstract drawable that is also its own Drawable.Callback; subclasses supply
 * onDrawableChanged.
 */
public abstract class CallbackDrawable extends Drawable
 implements Drawable.Callback, DrawableWrapper
{

  public abstract void onDrawableChanged(Drawable drawable);
}
