/*
 * Lazily yields items from one of two sources, with the mode fixed by the constructor. In mode 0
 * it iterates a MappingIterator over the FilterSequence's inner MapSequence and keeps only items
 * the IsNullPredicate rejects, so it skips nulls. In mode 1 it walks a MapSequence's inner
 * sequence and yields items only while the function returns true, ending at the first false. Both
 * modes share a three-value state: -1 means not yet looked up, 1 means nextItem is ready, 0 means
 * finished. hasNext triggers the lookup and next hands the item over, so repeated hasNext calls
 * never skip items.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConditionalIterator implements Iterator, KMappedMarker {
    /**
     * 0 for the FilterSequence constructor and 1 for the MapSequence one; hasNext and next branch
     * on it.
     */
    public final int mode;
    public final Iterator iterator;
    public final Sequence source;
    public int state;
    /**
     * Holds the looked-up item between hasNext and next, and is cleared on handover.
     */
    public Object nextItem;

    public ConditionalIterator(FilterSequence filterSequence) {
        this.mode = 0;
        this.source = filterSequence;
        // Items come through the inner MapSequence's function before the null test.
        this.iterator = new MappingIterator((MapSequence) filterSequence.sequence);
        this.state = -1;
    }

    public ConditionalIterator(MapSequence mapSequence) {
        this.mode = 1;
        this.source = mapSequence;
        this.iterator = mapSequence.sequence.iterator();
        this.state = -1;
    }

    /**
     * Example: mapped items null, "a", null give "a" on the first call. The next call skips the
     * last null, runs out and sets state 0.
     */
    public void computeNextFiltered() {
        while (this.iterator.hasNext()) {
            Object next = this.iterator.next();
            Object predicate = ((FilterSequence) this.source).predicate;
            Boolean isNull = (Boolean) ((IsNullPredicate) predicate).invoke(next);
            if (isNull.booleanValue() == false) {
                this.nextItem = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    /**
     * Looks at only one item per call. A false result or an exhausted source sets state 0, and
     * because lookups happen only at -1, iteration then ends for good. Example: the test x > 0
     * over 3, -1, 5 yields only 3.
     */
    public void computeNextMatch() {
        if (this.iterator.hasNext()) {
            Object next = this.iterator.next();
            Object test = ((MapSequence) this.source).function;
            Boolean holds = (Boolean) ((Function1) test).invoke(next);
            if (holds.booleanValue()) {
                this.state = 1;
                this.nextItem = next;
                return;
            }
        }
        this.state = 0;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        switch (this.mode) {
            case 0:
                // A lookup happens only at state -1, so calling hasNext again does not advance the
                // source.
                if (this.state == -1) {
                    computeNextFiltered();
                }
                return this.state == 1;
            default:
                if (this.state == -1) {
                    computeNextMatch();
                }
                return this.state == 1;
        }
    }

    @Override // java.util.Iterator
    public Object next() {
        switch (this.mode) {
            case 0:
                if (this.state == -1) {
                    computeNextFiltered();
                }
                // State 0 means no item, so NoSuchElementException is thrown. Otherwise the item
                // is handed over and state goes back to -1, so the next call looks up a fresh
                // item.
                if (this.state != 0) {
                    Object item = this.nextItem;
                    this.nextItem = null;
                    this.state = -1;
                    return item;
                }
                throw new NoSuchElementException();
            default:
                if (this.state == -1) {
                    computeNextMatch();
                }
                if (this.state != 0) {
                    Object item = this.nextItem;
                    this.nextItem = null;
                    this.state = -1;
                    return item;
                }
                throw new NoSuchElementException();
        }
    }

    @Override // java.util.Iterator
    public void remove() {
        // Both modes reject removal because the iteration is read-only.
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
