/*
 * Abstract contract for an annotated program element: its reflective element, annotation lookup,
 * raw class, resolved JavaType and name, plus required equals, hashCode and toString.
 */
package app.introspect;

import com.fasterxml.jackson.databind.JavaType;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;

public abstract class AnnotatedBase {
    public abstract AnnotatedElement getAnnotated();

    public abstract Annotation getAnnotation(Class cls);

    public abstract Class getRawType();

    public abstract JavaType getType();

    public abstract boolean equals(Object obj);

    public abstract String getName();

    public abstract int hashCode();

    public abstract String toString();
}
