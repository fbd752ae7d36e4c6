package com.soltenia.speedx;

import android.graphics.Paint;

import com.soltenia.glu.Color2;
import com.soltenia.glu.spritetext.LabelMaker;

import javax.microedition.khronos.opengles.GL10;

/**
 * A single entry of a {@link LabelMenu}; running it notifies the menu listener.
 */
final class MenuItem implements Runnable {

    final LabelMenu menu;
	/** Display text  */
	private String text;
	private int index;
	/**
	 * Holds the label id returned by addLabel; it is used as the handle for all label queries.
	 */
	int labelId;
	private Color2 tint;

	/** Unhighlight time */
	long changeTime;
	/** Whether the item is hidden */
	boolean hidden;
	/** Whether this item has been locked and cannot be highlighted */
	boolean locked;
	/**
	 * Key highlight, set by LabelMenu.moveHighlight.
	 */
	boolean selected;
	/**
	 * Start of the press flash drawn by LabelMenu.
	 */
	long pressTime;
	/**
	 * Touch press state, set and cleared only in LabelMenu.draw.
	 */
	boolean pressed;

	public MenuItem(LabelMenu menu, int index, String text) {
	    this.menu = menu;
		// tint is rewritten during fades instead of allocating a colour each frame.
		this.tint = new Color2();
		this.index = index;
		this.text = text;
	}
	

	@Override	
	public final void run() {
	    // Without a listener, activation does nothing.
	    if (null != this.menu.listener)
		    this.menu.listener.onItemActivated(this.index);
	}
	

	public final void loadLabel(GL10 gl, LabelMaker labels, Paint paint) {
		this.labelId = labels.add(gl, this.text, paint);
	}
	
	
	/**
	 * Colour precedence: pressed or selected is orange, then locked is medium, then a 300-unit
	 * fade from orange to light after changeTime, and otherwise light.
	 */
	public final void draw(GL10 gl, long time) {
	    // Highlighted menu items fade back to low intensity
        if (this.pressed || this.selected) {
        	gl.glColor4f(MainMenu.colorOrange.getRed(), MainMenu.colorOrange.getGreen(), 
        			MainMenu.colorOrange.getBlue(), MainMenu.colorOrange.getAlpha());
        } else {
        	if (this.locked) {
        		gl.glColor4f(MainMenu.colorMedium.getRed(), MainMenu.colorMedium.getGreen(), 
        				MainMenu.colorMedium.getBlue(), MainMenu.colorMedium.getAlpha());
        	} else if (time - this.changeTime < 300L) {
				// fade runs from 0 to 1; 150 units after changeTime it is 0.5, halfway between
				// the colours.
				float fade = (time - this.changeTime) / 300.0f;
				Color2.lerp(MainMenu.colorOrange, MainMenu.colorLight, fade, this.tint);
				gl.glColor4f(this.tint.getRed(), this.tint.getGreen(), 
						this.tint.getBlue(), this.tint.getAlpha());
			} else {
				gl.glColor4f(MainMenu.colorLight.getRed(), MainMenu.colorLight.getGreen(), 
						MainMenu.colorLight.getBlue(), MainMenu.colorLight.getAlpha());
			}	       
        }
	}	
}
