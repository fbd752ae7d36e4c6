package com.soltenia.utils;

import java.util.AbstractList;

/**
 * Basic growable list of primitive floats.
 */
public final class FloatList extends AbstractList implements Cloneable {
    
    /**
     * Number of used slots. Values in data beyond count are left over.
     */
    protected int count;
    
    /**
     * Backing array of the list.
     */
    protected float[] data;
    
    /**
     * Creates a new empty list.
     */
    public FloatList(int capacity) {
        count = 0;
        data  = new float[capacity];
    }

    /**
     * Creates a new empty list with an initial capacity of 10 elements.
     */
    public FloatList() {
        this(10);
    }
    
    /**
     * Keeps the backing array and its old values.
     */
    public final void clear() {
        count = 0;
    }
    
    /**
     * Add an element to the list, the data will be resized automatically
     * when capacity is reached.
     * 
     * @param element   the float to add
     * @return          always true
     */
    public final boolean append(float element) {        
        // Grows by half plus one, e.g. 10 to 16. The +1 lets a zero-capacity list grow to 1.
        if (count >= data.length) {
            resize(data.length * 3 / 2 + 1);
        }
        data[count++] = element;
        return true;
    }
    
    /**
     * Resets the element count without releasing the backing array.
     */
    public final void reset() {
        if (data.length <= 0) {
            resize(0);
        }
        count = 0;
    }
    
    /**
     * Only reallocates when the list is full; otherwise the requested capacity is ignored.
     */
    private void resize(int capacity) {
        final int oldCapacity = data.length;
        if (count >= oldCapacity) {
            float[] temp = data;
            data = new float[capacity];
            System.arraycopy(temp, 0, data, 0, count);
        }
    }
    
    
    // ================= GETTERS ===============
    public final float getFloat(int location) {
        // Only the array length bounds location, so indices between size() and capacity return
        // stale values.
        return data[location];
    }
    
    public final float[] getData() {
        return data;
    }

    @Override
    public final Object get(int index) {
        // Boxes the value into a Float.
        return data[index];
    }

    @Override
    public final int size() {
        return count;
    }
    
    // =========================================
    
    
    
    @Override
    public final boolean equals(Object obj) {
        // Compares only the first size() values, so capacity differences are ignored. NaN never
        // matches, because floats are compared with !=.
        if (obj instanceof FloatList) {
            FloatList list = (FloatList) obj;
            if (size() == list.size()) {
                for (int i = 0; i < count; i++) {
                    if (data[i] != list.data[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Copies the whole backing array so the clone shares no storage with this list.
     */
    public final Object clone() throws CloneNotSupportedException {
        final FloatList list = (FloatList) super.clone();
        list.count = this.count;
        list.data = new float[data.length];
        System.arraycopy(data, 0, list.data, 0, data.length);
        return list;
    }
    
    @Override
    public final String toString() {
        final StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < count; i++) {
            if (i > 0) 
                buffer.append(", ");
            buffer.append(data[i]);
        }
        
        return buffer.toString();
    }
}
