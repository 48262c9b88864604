/*
 * Holds private helpers that map a property value keyed by its property name: each applies a
 * function or a map lookup only when the key passes a predicate or equals a target, and otherwise
 * returns the value unchanged.
 */
package app.naming;

import com.alibaba.fastjson2.filter.Filter;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

@SuppressWarnings("rawtypes")
public interface ValueTransform extends Filter {

    /**
     * A null predicate means every key matches, so the function then runs for all properties.
     */
    private static Object ofPredicated(Predicate predicate, Function function, Object object, String key, Object value) {
        if (predicate == null || predicate.test(key)) {
            return function.apply(value);
        }
        return value;
    }

    /**
     * A null target matches every key. containsKey separates a value mapped to null from one
     * absent from the map: with map {"a" → null}, value "a" becomes null, while value "b" is
     * returned as is.
     */
    private static Object ofKeyedMap(String target, Map map, Object object, String key, Object value) {
        if (target == null || target.equals(key)) {
            Object v = map.get(value);
            if (v != null || map.containsKey(value)) {
                return v;
            }
        }
        return value;
    }

    /**
     * Same key rule as the map form, and the mapper's result is returned even when it is null.
     */
    private static Object ofKeyedMapper(String target, Function mapper, Object object, String key, Object value) {
        if (target == null || target.equals(key)) {
            return mapper.apply(value);
        }
        return value;
    }

    private static Object composeStep(ValueTransform left, ValueTransform right, Object object, String key, Object value) {
        // Always fails: checks the right-hand transform, then throws.
        ((AbstractFilter) right).getClass();
        throw null;
    }
}
