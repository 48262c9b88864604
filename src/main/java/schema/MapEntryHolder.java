/*
 * Final fields tie a LinkedHashMap to a name string and a value string. The class only carries
 * them.
 */
package schema;

import java.util.LinkedHashMap;

public final class MapEntryHolder
{
  public final LinkedHashMap map;
  public final String name;
  public final String value;

  public MapEntryHolder(LinkedHashMap map, String name, String value)
  {
    this.map = map;
    this.name = name;
    this.value = value;
  }
}
