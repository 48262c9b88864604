package collections;

import java.util.List;

/**
 * Adds no members of its own; it only joins raw List with T3.CollectionMarker.
 */
public interface TrackedList extends List, T3.CollectionMarker
{

}
