/*
 * Gives a coroutine context element single-element behaviour: fold applies the operation once to
 * the element itself, and get returns the element only when the requested key equals its own.
 */
package context.element

abstract class AbstractContextElement(override val key: kotlin.coroutines.CoroutineContext.Key<*>) : kotlin.coroutines.CoroutineContext.Element {
    final override fun <R> fold(initial: R, operation: (R, kotlin.coroutines.CoroutineContext.Element) -> R): R {
        return operation(initial, this)
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun <E : kotlin.coroutines.CoroutineContext.Element> get(key: kotlin.coroutines.CoroutineContext.Key<E>): E? {
        return if (this.key == key) this as E else null
    }
}
