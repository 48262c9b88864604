package collections;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Adds no members of its own; it only joins raw List with KMappedMarker.
 */
public interface TrackedList extends List, KMappedMarker
{

}
