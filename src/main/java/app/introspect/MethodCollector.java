package app.introspect;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.AnnotationCollector;
import com.fasterxml.jackson.databind.introspect.ClassIntrospector.MixInResolver;
import com.fasterxml.jackson.databind.introspect.MemberKey;
import com.fasterxml.jackson.databind.introspect.TypeResolutionContext;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Gathers the member methods of a class into a map by MemberKey. Mix-in methods come first and
 * their annotations win; a concrete method replaces an abstract one seen earlier.
 */
public final class MethodCollector {
    // The annotation introspector; without one no annotations are collected.
    public final AnnotationIntrospector introspector;
    public final MixInResolver mixInResolver;
    public final boolean collectAnnotations;

    public MethodCollector(AnnotationIntrospector introspector, MixInResolver mixInResolver, boolean collectAnnotations) {
        this.introspector = introspector;
        this.mixInResolver = introspector == null ? null : mixInResolver;
        this.collectAnnotations = collectAnnotations;
    }

    // Instance methods with at most two parameters, not synthetic or bridge methods.
    private static boolean isMemberMethod(Method method) {
        return !Modifier.isStatic(method.getModifiers()) && !method.isSynthetic() && !method.isBridge()
                && method.getParameterCount() <= 2;
    }

    // Adds the annotations whose types are not present yet.
    public AnnotationCollector mergeAnnotations(AnnotationCollector collector, Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (!collector.isPresent(annotation)) {
                collector = collector.addOrOverride(annotation);
            }
        }
        return collector;
    }

    public void addMethods(TypeResolutionContext resolver, Class cls, Map methods, Class mixIn) {
        if (mixIn != null) {
            addMixInMethods(resolver, cls, methods, mixIn);
        }
        if (cls == null) {
            return;
        }
        for (Method method : ClassUtil.getClassMethods(cls)) {
            if (!isMemberMethod(method)) {
                continue;
            }
            MemberKey key = new MemberKey(method);
            MethodHolder holder = (MethodHolder) methods.get(key);
            if (holder == null) {
                AnnotationCollector collector = this.introspector == null ? AnnotationCollector.emptyCollector()
                        : MemberAnnotationCollector.add(AnnotationCollector.emptyCollector(), method.getDeclaredAnnotations());
                methods.put(key, new MethodHolder(resolver, method, collector));
            } else {
                if (this.collectAnnotations) {
                    holder.annotations = mergeAnnotations(holder.annotations, method.getDeclaredAnnotations());
                }
                Method old = holder.method;
                if (old == null) {
                    holder.method = method;
                } else if (Modifier.isAbstract(old.getModifiers()) && !Modifier.isAbstract(method.getModifiers())) {
                    holder.method = method;
                    holder.resolver = resolver;
                }
            }
        }
    }

    public void addMixInMethods(TypeResolutionContext resolver, Class cls, Map methods, Class mixIn) {
        if (this.introspector == null) {
            return;
        }
        for (Class c = mixIn; c != null && c != cls && c != Object.class; c = c.getSuperclass()) {
            for (Method method : ClassUtil.getDeclaredMethods(c)) {
                if (!isMemberMethod(method)) {
                    continue;
                }
                MemberKey key = new MemberKey(method);
                MethodHolder holder = (MethodHolder) methods.get(key);
                Annotation[] annotations = method.getDeclaredAnnotations();
                if (holder == null) {
                    methods.put(key, new MethodHolder(resolver, null, MemberAnnotationCollector.add(AnnotationCollector.emptyCollector(), annotations)));
                } else if (this.collectAnnotations) {
                    holder.annotations = mergeAnnotations(holder.annotations, annotations);
                }
            }
        }
    }
}
