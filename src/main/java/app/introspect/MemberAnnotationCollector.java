package app.introspect;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.introspect.AnnotatedConstructor;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotationCollector;
import com.fasterxml.jackson.databind.introspect.AnnotationMap;
import com.fasterxml.jackson.databind.introspect.ClassIntrospector.MixInResolver;
import com.fasterxml.jackson.databind.introspect.TypeResolutionContext;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.databind.util.ClassUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds AnnotatedClass's creators (constructors and factory methods) and fields with their
 * annotations, mix-in annotations overriding the class's own. With pruneIgnored off, members get
 * empty annotation maps.
 */
public final class MemberAnnotationCollector {
    public final Object owner;
    public Object creator;
    public final boolean pruneIgnored;
    public final AnnotationIntrospector annotationIntrospector;
    public final TypeFactory typeFactory;
    public final MixInResolver mixInResolver;

    public MemberAnnotationCollector(AnnotationIntrospector annotationIntrospector, AnnotatedClass owner, boolean pruneIgnored) {
        this.annotationIntrospector = annotationIntrospector;
        this.owner = owner;
        this.pruneIgnored = pruneIgnored;
        this.typeFactory = null;
        this.mixInResolver = null;
    }

    public MemberAnnotationCollector(AnnotationIntrospector annotationIntrospector, TypeFactory typeFactory, MixInResolver mixInResolver, boolean pruneIgnored) {
        this.annotationIntrospector = annotationIntrospector;
        this.owner = null;
        this.pruneIgnored = pruneIgnored;
        this.typeFactory = typeFactory;
        this.mixInResolver = mixInResolver;
    }

    // Adds each annotation, replacing one of the same type already there.
    public static AnnotationCollector add(AnnotationCollector collector, Annotation[] annotations) {
        if (annotations != null) {
            for (Annotation annotation : annotations) {
                collector = collector.addOrOverride(annotation);
            }
        }
        return collector;
    }

    private AnnotationMap[] parameterAnnotations(int count, Annotation[][] own, Annotation[][] mixIn) {
        AnnotationMap[] maps = new AnnotationMap[count];
        // An inner class's constructor has no annotations for its leading outer-instance parameter.
        int offset = count - own.length;
        for (int i = 0; i < count; i++) {
            AnnotationCollector collector = AnnotationCollector.emptyCollector();
            int j = i - offset;
            if (this.pruneIgnored && j >= 0) {
                collector = add(collector, own[j]);
                if (mixIn != null && j < mixIn.length) {
                    collector = add(collector, mixIn[j]);
                }
            }
            maps[i] = collector.asAnnotationMap();
        }
        return maps;
    }

    public AnnotationMap collectAnnotations(ClassUtil.Ctor main, ClassUtil.Ctor mixIn) {
        AnnotationCollector collector = AnnotationCollector.emptyCollector();
        if (this.pruneIgnored) {
            collector = add(collector, main.getDeclaredAnnotations());
            if (mixIn != null) {
                collector = add(collector, mixIn.getDeclaredAnnotations());
            }
        }
        return collector.asAnnotationMap();
    }

    public AnnotatedConstructor createConstructor(ClassUtil.Ctor ctor, ClassUtil.Ctor mixIn) {
        AnnotationMap[] params = parameterAnnotations(ctor.getParamCount(), ctor.getParameterAnnotations(),
                mixIn == null ? null : mixIn.getParameterAnnotations());
        return new AnnotatedConstructor((TypeResolutionContext) this.owner, ctor.getConstructor(), collectAnnotations(ctor, mixIn), params);
    }

    public AnnotatedMethod createMethod(Method method, TypeResolutionContext resolver, Method mixIn) {
        AnnotationCollector collector = AnnotationCollector.emptyCollector();
        if (this.pruneIgnored) {
            collector = add(collector, method.getDeclaredAnnotations());
            if (mixIn != null) {
                collector = add(collector, mixIn.getDeclaredAnnotations());
            }
        }
        AnnotationMap[] params = parameterAnnotations(method.getParameterCount(), method.getParameterAnnotations(),
                mixIn == null ? null : mixIn.getParameterAnnotations());
        return new AnnotatedMethod(resolver, method, collector.asAnnotationMap(), params);
    }

    /**
     * Instance fields (and enum constants) of the type and its superclasses, superclass fields
     * first, keyed by name; null when there are none.
     */
    public Map collectFields(TypeResolutionContext resolver, JavaType type) {
        JavaType parent = type.getSuperClass();
        if (parent == null) {
            return null;
        }
        Map fields = collectFields(new TypeResolutionContext.Basic(this.typeFactory, parent.getBindings()), parent);
        Class cls = type.getRawClass();
        for (Field field : ClassUtil.getDeclaredFields(cls)) {
            if (!field.isEnumConstant() && (field.isSynthetic() || Modifier.isStatic(field.getModifiers()))) {
                continue;
            }
            if (fields == null) {
                fields = new LinkedHashMap();
            }
            AnnotationCollector collector = AnnotationCollector.emptyCollector();
            if (this.pruneIgnored) {
                collector = add(collector, field.getDeclaredAnnotations());
            }
            fields.put(field.getName(), new FieldHolder(resolver, field, collector));
        }
        if (fields != null && this.mixInResolver != null) {
            Class mixIn = this.mixInResolver.findMixInClassFor(cls);
            // A mix-in (or its superclasses) adds annotations to fields of the same name.
            for (Class c = mixIn; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : ClassUtil.getDeclaredFields(c)) {
                    FieldHolder holder = (FieldHolder) fields.get(field.getName());
                    if (holder != null) {
                        holder.annotations = add(holder.annotations, field.getDeclaredAnnotations());
                    }
                }
            }
        }
        return fields;
    }
}
