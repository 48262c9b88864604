package res;

import java.util.WeakHashMap;

/**
 * Shared state of ContextSupport.loadColorStateList: the entries per key (SparseArray by resource
 * id), their lock, and one TypedValue per thread.
 */
public final class ColorStateListCache {
    public static final Object lock = new Object();
    /**
     * Weak keys let an entry go once its key is no longer referenced elsewhere.
     */
    public static final WeakHashMap caches = new WeakHashMap(0);
    public static final ThreadLocal tempTypedValue = new ThreadLocal();

    private ColorStateListCache() {
    }
}
