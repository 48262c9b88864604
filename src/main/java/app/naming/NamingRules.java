/*
 * Bundles private helpers that compute a property name from the current name, either through a
 * fastjson2 naming strategy or through a plain function.
 */
package app.naming;

import com.alibaba.fastjson2.PropertyNamingStrategy;
import com.alibaba.fastjson2.filter.Filter;
import com.alibaba.fastjson2.util.BeanUtils;

import java.util.function.Function;

@SuppressWarnings("rawtypes")
public interface NamingRules extends Filter {

    /**
     * Hands the current name and the strategy's enum constant name to BeanUtils.fieldName and
     * returns its result.
     */
    private static String ofStrategy(PropertyNamingStrategy strategy, Object object, String current, Object obj) {
        return BeanUtils.fieldName(current, strategy.name());
    }

    /**
     * The function's result is cast to String, so a function returning another type fails with
     * ClassCastException.
     */
    private static String ofFunction(Function function, Object object, String current, Object obj) {
        return (String) function.apply(current);
    }

    private static String composeStep(NamingRules left, NamingRules right, Object object, String current, Object obj) {
        // Always fails: checks the right-hand rule, then throws.
        ((AbstractNamer) right).getClass();
        throw null;
    }
}
