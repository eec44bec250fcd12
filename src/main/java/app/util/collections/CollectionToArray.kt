/*
 * Copies a collection into an array by walking its iterator rather than trusting its reported
 * size. The array starts at collection.size, grows by about half when the iterator yields more
 * elements, and is trimmed when it yields fewer. toArray always returns its own array. toArrayInto
 * reuses the caller's array when it can hold the reported size, and otherwise allocates one of the
 * same component type.
 */
package app.util.collections

import java.util.Arrays

/**
 * Returned for every empty result of toArray, so empty collections cost no allocation; with length
 * zero it has no slots to share.
 */
private val EMPTY_ARRAY = arrayOf<Any?>()

/**
 * Returns EMPTY_ARRAY when the reported size is 0 or the iterator is empty from the start, and
 * otherwise returns an array whose length equals the number of elements the iterator yielded.
 */
fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    } else {
        val it = collection.iterator()
        if (!it.hasNext()) return EMPTY_ARRAY
        else {
            var result = arrayOfNulls<Any>(size)
            var index = 0

            // Each pass stores one element at index, and count is the number stored so far.
            while (true) {
                val count = index + 1
                result[index] = it.next()
                // The array is full; if the iterator is done too, the reported size was exact and
                // the array is returned as it is.
                if (count >= result.size) {
                    if (!it.hasNext()) return result
                    // the collection holds more elements than its size reported: grow by half
                    var newSize = (count * 3 + 1).ushr(1)
                    // For count 2 the growth step gives (2*3+1)>>>1 = 3, and for count 10 it gives
                    // 15. ushr(1) never yields a negative number, but once count*3+1 wraps the
                    // step can fail to exceed count. In that case the size jumps to the cap
                    // 2147483645, and a count already at the cap throws OutOfMemoryError.
                    if (newSize <= count) {
                        if (count >= 2147483645) {
                            throw OutOfMemoryError()
                        }

                        newSize = 2147483645
                    }

                    result = Arrays.copyOf(result, newSize)
                } else {
                    if (!it.hasNext()) {
                        // The iterator ran out early, so the array is cut to the elements actually
                        // stored; reported size 3 with two elements gives length 2.
                        result = Arrays.copyOf(result, count)
                        return result
                    }
                }

                index = count
            }
        }
    }
}

/**
 * Fills array when it can hold the reported size, and otherwise fills a new one. For an empty
 * collection it sets array[0] to null and returns array.
 */
fun toArrayInto(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size: Int = collection.size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator: Iterator<*> = collection.iterator()
        if (iterator.hasNext() == false) {
            if (array.size > 0) {
                array[0] = null
            }
        } else {
            // Array.newInstance keeps the runtime component type of the argument, so a String[]
            // argument gives a String[] result when it must be replaced.
            var result: Array<Any?> = (if ((size <= array.size)) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>)
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                // When the element count equals the caller's array length, that array is returned
                // with no null marker, because no slot is left for one.
                if (count >= result.size) {
                    if (iterator.hasNext() == false) {
                        return result
                    } else {
                        // Same growth rule and OutOfMemoryError cap as in toArray.
                        var newSize = (count * 3 + 1).ushr(1)
                        if (newSize <= count) {
                            if (count >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                        index = count
                    }
                } else if (iterator.hasNext() == false) {
                    // With a caller's array of 5 and two elements, the result is [a, b, null, old,
                    // old]; slots after the marker keep their earlier contents.
                    if (result == array) {
                        // the caller's array was big enough: mark the end with null
                        result[count] = null
                        return result
                    } else {
                        // An allocated or grown array is trimmed to exactly count elements.
                        return Arrays.copyOf(result, count)
                    }
                } else {
                    index = count
                }
            }
        }
    }

    // Reached only when the collection reports size 0 or yields nothing.
    return array
}
