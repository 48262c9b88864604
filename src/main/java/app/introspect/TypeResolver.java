/*
 * Single-method contract that turns a reflective Type into a JavaType.
 */
package app.introspect;

import com.fasterxml.jackson.databind.JavaType;

import java.lang.reflect.Type;

public interface TypeResolver {
    JavaType resolveType(Type type);
}
