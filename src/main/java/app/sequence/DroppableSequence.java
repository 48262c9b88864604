/*
 * Sequence that can build a view skipping n further items.
 */
package app.sequence;

import kotlin.sequences.Sequence;

public interface DroppableSequence extends Sequence {
    Sequence drop(int n);
}
