package com.soltenia.speedx;

/**
 * Receives activations of menu items.
 */
public interface MenuCallback {
    /**
     * index is the item's position in the array passed to LabelMenu; called from MenuItem.run on
     * the view's event queue.
     */
    public void onItemActivated(int index);
}
