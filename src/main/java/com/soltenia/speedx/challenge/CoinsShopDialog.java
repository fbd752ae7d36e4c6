/*
 * Lists the store catalog after a leading free-credits row, shows the current balance and acts on
 * a tapped row. onCreate builds the list with an ItemAdapter and sizes the content by screen
 * width. onStart refreshes the balance from the pouch each time the dialog appears. onItemClick
 * either makes two library calls for the free-credits row or asks the activity to purchase the
 * item by id, and then dismisses the dialog.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.store.StoreCatalog;
import com.soltenia.speedx.store.StoreItem;

/**
 * Dialog that allows purchases of virtual currency in exchange for real. 
 */
public final class CoinsShopDialog
extends GameDialog
implements AdapterView.OnItemClickListener {
    // Credits for free
    StoreItem freeCredits = new FreeCreditsItem(this);
    
    // List of shop items
    private ListView listView;

    /**
     * Create coins shop dialog.
     * 
     * @param activity Leader activity.
     */
    public CoinsShopDialog(GameActivity activity) {
        super(activity, false);
    }

    // Overrides GameDialog

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DisplayMetrics metrics = new DisplayMetrics();
        gameActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Set title
        setTitle(gameActivity.getString(R.string.item_select_title));

        // Setup content
        final View root = getLayoutInflater().inflate(R.layout.coins_shop, null);
        listView = (ListView) root.findViewById(R.id.list);
        listView.setBackgroundColor(Color.rgb(34, 34, 34));
        listView.setAdapter(new ItemAdapter(this, StoreCatalog.items()));
        listView.setOnItemClickListener(this); 
    
        // Screens wider than 420 pixels get 460 scaled units and the rest get 400; at
        // scaledDensity 2.0, a 720-pixel-wide display gives 920, and a display exactly 420 wide
        // gets the smaller size.
        if (metrics.widthPixels > 420) {
            addContent(root, (int) (460 * metrics.scaledDensity));
        } else {
            addContent(root, (int) (400 * metrics.scaledDensity));
        }

        // INVISIBLE keeps the credits label's space in the layout, while GONE removes the icon's
        // space.
        findViewById(R.id.get_credits).setVisibility(View.INVISIBLE);
        findViewById(R.id.get_credits_icon).setVisibility(View.GONE);
        
        // Setup fonts
        ((TextView)findViewById(R.id.balance)).setTypeface(titleTypeface);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        
        // Update balance on start
        int balance = Prefs.getPouch().getBalance();
        
        // Setup balance
        final Resources res = getContext().getResources();
        ((TextView) findViewById(R.id.balance)).setText(
              res.getString(
                  R.string.current_balance, balance
              )
        );
    }
    
    // Implements OnItemClickListener 
    public final void onItemClick(AdapterView<?> parent, View view, 
                                  int position, long id) {
        // The adapter returns the shared freeCredits instance for row 0, so an identity check
        // picks the branch; the dialog closes after either branch.
        final StoreItem item = (StoreItem) parent.getItemAtPosition(position);
        if (freeCredits == item) {
            com.tapjoy.e.a();
            com.tapjoy.e.b();
        } else {
            gameActivity.purchase(item.getId());
        }
        dismiss();
    }

    /**
     * Makes balance bar visible.
     * 
     * @param visible The state of the balance bar.
     */
    public final void setBalanceBarVisible(boolean visible) {
        findViewById(R.id.balance_bar).setVisibility(
            visible ? View.VISIBLE : View.GONE
        );
    }
    
    @Override
    protected final View getContentRoot() {
        // Returns the list's first child view, which is null while the list has no laid-out rows.
        return listView.getChildAt(0);
    }
}
