package app.sequence;

import app.base.AbstractBase;

/**
 * Adds nothing to AbstractBase; subclasses get only what AbstractBase defines.
 */
public abstract class SequenceBase extends AbstractBase {
}
