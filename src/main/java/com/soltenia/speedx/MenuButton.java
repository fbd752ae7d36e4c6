/*
 * A single menu entry that draws its text label, colours it by state and turns press-and-release
 * input into an action. The constructor used decides its kind: a plain button that calls an
 * ItemClickListener, a toggle that flips a boolean OptionValue, or a selector that cycles through
 * choices and stores the new index. handleInput is called with whether the pointer is over the
 * button. The timestamps it records then drive the fades that applyTint and drawLabel compute.
 */
package com.soltenia.speedx;

import android.util.FloatMath;

import com.soltenia.glu.Color2;
import com.soltenia.glu.spritetext.LabelMaker.Anchor;
import com.soltenia.utils.SoundManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class MenuButton {

    final MainMenu menu;
    int labelId;

    /**
     * Time of the last release or action; it starts the orange-to-light fade in applyTint.
     */
    long pressStart;
    /**
     * Time the button became pressed; it starts the expanding white highlight in drawLabel.
     */
    long hoverStart;
    long lastEventTime;
    boolean disabled;
    boolean pressed;
    boolean focused;
    boolean pulsing;

    /**
     * Set only for selector buttons, and it decides which branch handleInput takes.
     */
    ArrayList<ChoiceItem> choices;
    /**
     * Current position in choices, taken from the option's stored value.
     */
    int index;
    int previousIndex;
    /**
     * A toggle starts on when its option reads 1.
     */
    boolean toggleState;

    OptionValue option;

    private Color2 tint;

    public MenuButton(final MainMenu menu, final int labelId) {
        index = 0;
        tint = new Color2();
        this.menu = menu;
        this.labelId = labelId;
    }

    public MenuButton(final MainMenu menu, final int labelId, final OptionValue option) {
        index = 0;
        tint = new Color2();
        this.menu = menu;
        this.labelId = labelId;
        this.option = option;
        toggleState = 1 == option.getValue();
    }

    public MenuButton(final MainMenu menu, final int labelId, final OptionValue option,
            final Object... choices) {
        index = 0;
        tint = new Color2();
        this.menu = menu;
        this.labelId = labelId;
        this.option = option;
        this.choices = new ArrayList();
        // numbers the choices that come without a label
        int counter = 0;
        // Each Integer choice may be followed by a String label, and counter advances for every
        // choice. For example, (1, "Off", 2, 3) gives the labels Off, 1 and 2.
        final int count = choices.length;
        for (int i = 0; i < count; i++) {
            // Anything that is not an Integer in a choice position makes this cast throw.
            final Integer choice = (Integer) choices[i];
            
            // a choice may be followed by its label
            final String label;
            if (i + 1 < count && choices[i + 1] instanceof String) {
                label = (String) choices[++i];
            } else {
                label = String.valueOf(counter);
            }

            this.choices.add(new ChoiceItem(choice, label));

            counter++;
        }
        // The stored option value is used directly as the list position.
        index = option.getValue();
        // stored value out of range: fall back to the first choice
        if(index > this.choices.size())
            index = 0;
    }

    /**
     * Sets the GL colour for the label; uiFade scales only the alpha.
     */
    public final void applyTint(final GL10 gl, final long time, final float uiFade) {
        // Pressed or focused shows orange; disabled shows the medium color.
        if (pressed || focused) {
            tint.set(MainMenu.colorOrange.getRed(), MainMenu.colorOrange.getGreen(),
                    MainMenu.colorOrange.getBlue(), MainMenu.colorOrange.getAlpha() * uiFade);
        } else if (disabled) {
            tint.set(MainMenu.colorMedium.getRed(), MainMenu.colorMedium.getGreen(),
                    MainMenu.colorMedium.getBlue(), MainMenu.colorMedium.getAlpha() * uiFade);
        } else {
            // For 300 ms after pressStart the colour moves from orange to light; for example, 150
            // ms after a release it is halfway.
            final int transitionDuration = 300;

            if (time - pressStart < transitionDuration) {
                final float fraction = (time - pressStart) / (float) transitionDuration;
                Color2.lerp(MainMenu.colorOrange, MainMenu.colorLight, fraction, tint);
                tint.set(tint.getRed(), tint.getGreen(), tint.getBlue(), tint.getAlpha() * uiFade);
            } else {
                tint.set(MainMenu.colorLight.getRed(), MainMenu.colorLight.getGreen(),
                        MainMenu.colorLight.getBlue(), MainMenu.colorLight.getAlpha() * uiFade);
            }

            if (pulsing) {
                // Pulsing pulls the colour toward orange by a factor that swings between 0 and
                // 0.8, with a period of about 1.26 s (2π times 200 ms).
                Color2.lerp(tint, MainMenu.colorOrange,
                        .4f + .4f * FloatMath.sin(time / 200f), tint);
            }
        }

        gl.glColor4f(tint.getRed(), tint.getGreen(), tint.getBlue(), tint.getAlpha());
    }

    public void drawLabel(final GL10 gl, final long time, final float elementCenterX,
            final float elementCenterY, final int width, final int height,
            final float normalFontScale, final float uiFade) {
        float fade = uiFade;

        // The alpha factor cycles with a period of about 9.4 s (2π times 1500 ms).
        if (pulsing) {
            // 0.700 to 1.000
            fade *= .85f + .15f * FloatMath.sin(time / 1500f);
        }

        applyTint(gl, time, fade);

        menu.labelMaker.draw(gl, elementCenterX, elementCenterY, normalFontScale, Anchor.CENTER,
                labelId);

        // highlight fade
        final float perc = (time - hoverStart) / 350f;
        // For 350 ms after hoverStart, a white copy is drawn on top: its alpha falls to zero while
        // its scale grows toward three times. At 175 ms the alpha is half and the scale is twice.
        if (perc < 1f) {
            gl.glColor4f(1f, 1f, 1f, (1f - perc) * fade);
            menu.labelMaker.drawScaled(gl, elementCenterX, elementCenterY, normalFontScale,
                    normalFontScale * (1f + 2f * perc), Anchor.CENTER, labelId);
        }
    }

    // pressing alone is not an action; releasing a pressed button is
    public void handleInput(final long time, final boolean hovered,
            final ItemClickListener trigger) {
        // While hovering, only press state is tracked. Presses are ignored while disabled.
        if (menu.hovering) {
            // The pressed state follows hovered, so sliding off before lifting cancels the press;
            // the timestamps change only when the state changes.
            if (pressed != hovered && !disabled) {
                pressed = hovered;
                if (pressed) {
                    hoverStart = time;
                } else {
                    pressStart = time;
                }
            }
        } else {
            // Runs once hovering ends, and a button that is still pressed at that moment fires.
            if (pressed) {
                pressed = false;
                if (choices == null) {
                    SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
                    
                    // Toggle: flips the local state and writes it through setFlag, without calling
                    // trigger.
                    if(option != null) {
                        toggleState = !toggleState;
                        option.setFlag(toggleState);
                    } else {
                        // Plain button: the listener gets this button's labelId, which the
                        // handlers compare against the menu's label fields.
                        trigger.onSelect(labelId);
                    }
                } else {
                    SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
                    previousIndex = index;
                    // Advances and wraps around; with three choices, index 2 becomes 0. The new
                    // index and its label go to setValue.
                    index = (index + 1) % choices.size();
                    option.setValue(index, choices.get(index).label);
                }
                // Resetting pressStart makes applyTint replay the orange-to-light fade after the
                // action.
                lastEventTime = time;
                pressStart = time;
            }
        }
    }

}
