package app.introspect;

import com.fasterxml.jackson.databind.introspect.AnnotationCollector;
import com.fasterxml.jackson.databind.introspect.TypeResolutionContext;

import java.lang.reflect.Field;

/**
 * One field being collected, with the context its type resolves in and its annotations so far.
 */
public final class FieldHolder {
    public final TypeResolutionContext resolver;
    public final Field field;
    public AnnotationCollector annotations;

    public FieldHolder(TypeResolutionContext resolver, Field field, AnnotationCollector annotations) {
        this.resolver = resolver;
        this.field = field;
        this.annotations = annotations;
    }
}
