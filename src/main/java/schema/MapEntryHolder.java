package schema;

import java.util.LinkedHashMap;

public final class MapEntryHolder
{
  public final LinkedHashMap map;
  public final String name;
  public final String value;

  public MapEntryHolder(LinkedHashMap linkedHashMap, String str, String str2)
  {
    this.map = linkedHashMap;
    this.name = str;
    this.value = str2;
  }
}
