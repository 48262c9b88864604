/*
 * Looks up Throwable's one-argument addSuppressed method once, when the companion is initialised,
 * and exposes it as addSuppressedMethod; it stays null if no public method with that name takes
 * exactly one Throwable.
 */
package suppression

abstract class ThrowableSuppression {
    companion object {
        @JvmField
        val addSuppressedMethod: java.lang.reflect.Method?

        init {
            // Look up Throwable.addSuppressed(Throwable) reflectively
            val methods = java.lang.Throwable::class.java.methods
            var method: java.lang.reflect.Method? = null
            for (currentMethod in methods) {
                if (currentMethod.name == "addSuppressed") {
                    val parameters = currentMethod.parameterTypes
                    // The single parameter must be exactly Throwable, and the first match ends the
                    // search.
                    if (parameters.size == 1 && parameters[0] == java.lang.Throwable::class.java) {
                        method = currentMethod
                        break
                    }
                }
            }
            this.addSuppressedMethod = method
            for (m in methods) {
                if (m.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
