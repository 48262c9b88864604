package app.sequence;

import kotlin.sequences.SequenceScope;

/**
 * Adds nothing to SequenceScope; subclasses get only what SequenceScope defines.
 */
public abstract class SequenceBase extends SequenceScope {
}
