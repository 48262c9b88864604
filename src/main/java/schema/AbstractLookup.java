package schema;

import com.fasterxml.jackson.databind.util.LookupCache;

/**
 * This class adds no members, so every LookupCache method is left to subclasses.
 */
public abstract class AbstractLookup
        implements LookupCache {
}
