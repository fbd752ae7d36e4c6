package com.soltenia.speedx.challenge;

import android.widget.CompoundButton;

import java.util.ArrayList;

// Simple radio button group replacement.
final class CheckGroup
implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds CompoundButtons in insertion order. select detaches every listener before changing
     * checked states, so setChecked cannot call back into select. It also makes the checked button
     * unclickable, so the user cannot clear it. An id that matches no button unchecks all of them
     * and leaves them all clickable.
     */
    private ArrayList buttons = new ArrayList();
    
    /** 
     * Adds a button to the group.
     * 
     * @param button Button instance.
     */
    public final void add(CompoundButton button) {
        buttons.add(button);
    }
    
    /**
     * Checks the button with the given identifier and unchecks the others;
     * only the unchecked buttons stay clickable.
     * 
     * @param buttonId Button identifier to mark as selected.
     */
    public final void select(int buttonId) {
        // Loop disabling events
        for (int i = 0, count = buttons.size(); i < count; i++) {
            ((CompoundButton) buttons.get(i)).setOnCheckedChangeListener(null);
        }
        // Loop updating the checked state
        for (int i = 0, count = buttons.size(); i < count; i++) {
            ((CompoundButton) buttons.get(i)).
                setChecked(
                    ((CompoundButton) buttons.get(i)).getId() == buttonId
            );
            ((CompoundButton) buttons.get(i)).
            setClickable(
                ((CompoundButton) buttons.get(i)).getId() != buttonId
            );
        }
        // Loop restoring events
        for (int i = 0, count = buttons.size(); i < count; i++) {
            ((CompoundButton) buttons.get(i)).setOnCheckedChangeListener(this);
        }
    }
    
    /**
     * Returns the identifier of the selected button.
     * 
     * @return Identifier or {@code -1} if none is selected.
     */
    public final int getCheckedId() {
        // If more than one button is checked, the first one in insertion order wins.
        for (int i = 0, count = buttons.size(); i < count; i++) {
            if (((CompoundButton) buttons.get(i)).isChecked()) {
                return ((CompoundButton) buttons.get(i)).getId();
            }
        }
        return -1;
    }
    
    // Implements OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, 
                                       boolean isChecked) {
        // Only checks are handled; the matching unchecks come from select itself while listeners
        // are off.
        if (isChecked) select(buttonView.getId());
    }
}
