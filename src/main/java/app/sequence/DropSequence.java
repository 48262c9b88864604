/*
 * Skips the first count items of a wrapped sequence, and merges repeated drops into a single count
 * where the int sum allows.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class DropSequence implements Sequence, DroppableSequence {
    public final int count;
    public final Sequence sequence;

    public DropSequence(Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        // A negative count is rejected at construction, so count is always 0 or more.
        if (count < 0) {
            String message = "count must be non-negative, but was " + count + ".";
            throw new IllegalArgumentException(message.toString());
        }
    }

    @Override
    public Sequence drop(int n) {
        int newCount = this.count + n;
        // Example: count 5 and drop(3) give one DropSequence over the original source with count
        // 8. If the sum overflows, for example Integer.MAX_VALUE plus 1, this sequence is wrapped
        // instead.
        return newCount < 0 ? new DropSequence(this, n) : new DropSequence(this.sequence, newCount);
    }

    @Override
    public Iterator iterator() {
        return SequencesKt.drop(this.sequence, this.count).iterator();
    }
}
