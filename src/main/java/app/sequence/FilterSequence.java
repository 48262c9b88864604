package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * Items of sequence for which predicate returns false (with an IsNullPredicate: the non-null ones).
 */
public final class FilterSequence implements Sequence {
    public final Sequence sequence;
    public final Object predicate;

    public FilterSequence(MapSequence sequence, IsNullPredicate predicate) {
        this.sequence = sequence;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new ConditionalIterator(this);
    }
}
