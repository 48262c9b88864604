package schema;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.function.IntFunction;

public final class SwitchIntFunction implements IntFunction
{
  public final int kind;
  public final Object value;

  /**
   * Every kind stores value unchanged, so only kind picks the apply branch. Any kind other than 0
   * or 1 takes the last branch.
   */
  public SwitchIntFunction(Object value, int i)
  {
    switch (this.kind = i)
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
  public final Object apply(int i)
  {
    switch (this.kind)
    {
      case 0:
        return ((Object[]) this.value)[i];
      case 1:
        return Array.get(this.value, i);
      default:
        // Here value must be an Iterator; kind 0 needs an Object array instead.
        return ((Iterator) this.value).next();
    }
  }
}
