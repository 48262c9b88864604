package app.sequence;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IterableSequence implements Iterable, KMappedMarker {
    public final FilterSequence sequence;

    public IterableSequence(FilterSequence filterSequence) {
        this.sequence = filterSequence;
    }

    /**
     * Each call gets its own ConditionalIterator over the same sequence.
     */
    @Override // java.lang.Iterable
    public Iterator iterator() {
        return new ConditionalIterator(this.sequence);
    }
}
