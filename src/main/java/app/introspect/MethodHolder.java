package app.introspect;

import com.fasterxml.jackson.databind.introspect.AnnotationCollector;
import com.fasterxml.jackson.databind.introspect.TypeResolutionContext;

import java.lang.reflect.Method;

/**
 * One member method being collected: the context its types resolve in, the method (null while only
 * a mix-in declares it) and the annotations gathered so far.
 */
public final class MethodHolder {
    public TypeResolutionContext resolver;
    public Method method;
    public AnnotationCollector annotations;

    public MethodHolder(TypeResolutionContext resolver, Method method, AnnotationCollector annotations) {
        this.resolver = resolver;
        this.method = method;
        this.annotations = annotations;
    }
}
