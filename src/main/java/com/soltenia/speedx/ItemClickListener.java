/*
 * Callback that receives the label id of the menu item the user released.
 */
package com.soltenia.speedx;

interface ItemClickListener {

    void onSelect(int itemId);

}
