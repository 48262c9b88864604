package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * Items of sequence passed through function, a Function1.
 */
public final class MapSequence implements Sequence {
    public final Sequence sequence;
    public final Object function;

    public MapSequence(Sequence sequence, Object function) {
        this.sequence = sequence;
        this.function = function;
    }

    @Override
    public Iterator iterator() {
        return new MappingIterator(this);
    }
}
