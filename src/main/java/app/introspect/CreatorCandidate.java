/*
 * Pairs a member that takes parameters with a JsonCreator mode; both fields are final and set only
 * by the constructor.
 */
package app.introspect;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.introspect.AnnotatedWithParams;

public final class CreatorCandidate {
    public final AnnotatedWithParams param;
    public final JsonCreator.Mode type;

    public CreatorCandidate(AnnotatedWithParams annotatedWithParams, JsonCreator.Mode mode) {
        this.param = annotatedWithParams;
        this.type = mode;
    }
}
