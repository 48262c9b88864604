/*
 * Compares any two values as Comparable, in natural or reversed order depending on direction, and
 * the companion holds one shared instance for each order.
 */
package comparators

class NaturalOrderComparator(
    @JvmField val direction: Int // 0 = natural, 1 = reversed
) : java.util.Comparator<Any?> {
    /**
     * Both arguments must be non-null Comparables; otherwise the cast throws. Any direction other
     * than 0 reverses the order.
     */
    override fun compare(left: Any?, right: Any?): Int {
        val leftComparable = left as Comparable<Any?>
        val rightComparable = right as Comparable<Any?>
        return when (direction) {
            0 -> leftComparable.compareTo(rightComparable)
            else -> rightComparable.compareTo(leftComparable)
        }
    }

    /**
     * Returns the shared opposite instance instead of wrapping this one.
     */
    override fun reversed(): java.util.Comparator<Any?> = when (direction) {
        0 -> REVERSED
        else -> NATURAL
    }

    companion object {
        @JvmField
        val NATURAL = NaturalOrderComparator(0)

        @JvmField
        val REVERSED = NaturalOrderComparator(1)
    }
}
