/*
 * Dialog that shows a progress layout with a message, using the app's dialog theme. The content
 * view is inflated in the constructor, not in onCreate, so setMessage works before the dialog is
 * shown. onCreate only attaches that view.
 */
package com.soltenia.speedx.challenge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltenia.speedx.R;

public class SpinnerDialog extends Dialog {

    private View contentView;
    
    /**
     * For subclasses; unlike the public constructor, it sets neither the message nor the asset
     * typeface.
     */
    protected SpinnerDialog(final Context context) {
        super(context, R.style.Theme_Dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.progress, null);
    }
    
    public SpinnerDialog(final Context context, final String message) {
        super(context, R.style.Theme_Dialog);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.progress, null);
        // Works here because the content view was inflated just above.
        setMessage(message);
        ((TextView) contentView.findViewById(R.id.progress_message)).setTypeface(
            Typeface.createFromAsset(context.getAssets(), "fonts/quer.ttf"));
    }

    public final void setMessage(final String s) {
        ((TextView) contentView.findViewById(R.id.progress_message)).setText(s);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
}
