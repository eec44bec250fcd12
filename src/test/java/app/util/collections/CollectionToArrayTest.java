/*
 * Checks toArray and toArrayInto against the Collection.toArray contract. It uses collections
 * whose reported size differs from what their iterators yield, so only iteration may decide the
 * result length. toArray must return a shared empty array and must grow or trim its result.
 * toArrayInto must reuse a large enough target, null the slot after the last element, or allocate
 * a new array of the target's runtime type.
 */
package app.util.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Job 17: toArray / toArrayInto as Collection.toArray does. */
public class CollectionToArrayTest {

    /** Reports a size other than the number of elements its iterator yields. */
    private static AbstractCollection<Object> lying(int size, Object... elements) {
        // size is returned as given, so lying(2, 1, ..., 7) claims 2 elements while iterating 7.
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    // job 17: toArray sizes
    @Test
    public void toArraySizes() {
        assertSame(CollectionToArrayKt.toArray(Collections.emptyList()), CollectionToArrayKt.toArray(Collections.emptySet()));
        // A collection that claims 3 elements but yields none still gets the same shared empty
        // array.
        assertSame(CollectionToArrayKt.toArray(Collections.emptyList()), CollectionToArrayKt.toArray(lying(3)));
        assertArrayEquals(new Object[]{"a", "b", "c"}, CollectionToArrayKt.toArray(Arrays.asList("a", "b", "c")));
        // With size 2 and 7 elements, the result grows to hold all 7; below, size 5 with 3
        // elements is trimmed to length 3.
        assertArrayEquals(new Object[]{1, 2, 3, 4, 5, 6, 7}, CollectionToArrayKt.toArray(lying(2, 1, 2, 3, 4, 5, 6, 7)));
        assertArrayEquals(new Object[]{1, 2, 3, 4}, CollectionToArrayKt.toArray(lying(2, 1, 2, 3, 4)));
        assertArrayEquals(new Object[]{1, 2, 3}, CollectionToArrayKt.toArray(lying(5, 1, 2, 3)));
    }

    // job 17: toArrayInto fills the given array or makes one of its type
    @Test
    public void toArrayIntoReusesOrAllocates() {
        Object[] big = {"x", "x", "x", "x"};
        assertSame(big, CollectionToArrayKt.toArrayInto(Arrays.asList("a", "b"), big));
        // Two elements fill slots 0 and 1, slot 2 is set to null as an end marker, and slot 3
        // keeps its "x".
        assertArrayEquals(new Object[]{"a", "b", null, "x"}, big);
        String[] exact = new String[2];
        assertSame(exact, CollectionToArrayKt.toArrayInto(Arrays.asList("a", "b"), exact));
        Object[] small = CollectionToArrayKt.toArrayInto(Arrays.asList("a", "b", "c"), new String[1]);
        // A too-small String[1] is replaced by a new String[] of length 3, not an Object[].
        assertEquals(String[].class, small.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c"}, small);
        Object[] grown = CollectionToArrayKt.toArrayInto(lying(1, "a", "b", "c"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"a", "b", "c"}, grown);
        // The collection claims size 3 but yields one element, so the String[1] target fits it and
        // the result has length 1.
        assertArrayEquals(new Object[]{"a"}, CollectionToArrayKt.toArrayInto(lying(3, "a"), new String[1]));
        List<Object> empty = Collections.emptyList();
        Object[] kept = {"x", "y"};
        assertSame(kept, CollectionToArrayKt.toArrayInto(empty, kept));
        assertArrayEquals(new Object[]{null, "y"}, kept);
        // Nothing is iterated, so slot 0 of the given array is set to null.
        assertNull(CollectionToArrayKt.toArrayInto(lying(2), new Object[]{"z"})[0]);
    }
}
