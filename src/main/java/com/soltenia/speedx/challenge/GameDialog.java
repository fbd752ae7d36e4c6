package com.soltenia.speedx.challenge;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.IButtonListener;

/**
 * Overridden Dialog which provides app-specific decoration and shares common values.
 * Includes styled custom title bar, button event handling and fullscreen support
 * if constructed with "fullScreen" argument.
 */
public abstract class GameDialog extends Dialog implements IButtonListener {
    /**
     * Passes button events over to the UI thread.
     */
    Handler handler;

    /**
     * Typeface used for all headers.
     */
    protected Typeface titleTypeface;

    /**
     * Activity who created this Dialog.
     */
    protected GameActivity gameActivity;

    /**
     * Parameter supplied to constructor.
     */
    protected boolean fullscreen;

    /**
     * This dialog is inflated off this container while title and close button reside outside.
     */
    private ViewGroup contentView;

    /**
     * If it can be closed by "Back" button. A copy is kept to decide close button visibility.
     */
    private boolean cancelable = true;

    /**
     * Safety flag whether close button is enabled or not.
     */
    private boolean closeButtonEnabled = true;

    /**
     * Whether the device is treated as a compact/low-end one; fullscreen dialogs then switch
     * fullscreen on synchronously.
     */
    private boolean compactScreen = false;
    
	/**
	 * @param context Activity context, this dialog will be modal to.
	 * @param fullScreen If it should be fullscreen.
	 */
	public GameDialog(GameActivity context, boolean fullScreen) {
		// The theme is chosen here, so fullscreen is fixed for the dialog's lifetime.
		super(context, fullScreen? R.style.Theme_Dialog_Fullscreen: R.style.Theme_Dialog);
		this.fullscreen = fullScreen;
		this.gameActivity = context;

        // Initialize ubiquitous font
        titleTypeface = Typeface.createFromAsset(gameActivity.getAssets(), "fonts/quer.ttf");
        // Deduct is it a compact or standard screen system
        Display display = gameActivity.getWindowManager().getDefaultDisplay();
        // Armv5 and armv6 always count as compact, and armv7 and x86 never do. Any other or
        // unreadable architecture is judged by screen area. For example, 480x320 = 153600 pixels
        // is compact, while 800x480 = 384000 pixels is not.
        String arch = System.getProperty("os.arch");
        boolean likelyLowerEnd = false;
        if (arch != null) {
            // The value is lowercased so that forms such as "ARMv6" still match.
            arch = arch.toLowerCase();
            likelyLowerEnd = arch.contains("armv6") || arch.contains("armv5");
            if(!likelyLowerEnd) {
                if(!(arch.contains("armv7") || arch.contains("x86"))) {
                    // unknown architecture, use screen resolution as criterium.
                    int resolution = display.getWidth() * display.getHeight();
                    likelyLowerEnd = resolution <= 480*320;
                }
            }
        }
        else {
            // if system architecture is unreadable for some reason, use screen resolution as criterium.
            int resolution = display.getWidth() * display.getHeight();
            likelyLowerEnd = resolution <= 480*320;
        }
        // For fullscreen dialogs this decides the timing. Compact devices enter fullscreen
        // immediately; others wait 300 ms.
        this.compactScreen = likelyLowerEnd;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
        // switch fullscreen on synchronously, before the window content is created.
        if(fullscreen && compactScreen) {
            gameActivity.enterFullscreen();
        }
        super.onCreate(bundle);
		// custom dialog layout
		ViewGroup.LayoutParams params = fullscreen? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) 
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout is inflated with no parent. Its size comes from the params passed to
		// setContentView: MATCH_PARENT when fullscreen, WRAP_CONTENT otherwise.
		contentView = (ViewGroup)getLayoutInflater().inflate(R.layout.dialog, null);
		setContentView(contentView, params);
		// override fonts
		TextView titleView = (TextView)findViewById(R.id.title);
		// The title and close button live in R.layout.dialog. Subclass content goes into its
		// R.id.content region.
		titleView.setTypeface(titleTypeface);
		// initialize handler
		handler = new ButtonEventHandler(this);
		// handle close
		findViewById(R.id.close_button).setOnClickListener(new CloseClickListener(this));
	}
	
	@Override
	public void setCancelable(boolean flag) {
		// The copy is read only in onStart, so a change made while showing affects the close
		// button on the next start.
		super.setCancelable(flag);
		// keep a copy to decide close button visibility
		cancelable = flag;
	}
	
	@Override
	protected void onStart() {
        // Compact devices re-enter fullscreen on every start. Others defer it 300 ms through
        // dismissCheckTask, which does nothing if the dialog was dismissed meanwhile.
        if(fullscreen) {
            if(compactScreen) {
                gameActivity.enterFullscreen();
            }
            else {
                // The handler is created in onCreate, which runs before the first onStart. onStop
                // removes this pending task.
                handler.postDelayed(dismissCheckTask, 300);
            }
        }
		// Controller buttons reach this dialog only between onStart and onStop.
		super.onStart();
		// set the button handler
		gameActivity.setButtonListener(this);
		// show close button only if dialog is cancelable and button enabled
		if(cancelable && closeButtonEnabled) {
			findViewById(R.id.close_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.close_button).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		// Any dialog's onStop clears the activity's button listener, whichever dialog registered
		// last.
		super.onStop();
		// reset callback for dialog
		gameActivity.setButtonListener(null);
		// drop the pending fullscreen check, if any.
		handler.removeCallbacks(dismissCheckTask);
		// notify activity this dialog is gone
        if(fullscreen) {
            // Fullscreen and windowed dialogs report their closing through different activity
            // callbacks.
            gameActivity.onFullscreenDialogClosed();
        }
        else {
            gameActivity.onDialogClosed();
        }
	}
	
	/////////////// Button click handling ////////////////////
	
	@Override
	public void buttonPressed(ButtonEvent event) {
		// Press is sent as what 1 and release as what 0. The handler was built on the UI thread,
		// so both are handled there.
		handler.sendMessage(handler.obtainMessage(1, event));
	}
	
	@Override
	public void buttonReleased(ButtonEvent event) {
		handler.sendMessage(handler.obtainMessage(0, event));
	}
	
	/**
	 * Triggered by handler after pressing button in UI thread.
	 * Game actions: 5 and 6 select, 8 cancels, 1 to 4 move up, down, left and right.
	 * @param event Key event just pressed.
	 */
	public final void handlePressEvent(ButtonEvent event) {
		// Codes 5 and 6 act as DPAD center on the dialog, and 8 cancels. Codes 1 to 4 go first to
		// the activity and move focus only if it returns false. All other codes are ignored.
		if( (5 == event.getButtonGameAction()) ||
		    (6 == event.getButtonGameAction()) ) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		}
		else if(8 == event.getButtonGameAction()) {
			// As Back does, code 8 closes the dialog only while it is cancelable.
			onBackPressed();
		}
		else if(1 == event.getButtonGameAction()) {
			// first pass the event on to the activity.
	        if(!gameActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))) {
	        	// if not handled there, move focus inside the dialog.
	        	View focusPoint = contentView.findFocus();
	        	// If no view lies in that direction, focus stays where it is.
	        	View newFocus = contentView.focusSearch(focusPoint, View.FOCUS_UP);
	        	if(newFocus!=null) {
	        		boolean ok = newFocus.requestFocus();
	        		if(!ok) {
	        			// fall back to focusing the content root.
	        			getContentRoot().requestFocus();
	        		}
	        	}
	        }
		}
		else if(2 == event.getButtonGameAction()) {
	        if(!gameActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))) {
	        	View focusPoint = contentView.findFocus();
	        	View newFocus = contentView.focusSearch(focusPoint, View.FOCUS_DOWN);
	        	if(newFocus!=null) {
	        		boolean ok = newFocus.requestFocus();
	        		if(!ok) {
	        			getContentRoot().requestFocus();
	        		}
	        	}	        }
		}
		else if(3 == event.getButtonGameAction()) {
	        if(!gameActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))) {
	        	View focusPoint = contentView.findFocus();
	        	View newFocus = contentView.focusSearch(focusPoint, View.FOCUS_LEFT);
	        	if(newFocus!=null) {
	        		boolean ok = newFocus.requestFocus();
	        		if(!ok) {
	        			getContentRoot().requestFocus();
	        		}
	        	}	        }
		}
		else if(4 == event.getButtonGameAction()) {
	        if(!gameActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))) {
	        	View focusPoint = contentView.findFocus();
	        	View newFocus = contentView.focusSearch(focusPoint, View.FOCUS_RIGHT);
	        	if(newFocus!=null) {
	        		boolean ok = newFocus.requestFocus();
	        		if(!ok) {
	        			getContentRoot().requestFocus();
	        		}
	        	}	        }
		}
	}
	
	/**
	 * Triggered by handler after releasing button in UI thread.
	 * @param event Key event just released.
	 */
	public final void handleReleaseEvent(ButtonEvent event) {
		// There is no release case for 8, so cancel happens on press only. Directional releases
		// always go to the dialog, even when the activity handled the press.
		if( (5 == event.getButtonGameAction()) ||
			    (6 == event.getButtonGameAction()) ) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		}
		else if(1 == event.getButtonGameAction()) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		}
		else if(2 == event.getButtonGameAction()) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		}
		else if(3 == event.getButtonGameAction()) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		else if(4 == event.getButtonGameAction()) {
			dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	// content management & title

    /**
     * Returns layout container, where this dialog window is inflated from.
     * @return Window inner layout root.
     */
    protected View getContentRoot() {
        // This is null until onCreate has run.
        return contentView;
    }

	/**
	 * Adds view into main content region in linear layout, filling it.
	 * @param view Subclass content.
	 */
	protected final void addContent(View view) {
		// This works only after onCreate, since R.id.content comes from the dialog layout set
		// there.
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.content);
		contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	
	/**
	 * Adds view into main content region in linear layout with the given width.
	 * @param view Subclass content.
     * @param width Layout width of the view.
	 */
	protected final void addContent(View view, int width) {
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.content);
		contentLayout.addView(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
	}
    /**
     * Adds view into main content region in linear layout with the given size.
     * @param view Subclass content.
     * @param width Layout width of the view.
     * @param height Layout height of the view.
     */
    protected final void addContent(View view, int width, int height) {
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.content);
        contentLayout.addView(view, width, height);
    }

	@Override
	public void setTitle(CharSequence title) {
		// The custom title bar replaces the window title, so super.setTitle is not called.
		TextView titleField = (TextView)findViewById(R.id.title);
		titleField.setText(title);
	}
	
	@Override
	public void setTitle(int titleResId) {
		// Both overloads end in the custom title view.
		setTitle(getContext().getString(titleResId));
	}
	
	/**
	 * Makes title icon in dialog visible/invisible.
	 * @param visible State of icon.
	 */
	public final void setIconVisible(boolean visible) {
		View icon = findViewById(R.id.icon);
		// GONE is used, so a hidden icon takes no space in the title bar.
		icon.setVisibility(visible? View.VISIBLE: View.GONE);
	}
	
	/**
	 * Assigns icon resource to this dialog.
	 * @param drawableId Icon itself.
	 */
	public final void setIconResource(int drawableId) {
		ImageView iconImageView = (ImageView)findViewById(R.id.icon);
		iconImageView.setImageResource(drawableId);
	}
	
	/**
	 * Turns on/off close button. Set true initially, so no need to call this anywhere other than
	 * with <b>false</b> argument.
	 * @param enabled If it is displayed (true), or hidden (false).
	 */
	public final void setCloseButtonEnabled(boolean enabled) {
		// This is read only in onStart, so it takes effect on the next start.
		closeButtonEnabled = enabled;
	}

    /**
     * Runnable to check if this dialog is still showing 0.3s after it was started
     * and turn fullscreen on in that case.
     */
    private Runnable dismissCheckTask = new DismissCheckRunnable(this);
}
