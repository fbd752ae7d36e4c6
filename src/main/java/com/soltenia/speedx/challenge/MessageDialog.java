/*
 * Modal message box built on GameDialog, with a title, a message, an optional icon and up to two
 * buttons. The constructors only store the texts and the listener; onCreate inflates the layout
 * and decides which buttons show. A button click reports positive or negative to the listener, if
 * one is set, and then dismisses the dialog. Settings read in onCreate, such as equalWeights, must
 * be made before the dialog is first shown.
 */
package com.soltenia.speedx.challenge;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;

public final class MessageDialog extends GameDialog implements View.OnClickListener {
    
    private CharSequence title;
    private CharSequence message;
    /**
     * Drawable resource for the header icon; when it is null, no icon is set.
     */
    private Integer iconId;
    /**
     * A null label hides its button; when both labels are null, a single close button is shown in
     * the negative slot.
     */
    private CharSequence positiveText;
    private CharSequence negativeText;
    /**
     * Receives BUTTON_POSITIVE or BUTTON_NEGATIVE before the dialog dismisses; it may be null.
     */
    private DialogInterface.OnClickListener listener;
    /**
     * Switches the button weight from 0.3 to 0.5 in onCreate.
     */
    private boolean equalWeights;
    
    /**
     * Icon and message, with only the default close button.
     */
    public MessageDialog(final GameActivity activity, final Integer iconId, final CharSequence title,
            final CharSequence message) {
        this(activity, iconId, title, message, null, null, null);
    }

    /**
     * No icon, and the close button only.
     */
    public MessageDialog(final GameActivity activity, final CharSequence title,
            final CharSequence message) {
        this(activity, null, title, message);
    }

    /**
     * Close button only, but the listener receives its click as BUTTON_NEGATIVE.
     */
    public MessageDialog(final GameActivity activity, final Integer iconId, final CharSequence title,
            final CharSequence message, final DialogInterface.OnClickListener listener) {
        this(activity, iconId, title, message, null, null, listener);
    }

    /**
     * Custom buttons without an icon.
     */
    public MessageDialog(final GameActivity activity, final CharSequence title, final CharSequence message,
            final CharSequence positiveText, final CharSequence negativeText,
            final DialogInterface.OnClickListener listener) {
        this(activity, null, title, message, positiveText, negativeText, listener);
    }

    /**
     * All the shorter constructors end here; no views exist until onCreate.
     */
    public MessageDialog(final GameActivity activity, final Integer iconId, final CharSequence title,
            final CharSequence message, final CharSequence positiveText, final CharSequence negativeText,
            final DialogInterface.OnClickListener listener) {
        super(activity, false);
        this.iconId = iconId;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    public MessageDialog(final GameActivity activity, final Integer iconId, final CharSequence title,
            final CharSequence message, final CharSequence positiveText, final CharSequence negativeText,
            final DialogInterface.OnClickListener listener, final byte tag) {
        super(activity, false);
        this.iconId = iconId;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Screen width in pixels; the message is fixed at three quarters of it. For example, a
        // width of 1080 gives 810.
        final int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        final View content = LayoutInflater.from(getContext())
                .inflate(R.layout.messagebox, null);
        addContent(content);
        setTitle(title);
        setCloseButtonEnabled(false);
        ((TextView) findViewById(R.id.message)).setText(message);
        // Only when fullscreen is false is the message width pinned; otherwise the layout's own
        // width applies.
        if (!fullscreen) {
            ((TextView) findViewById(R.id.message)).setMaxWidth(w * 3 / 4);
            ((TextView) findViewById(R.id.message)).setMinWidth(w * 3 / 4);
        }
        if (iconId != null) {
            setIconVisible(true);
            setIconResource(iconId);
        }
        
        // The button font is loaded from the assets on each onCreate.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/quer.ttf");
        
        final Button positive = (Button) findViewById(R.id.positive);
        final Button negative = (Button) findViewById(R.id.negative);
        positive.setTypeface(typeface );
        negative.setTypeface(typeface);
        
        // Both buttons share one weight: 0.5 after setEqualWeights, otherwise 0.3.
        final float weight = equalWeights ? 0.5f : 0.3f;
        final LinearLayout.LayoutParams lp1 =
                (android.widget.LinearLayout.LayoutParams) negative.getLayoutParams();
        lp1.weight = weight;
        negative.setLayoutParams(lp1);
        
        final LinearLayout.LayoutParams lp2 =
                (android.widget.LinearLayout.LayoutParams) positive.getLayoutParams();
        lp2.weight = weight;
        positive.setLayoutParams(lp2);
        
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        // With no labels given, the negative button alone serves as a close button.
        if (positiveText == null && negativeText == null) {
            positive.setVisibility(View.GONE);
            negative.setVisibility(View.VISIBLE);
            negative.setText(R.string.alert_button_close);
        } else {
            if (positiveText != null) {
                positive.setVisibility(View.VISIBLE);
                positive.setText(positiveText);
            } else {
                positive.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negative.setVisibility(View.VISIBLE);
                negative.setText(negativeText);
            } else {
                negative.setVisibility(View.GONE);
            }
        }
    }

    @Override public void onClick(final View v) {
        if (listener != null) {
            // Any view other than the positive button counts as negative.
            listener.onClick(this, v == findViewById(R.id.positive) ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * Takes effect only if called before show first runs onCreate.
     */
    public void setEqualWeights() {
        this.equalWeights = true;
    }

    // the first visible button, or null when none is shown
    @Override protected View getContentRoot() {
        final Button positive = (Button) findViewById(R.id.positive);
        final Button negative = (Button) findViewById(R.id.negative);
        // Positive is checked first, so it is returned when both buttons are visible.
        if (positive.getVisibility() == View.VISIBLE) {
            return positive;
        }
        if (negative.getVisibility() == View.VISIBLE) {
            return negative;
        }
        return null;
    }
}
