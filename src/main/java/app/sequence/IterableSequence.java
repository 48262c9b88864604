package app.sequence;

import app.iterators.FilterSequenceIterator;
import app.markers.MappedMarker;

import java.util.Iterator;

public final class IterableSequence implements Iterable, MappedMarker {
    public final FilterSequence sequence;

    public IterableSequence(FilterSequence filterSequence) {
        this.sequence = filterSequence;
    }

    /**
     * Each call gets its own FilterSequenceIterator over the same sequence.
     */
    @Override // java.lang.Iterable
    public Iterator iterator() {
        return new FilterSequenceIterator(this.sequence);
    }
}
