package app.random.pool

import app.threadlocal.KindThreadLocal
import java.util.Random

/**
 * Serves a Random from a per-thread slot of a KindThreadLocal built with 4.
 */
class PooledRandomProvider : RandomProvider() {
    @JvmField
    val pool = KindThreadLocal(4)

    override fun getRandom(): Random {
        // Cast assumes that slot yields a Random.
        return pool.get() as Random
    }
}
