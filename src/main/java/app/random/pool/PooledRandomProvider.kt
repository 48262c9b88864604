package app.random.pool

import java.util.Random

/**
 * Serves a Random from a per-thread slot of a ThreadLocal that starts each thread with a new Random.
 */
class PooledRandomProvider {
    @JvmField
    val pool: ThreadLocal<Random> = ThreadLocal.withInitial { Random() }

    fun getRandom(): Random {
        return pool.get()
    }
}
