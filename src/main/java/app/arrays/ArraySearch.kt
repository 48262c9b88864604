package app.arrays

val emptyArray = arrayOfNulls<Any>(0)

val emptyIntArray = IntArray(0)

// Returns the index of value within the first size elements, or the bitwise complement of its insertion point.
fun binarySearch(size: Int, value: Int, array: IntArray): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        // Unsigned shift halves the sum correctly even when lo + hi overflows Int.
        val mid = (lo + hi).ushr(1)
        val midVal = array[mid]
        when {
            midVal < value -> lo = mid + 1
            midVal > value -> hi = mid - 1
            else -> return mid
        }
    }
    // A miss returns -(insertion point) - 1, always negative; for example, insertion point 2 gives
    // -3.
    return lo.inv()
}

/**
 * Same contract as the IntArray version, with the arguments in a different order.
 */
fun binarySearch(array: LongArray, size: Int, value: Long): Int {
    var lo = 0
    var hi = size - 1
    while (lo <= hi) {
        val mid = (lo + hi).ushr(1)
        val midVal = array[mid]
        when {
            midVal < value -> lo = mid + 1
            midVal > value -> hi = mid - 1
            else -> return mid
        }
    }
    return lo.inv()
}
