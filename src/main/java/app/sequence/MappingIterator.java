/*
 * Iterates a MapSequence's inner sequence, passing each item through the sequence's function as
 * next is called. It does no filtering, so it has exactly as many items as the source, and remove
 * is refused.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;

public final class MappingIterator implements Iterator, KMappedMarker {
    public final MapSequence mapSource;
    public final Iterator iterator;

    public MappingIterator(MapSequence mapSequence) {
        this.mapSource = mapSequence;
        // The source iterator is taken once, when this iterator is built.
        this.iterator = mapSequence.sequence.iterator();
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        // Mirrors the source directly, because mapping neither drops nor buffers items.
        return this.iterator.hasNext();
    }

    @Override // java.util.Iterator
    public Object next() {
        Object item = this.iterator.next();
        Object function = this.mapSource.function;
        // The function runs once for each next call and never in hasNext.
        return ((Function1) function).invoke(item);
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
