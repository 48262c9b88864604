/*
 * Hands each calling thread the JDK's own per-thread ThreadLocalRandom instance.
 */
package app.random.local

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * 简单粗暴，每个线程单独一个
 */
class ThreadLocalRandomProvider {
    fun getRandom(): Random = ThreadLocalRandom.current()
}
