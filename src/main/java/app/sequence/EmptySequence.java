package app.sequence;

import app.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptySequence implements Sequence, DroppableSequence {

    public static final EmptySequence INSTANCE = new EmptySequence();

    /**
     * Dropping from an empty sequence stays empty, so any n returns the shared instance.
     */
    @Override
    public Sequence drop(int n) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
