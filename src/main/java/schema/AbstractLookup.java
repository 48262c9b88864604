package schema;

import lookup.Lookup;

/**
 * This class adds no members, so every Lookup method is left to subclasses.
 */
public abstract class AbstractLookup
        implements Lookup {
}
