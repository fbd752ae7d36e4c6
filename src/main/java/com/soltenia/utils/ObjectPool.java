/*
 * Keeps a set of reusable objects, moving each between a free list and an in-use list that callers
 * walk by index. Objects enter only through addObject or the Class constructor, which needs an
 * accessible no-argument constructor; acquire throws when none are free rather than creating more.
 */
package com.soltenia.utils;

import java.util.ArrayList;

/**
 * Objects move between the available and inUse lists. acquire takes the last available object.
 * The list-style names (add, obtain, hasFree, get, remove, size, isEmpty, clear) are the same
 * calls under the names that the renderers use.
 */
public final class ObjectPool<T> {

    private ArrayList available, inUse;

    public ObjectPool(int capacity) {
        available = new ArrayList(capacity);
        inUse = new ArrayList(capacity);
    }
    
    public ObjectPool(Class c, int count) {
      this(count);
      for (int i = 0; i < count; i++) {
        try {
          addObject(c.newInstance());
        } catch (IllegalAccessException e) {
          throw new RuntimeException();
        } catch (InstantiationException e) {
          throw new RuntimeException();
        }
      }
    }

    public final void addObject(Object obj) {
        available.add(obj);
    }
    
    public final boolean hasAvailable() {
      return !available.isEmpty();
    }

    public final T acquire() {
        if (available.isEmpty()) {
          throw new RuntimeException("Pool exeeded !!!");
        }
        // Taking from the end means the ArrayList shifts nothing.
        Object o = available.remove(available.size() - 1);
        inUse.add(o);
        return (T) o;
    }
    
    public final T getInUse(int index) {
      return (T) inUse.get(index);
    }

    /**
     * index counts into inUse, and the removal shifts later in-use objects down by one.
     */
    public final void releaseAt(int index) {
      available.add(inUse.remove(index));
    }
    
    /**
     * ArrayList.remove(Object) matches by equals and takes the first hit; an object not in use is
     * ignored.
     */
    public final void release(Object o) {
        if (inUse.remove(o)) {
            available.add(o);
        }
    }
    
    public final int inUseCount() {
        return inUse.size();
    }
    
    public final boolean isInUseEmpty() {
      return inUse.isEmpty();
    }
    
    /**
     * In-use objects are appended after the free ones, so the next acquire returns the last in-use
     * object.
     */
    public final void releaseAll() {
        available.addAll(inUse);
        inUse.clear();
    }

    public final void add(Object obj) {
        addObject(obj);
    }

    public final T obtain() {
        return acquire();
    }

    public final boolean hasFree() {
        return hasAvailable();
    }

    public final T get(int index) {
        return getInUse(index);
    }

    public final void remove(int index) {
        releaseAt(index);
    }

    public final int size() {
        return inUseCount();
    }

    public final boolean isEmpty() {
        return isInUseEmpty();
    }

    public final void clear() {
        releaseAll();
    }
}
