package com.soltenia.speedx;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;
import com.soltenia.glu.spritetext.LabelMaker;
import com.soltenia.glu.spritetext.LabelMaker.Anchor;
import com.soltenia.glu.spritetext.SpriteText;
import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.utils.SoundManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Menu drawn from GL labels in a translucent box. Touches are recorded in onTouch and hit-tested
 * in the next draw. Key navigation goes through selectPrevious, selectNext and
 * activateHighlighted. Activation queues the MenuItem on the view's event queue.
 */
public final class LabelMenu implements View.OnTouchListener {
	/** Height for the title font */
	private static final float TITLE_SIZE = 32.0f;
	/** Height for the menu fonts */
	private static final float MENU_SIZE = 22.0f;
	/** Box height added per visible item */
	private static final float BORDER_HEIGHT = 0.15f;
	/** Vertical offset of a raised menu */
	private static final float TOP_OFFSET = 20.0f;

	
	/** Menu listener */
	MenuCallback listener;
	/** Title to display */
	private String title;
	/** Whether this menu should be raised from the vertical center */
	private boolean raised;
	/** Current or last touch update coordinates relative to parent view */
	private float touchX, touchY;
	/**
	 * True while a touch is down or moving; it blocks key navigation and clears key selection
	 * during draw.
	 */
	private boolean touching;
	/** Time of the last draw call */
	private long time;
	/** Menu items */
	private MenuItem[] items;
	/** Menu title and item labels */
	private int titleLabel;
	private int currentScoreLabel, personalBestLabel;
	/**
	 * The personal best is drawn only when positive.
	 */
	private int currentScore;
	private int personalBest;
	private SpriteText valueLabels;
	/** Geometry for drawing transparent background of menu items */
    private IntBuffer quadBuffer;
	
    /** GL surfaceview which owns this menu */
    private GLSurfaceView view;

    
	/**
	 * draw indexes the last item, so items must not be empty.
	 */
	public LabelMenu(GLSurfaceView view, String title, String[] items, MenuCallback listener, boolean raised) {
		this.view = view;
		this.title = title;
		this.listener = listener;
		this.items = new MenuItem[items.length];
		this.raised = raised;
		for (int i = 0; i < items.length; ++i)
			this.items[i] = new MenuItem(this, i, items[i]);
		// Four vertices of three components form a quad spanning -1..1 on both axes. draw reads
		// them as GL_FIXED and uses them for both the fan and the line loop.
		this.quadBuffer = BufferUtil.newIntBuffer(3 * 4);
		new GLVector(-1.0f, -1.0f, 0.0f).put(this.quadBuffer);
		new GLVector(-1.0f, 1.0f, 0.0f).put(this.quadBuffer);
		new GLVector(1.0f, 1.0f, 0.0f).put(this.quadBuffer);
		new GLVector(1.0f, -1.0f, 0.0f).put(this.quadBuffer);
		// Rewind so glVertexPointer starts at the first vertex.
		this.quadBuffer.position(0);
	}
	

	/**
	 * Assigns the label ids that draw uses, so it must run before draw. The Paint is shared, so
	 * the order of size changes matters: title 32 bold, items 22 plain, score rows 9.
	 */
	public final void load(GL10 gl, Context ctx, LabelMaker lm) {
		Paint p = new Paint();
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/quer.ttf");
		p.setTypeface(tf);
		p.setAntiAlias(true);
		p.setFakeBoldText(true);
		p.setSubpixelText(true);
		p.setTextSize(TITLE_SIZE);
		p.setColor(0xffffffff);
		this.titleLabel = lm.add(gl, this.title, p);
		p.setTextSize(MENU_SIZE);
		p.setFakeBoldText(false);
		for (int i = 0; i < this.items.length; ++i)
			this.items[i].loadLabel(gl, lm, p);
		p.setTextSize(9.0f);
		this.currentScoreLabel = lm.addLabel(gl, ctx.getResources(), R.string.current_score_label, p);
		this.personalBestLabel = lm.addLabel(gl, ctx.getResources(), R.string.personal_best_label, p);
		// Score digits use the same 9-size paint as the score labels.
		this.valueLabels = new SpriteText(gl, lm, p);
	}
	

	public final void setItemEnabled(int index, boolean enabled) {
	    // Locked items stay visible but are skipped by key navigation and never become pressed by
	    // touch.
	    this.items[index].locked = !enabled;
	}
	

    /**
     * Also unlocks and deselects every item, so setItemEnabled calls must be repeated afterwards.
     */
    public final void setScore(int score, int best) {
        this.currentScore = score;
        this.personalBest = best;
        
        for (int i = 0; i < this.items.length; ++i) {
            this.items[i].locked = false;
            this.items[i].selected = false;
        }
    }
    
	
    @Override
	public final synchronized boolean onTouch(android.view.View v, MotionEvent e) {
		this.touchX = e.getX();
		this.touchY = e.getY();
		// Only ACTION_DOWN and ACTION_MOVE keep the touch active; any other action ends
		// it.
		this.touching = MotionEvent.ACTION_DOWN == e.getAction() || MotionEvent.ACTION_MOVE == e.getAction();
		
		return true;
	}

    
    /**
     * Returns the highest selected index, or -1.
     */
    private int findHighlighted() {
        for (int i = this.items.length - 1; i >= 0; --i)
            if (this.items[i].selected) return i;
        
        return -1;
    }    
    
    
    /**
     * Walks backwards from index itself, wrapping from 0 to the last item, and returns -1 if every
     * item is hidden or locked. Example: with 4 items where 1 and 0 are locked, index 1 gives 3.
     */
    private int findPrevEnabled(int index) {
        int candidate = index;
        while (this.items[candidate].hidden || this.items[candidate].locked) {
            candidate = candidate - 1;
            if (0 > candidate) candidate = this.items.length - 1;
            if (candidate == index) {
                candidate = -1;
                break;
            }
        }
        return candidate;
    }
    
    
    /**
     * Forward counterpart of findPrevEnabled, wrapping from the last item to 0.
     */
    private int findNextEnabled(int index) {
        int candidate = index;
        while (this.items[candidate].hidden || this.items[candidate].locked) {
            candidate = candidate + 1;
            if (candidate > this.items.length - 1) candidate = 0;
            if (candidate == index) {
                candidate = -1;
                break;
            }
        }
        return candidate;
    }
    
    
    private void moveHighlight(boolean back) {
        // Do nothing if we do have a touch highlight
        if (this.touching) return;
        
        // With no highlight, back starts at the last item and forward starts at the first.
        int current = this.findHighlighted();
        int next;
        if (-1 == current)
            if (back) next = this.findPrevEnabled(this.items.length - 1);
            else next = this.findNextEnabled(0);
        else {
            this.items[current].selected = false;
            // The old item fades from this time in MenuItem.draw.
            this.items[current].changeTime = this.time;
            
            int start;
            if (back) {
                start = current - 1;
                if (0 > start) start = this.items.length - 1;
                next = this.findPrevEnabled(start);
            } else {
                start = current + 1;
                if (start > this.items.length - 1) start = 0;
                next = this.findNextEnabled(start);
            }
        }
        if (-1 != next) {
            this.items[next].selected = true;
            this.items[next].pressTime = this.time;
            // The click plays only when some item received the highlight.
            SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
        }
    }
    
    
    /* From the parent view, we need to synchronize these menu calling methods */
    
    public final synchronized void selectPrevious() {
        this.moveHighlight(true);
    }
    
    
    public final synchronized void selectNext() {
        this.moveHighlight(false);
    }

    
    public final synchronized void activateHighlighted() {
        // Do nothing if we do have a touch highlight
        if (this.touching) return;
        int highlighted = this.findHighlighted();
        if (-1 != highlighted) {
        	SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
            // MenuItem.run, and so the listener, runs on the view's event queue rather than in
            // this call.
            this.view.queueEvent(this.items[highlighted]);
        }
    }
    
    
    /**
     * Draws the menu box, title, scores and items.
     * @param gl     drawing state
     * @param lm     label maker to uses
     * @param time   current drawing time
     * @param width  view width
     * @param height view height
     */
    public final synchronized void draw(GL10 gl, LabelMaker lm, long time, int width, int height) {
        int visible = 0;
        for (int i = this.items.length - 1; i >= 0; --i)
            if (!this.items[i].hidden) ++visible;
        
        this.time = time;
        // Scales relative to a 320-pixel height; 480 gives 1.5.
        float scale = height / 320.0f;
        // Box height as a fraction of the view height. With 3 visible items it is 0.75, and with
        // height 320 the bottom gap is 40 pixels.
        float boxHeight = 0.30f + BORDER_HEIGHT * visible;
        float boxWidth = 0.80f;
        int bottom = (int)((1.0f - boxHeight) * height / 2);
        int top = bottom - (int)(this.getTopOffset() * scale);
        int itemsBottom = bottom + (int)(this.getTopOffset() * scale);

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        // Converts the pixel offset to device units. An offset of 20 at scale 1.5 with height 480
        // gives 30 pixels, so 2 * 30 / 480 = 0.125.
        gl.glTranslatef(0.0f, 2.0f * this.getTopOffset() * scale / height, 0.0f);
        gl.glScalef(boxWidth, boxHeight, 1.0f);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        // Draw the transparent background of the menu box
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0, 0, 0, 0.6f);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, this.quadBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glDisable(GL10.GL_BLEND);

        // Draw a frame around the menu box
        gl.glColor4f(1.0f, 0.7f, 0.2f, 0.8f);
        gl.glLineWidth(3.0f);
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
        gl.glPopMatrix();
        
        // Draw title
        lm.beginDrawing(gl, width, height);
        gl.glColor4f(1.0f, 0.7f, 0.2f, 0.8f);
        // y is measured in pixels up from the bottom. The title centre sits half its height plus
        // height/30 below the box top.
        int y = (int)(height - top - (lm.getHeight(this.titleLabel) * scale / 2 + height / 30));
        lm.draw(gl, width / 2, y, scale, Anchor.CENTER, this.titleLabel);

        // Draw current and personal best scores
        y = (int)(y - lm.getHeight(this.titleLabel) * scale / 2);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        this.drawScoreRow(gl, lm, width, scale, y, this.currentScoreLabel, this.currentScore);
        y = (int)(y - lm.getHeight(this.currentScoreLabel) * scale);
        // The row space is taken even when the personal best is hidden.
        if (0 < this.personalBest)
        	this.drawScoreRow(gl, lm, width, scale, y, this.personalBestLabel, this.personalBest);

        // Clear highlight if touched
        int touchedIndex = -1;
        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.8f);
        // A touch overrides any key selection.
        if (this.touching)
            for (int i = this.items.length - 1; i >= 0; --i)
                this.items[i].selected = false;
        
        // Calculate first menu item position and determine highlighted item
        y = (int)(itemsBottom + (lm.getHeight(this.items[this.items.length - 1].labelId) * scale / 2 + height / 30));
        // Items are laid out bottom-up from the last index. Hidden items take no space. The label
        // pass below must repeat the same layout.
        for (int i = this.items.length - 1; i >= 0; --i) {
            MenuItem cur = this.items[i];
            if (cur.hidden) continue;
            /* Hit test the touch point against the item's label bounds,
             * with the y axis flipped to GL coordinates. */
            if (this.touching) {
                float cx = width / 2;
                float cy = y;
                float w = lm.getWidth(cur.labelId) * scale;
                float h = lm.getHeight(cur.labelId) * scale;
                // Touch y counts down from the top, so it is flipped here.
                float ty = height - this.touchY;
                if (this.touchX >= cx - w / 2 && this.touchX <= cx + w / 2 &&
                    ty >= cy - h / 2 && ty <= cy + h / 2) {
                    if (!cur.pressed && !cur.locked) {
                        cur.pressed = true;
                        cur.pressTime = time;
                    }
                    // Only the item under the finger keeps its pressed state in the loop below.
                    touchedIndex = i;
                }

            }
            // Touch released over a pressed item
            else if (cur.pressed) {
            	// Runs on the first draw after the touch ends. The loop below then clears pressed,
            	// so each release activates once.
            	SoundManager.getInstance().play(R.raw.click, 0.8f, 0.8f);
                this.view.queueEvent(cur);
            }
            
            y = (int)(y + scale * lm.getHeight(cur.labelId));
        }

        
        // Update highlight states
        for (int i = this.items.length - 1; i >= 0; --i) {
            MenuItem cur = this.items[i];
            // Sliding off an item unpresses it and starts its fade.
            if (touchedIndex != i && cur.pressed) {
                cur.pressed = false;
                cur.changeTime = time; 
            }
        }

        
        // Draw all menu item labels
        y = (int)(itemsBottom + (lm.getHeight(this.items[this.items.length - 1].labelId) * scale / 2 + height / 30));
        for (int i = this.items.length - 1; i >= 0; --i) {
            MenuItem cur = this.items[i];
            if (cur.hidden) continue;
            
            boolean pulse = false;
            float myAlpha = 1.0f;
            float myScale = 1.0f;
            // Flash lasting 350 time units after pressTime: alpha falls from 0.8 to 0 and scale
            // grows from 1 to 3. At 175 the values are 0.4 and 2.
            if (time - cur.pressTime < 350.0f) {
                pulse = true;
                float frac = (time - cur.pressTime) / 350.0f;
                myAlpha = 0.8f * (1.0f - frac);
                myScale = 1.0f + 2.0f * frac;
            }

            // Draw the item itself
            cur.draw(gl, time);
            lm.draw(gl, width / 2, y, scale, Anchor.CENTER, cur.labelId);
            
            // Draw a temporary highlight flash over the selected item
            if (pulse) {
                gl.glColor4f(1.0f, 1.0f, 1.0f, myAlpha);
                lm.drawScaled(gl, width / 2, y, scale, scale * myScale, Anchor.CENTER, cur.labelId);
            }
            
            y = (int)(y + scale * lm.getHeight(cur.labelId));
        }
        lm.endDrawing(gl);
    }
    
    
    private void drawScoreRow(GL10 gl, LabelMaker lm, int width, 
    		float scale, float y, int label, int value) {
    	// A row is the label, a gap one "0" wide, then the value, centred as a whole. col2X is the
    	// row's left edge.
    	float valW = this.valueLabels.getWidth(value) * scale;
    	float colW = scale * this.valueLabels.getWidth(0);
        float labW = scale * lm.getWidth(label);
        float labH = scale * lm.getHeight(label);
        float col2X = (width - valW - colW - labW) / 2;
        // The label centre sits half its height below y.
        lm.draw(gl, col2X + labW / 2, y - labH / 2, scale, Anchor.CENTER, label);
        this.valueLabels.draw(gl, col2X + (labW + colW), y - labH / 2, scale, Anchor.CENTER_LEFT, value);   	
    }
    
    	
	private float getTopOffset() {
		return raised ? TOP_OFFSET : 0.0f;
	}
}
