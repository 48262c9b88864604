/*
 * Turns one of three sources into an IntFunction chosen by kind. Kind 0 indexes an Object array,
 * kind 1 reads any array reflectively, so primitive elements come back boxed, and any other kind
 * reads from an Iterator.
 */
package schema;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.function.IntFunction;

public final class SwitchIntFunction implements IntFunction
{
  public final int kind;
  public final Object value;

  public SwitchIntFunction(Object value, int kind)
  {
    switch (this.kind = kind)
    {
      case 0:
      {
        this.value = value;
        break;
      }
      case 1:
      {
        this.value = value;
        break;
      }
      default:
        this.value = value;
        break;
    }
  }

  @Override
  public final Object apply(int index)
  {
    switch (this.kind)
    {
      case 0:
        return ((Object[]) this.value)[index];
      case 1:
        return Array.get(this.value, index);
      default:
        // The index is ignored here: each call advances the iterator, and calls past its end throw
        // NoSuchElementException.
        return ((Iterator) this.value).next();
    }
  }
}
