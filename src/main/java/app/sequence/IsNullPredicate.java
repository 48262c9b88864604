/*
 * Function1 that returns Boolean true exactly when its argument is null.
 */
package app.sequence;

import kotlin.jvm.functions.Function1;

public final class IsNullPredicate implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return obj == null;
    }
}
