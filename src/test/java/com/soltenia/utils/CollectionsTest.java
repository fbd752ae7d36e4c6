/*
 * Tests the fixed-size object pool's acquire and release bookkeeping, ObjectList's identity-based
 * lookup, removal and insertion, and SmoothFilter's eased output under default and configured
 * settings.
 */
package com.soltenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void poolHandsOutAndTakesBackEachObjectOnce() {
        ObjectPool pool = new ObjectPool(StringBuilder.class, 2);
        Object a = pool.acquire();
        pool.acquire();
        assertFalse(pool.hasAvailable());
        pool.release(a);
        // A second release of the same object counts once, so one object stays in use rather than
        // none.
        pool.release(a);
        assertEquals(1, pool.inUseCount());
        assertSame(a, pool.acquire());
        assertFalse(pool.hasAvailable());
        pool.releaseAll();
        assertTrue(pool.isInUseEmpty());
        pool.acquire();
        pool.acquire();
        // Both objects are out again, so a third acquire must throw. The AssertionError is not a
        // RuntimeException, so the catch lets it through and fails the test.
        try {
            pool.acquire();
            throw new AssertionError("an empty pool must refuse");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void objectListMatchesByIdentity() {
        ObjectList list = new ObjectList();
        // Equal but distinct strings, so equals would match both while identity tells them apart.
        String one = new String("x");
        String two = new String("x");
        for (int i = 0; i < 20; i++) {
            list.add(i % 2 == 0 ? one : two);
        }
        assertEquals(20, list.size());
        assertEquals(1, list.indexOf(two));
        assertFalse(list.contains(new String("x")));
        // Removing the first occurrence, at index 1, shifts `one` into index 1 and leaves 19 items
        // until the insert at 0 restores 20.
        assertTrue(list.remove(two));
        assertSame(one, list.get(1));
        list.add(0, two);
        assertSame(two, list.get(0));
        assertEquals(20, list.size());
    }

    @Test
    public void smoothFilterEasesTowardsTheInput() {
        SmoothFilter filter = new SmoothFilter();
        assertEquals(0.4f, filter.filter(1f), 1e-6f);
        assertEquals(0.6f, filter.filter(1f), 1e-6f);
        filter.configure(2f, 0f, 0.5f, 1f);
        assertEquals(0f, filter.filter(0.3f), 0f);
        assertEquals(1.6f, filter.filter(0.8f), 1e-6f);
        // Averaged over the input and the two samples before it.
        filter.configure(1f, 0f, 0f, 1f);
        filter.averaging = true;
        filter.filter(3f);
        filter.filter(3f);
        assertEquals(3f, filter.filter(3f), 1e-6f);
    }
}
