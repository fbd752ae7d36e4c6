/*
 * Growable list backed by an Object array, like ArrayList except that indexOf, lastIndexOf,
 * contains and remove(Object) compare by identity (==), so an equal but distinct object is not
 * found. Growth goes through ensureCapacity, which also bumps modCount so AbstractList iterators
 * notice adds. Removals shift the tail left and null the freed slot.
 */
package com.soltenia.utils;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public final class ObjectList extends AbstractList implements List, RandomAccess {
    
    private int size;

    /**
     * Backing array of the list.
     */
    private transient Object[] elements;

    /**
     * Starts with capacity 10.
     */
    public ObjectList() {
        elements = new Object[10];
    }

    /**
     * Every call bumps modCount, even with no growth, so add and addAll count as structural
     * changes for iterators.
     */
    private void ensureCapacity(int minCapacity) {
        modCount++;
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, e.g. 10 to 16, then 25; a larger minCapacity, as from a big
            // addAll, is used directly.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            elements = copyOf(elements, newCapacity);
        }
    }

    public final int size() {
        return size;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    /**
     * Matches by ==, not equals, so a null argument finds the first null slot.
     */
    public final int indexOf(Object o) {
        for (int i = 0; i < size; i++)
            if (o == elements[i])
                return i;
        return -1;
    }

    public final int lastIndexOf(Object o) {
        for (int i = size - 1; i >= 0; i--)
            if (o == elements[i])
                return i;
        return -1;
    }

    public final Object[] toArray() {
        return copyOf(elements, size);
    }

    /**
     * A too-short array is replaced by a new one of the same component type sized exactly; a
     * longer one gets null just after the last element.
     */
    public final Object[] toArray(Object a[]) {
        if (a.length < size)
            a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
        System.arraycopy(elements, 0, a, 0, size);
        if (a.length > size)
            a[size] = null;
        return a;
    }

    public final Object get(int index) {
        checkIndex(index);
        return elements[index];
    }

    public final Object set(int index, Object element) {
        checkIndex(index);
        Object oldValue = elements[index];
        elements[index] = element;
        return oldValue;
    }

    public final boolean add(Object e) {
        ensureCapacity(size + 1);
        elements[size++] = e;
        return true;
    }

    public final void add(int index, Object element) {
        // index may equal size, which appends; the size - index tail elements then shift right by
        // one.
        checkPositionIndex(index);

        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }

    public final Object remove(int index) {
        checkIndex(index);
        modCount++;
        Object oldValue = elements[index];

        int numMoved = size - index - 1;
        if (numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        // Nulling the vacated last slot drops the list's reference so the object can be collected.
        elements[--size] = null;

        return oldValue;
    }

    /**
     * Removes only the first identical occurrence, shifting the tail as remove(int) does.
     */
    public final boolean remove(Object o) {
        for (int index = 0; index < size; index++) {
            if (o == elements[index]) {
                modCount++;
                int numMoved = size - index - 1;
                if (numMoved > 0)
                    System.arraycopy(elements, index + 1, elements, index, numMoved);
                elements[--size] = null;
                return true;
            }
        }
        
        return false;
    }

    public final void clear() {
        modCount++;
        for (int i = 0; i < size; i++)
            elements[i] = null;
        size = 0;
    }

    public final boolean addAll(Collection c) {
        // c is copied to an array first, so adding the list to itself appends its old contents
        // once.
        Object[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew); // Increments modCount
        System.arraycopy(a, 0, elements, size, numNew);
        size += numNew;
        return numNew != 0;
    }

    public final boolean addAll(int index, Collection c) {
        checkPositionIndex(index);

        Object[] a = c.toArray();
        int numNew = a.length;
        ensureCapacity(size + numNew); // Increments modCount

        // The tail moves right by numNew before the new elements fill the gap; e.g. size 4, index
        // 1, two new: elements 1 to 3 move to 3 to 5.
        int numMoved = size - index;
        if (numMoved > 0)
            System.arraycopy(elements, index, elements, index + numNew, numMoved);

        System.arraycopy(a, 0, elements, index, numNew);
        size += numNew;
        return numNew != 0;
    }

    protected final void removeRange(int fromIndex, int toIndex) {
        modCount++;
        // Expects 0 <= fromIndex <= toIndex <= size; e.g. size 5, range 1 to 3 moves two elements
        // from index 3 to 1, then nulls slots 4 and 3 for size 3.
        int numMoved = size - toIndex;
        System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);

        // Let gc do its work
        int newSize = size - (toIndex - fromIndex);
        while (size != newSize)
            elements[--size] = null;
    }

    /**
     * Checks if the given index is in range. If not, throws an appropriate
     * runtime exception. This method does *not* check if the index is negative:
     * It is always used immediately prior to an array access, which throws an
     * ArrayIndexOutOfBoundsException if index is negative.
     */
    private void checkIndex(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
    }

    /**
     * A version of checkIndex used by add and addAll.
     */
    private void checkPositionIndex(int index) {
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
    }

    /**
     * Copies the shorter of the two lengths, so it serves both to grow the array and to trim it
     * for toArray.
     */
    private static Object[] copyOf(Object[] original, int newLength) {
        Object[] copy = new Object[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    /**
     * Constructs an IndexOutOfBoundsException detail message.
     */
    private String outOfBoundsMessage(int index) {
        return "Index: " + index + ", Size: " + size;
    }
}
