package com.soltenia.speedx.challenge;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.ScaleAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.ui.HideOnAnimationEnd;
import com.soltenia.speedx.gamedata.LevelInfo;
import com.soltenia.speedx.gamedata.Pouch;
import com.soltenia.speedx.gamedata.PouchListener;
import com.soltenia.speedx.gamedata.Prefs;
import com.soltenia.speedx.gamedata.UpgradeTable;

/**
 * Displays upgrades shop dialog.
 */
public final class ShopDialog
extends GameDialog
implements PouchListener, DialogInterface.OnClickListener {

    /** Level text views ids */
    static int[] levelIds = {
        R.id.level1, R.id.level2, R.id.level3
    };

    // Upgrade list item adapter
    UpgradeAdapter  adapter;
    
    // Upgrade list view
    private ListView list;
    
    // Vertical collapse animation
    private ScaleAnimation scaleAnimation = 
        new ScaleAnimation(1, 1, 1, 0);
    
    // Level information
    LevelInfo levelInfo;

    // Message handler for UI updates
    private Handler updateHandler = new ShopBalanceHandler(this);
    
    /**
     * Create upgrades shop dialog.
     * 
     * @param activity Leader activity.
     */
    public ShopDialog(GameActivity activity) {
        // The flag passed here is true, the same value the other full-screen dialogs pass.
        super(activity, true);
        
        // The header collapse lasts 500 ms; the listener set in onCreate hides the header when it
        // ends.
        scaleAnimation.setDuration(500);
    }
    
    // Overrides GameDialog

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Resources res = getContext().getResources();
        addContent(getLayoutInflater().inflate(R.layout.buy_upgrades, null));
        setTitle(R.string.title_buy_upgrades);
        setIconResource(R.drawable.ic_upgrade_dlg);
        setIconVisible(true);
        
        list = (ListView) findViewById(R.id.list);
        // The adapter is kept in a field so onStart can refresh the rows.
        list.setAdapter(adapter = new UpgradeAdapter(this));
        list.setOnItemClickListener(new ShopItemClickListener(this, res));

        // The credits label and the credits icon both refresh, as the listener names show.
        findViewById(R.id.get_credits).setOnClickListener(new ShopRefreshClickListener(this));
        findViewById(R.id.get_credits_icon).setOnClickListener(new ShopIconRefreshClickListener(this));

        // Setup animation
        scaleAnimation.setAnimationListener(new HideOnAnimationEnd(findViewById(R.id.header)));
        
        // Setup fonts
        ((TextView)findViewById(R.id.balance)).setTypeface(titleTypeface);
        ((TextView)findViewById(R.id.get_credits)).setTypeface(titleTypeface);
        
        // Listen for wallet updates
        Prefs.getPouch().addUpdateListener(this);
    }

    /**
     * Balance and rows are refreshed on every start because the pouch may have changed while the
     * dialog was hidden.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        
        // Update balance on start
        final Resources res = getContext().getResources();
        
        // Setup balance
        ((TextView) findViewById(R.id.balance)).setText(
              res.getString(
                  R.string.current_balance, 
                  Prefs.getPouch().getBalance()
              )
        );

        adapter.notifyDataSetChanged();
    }

    // Implements OnClickListener 
    public final void onClick(DialogInterface dialog, int which) {
        // Any button other than positive does nothing.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // The price of the level after the current one.
            int price = levelInfo.getPrice();
            // With too small a balance nothing changes and no message is sent.
            if (Prefs.getPouch().getBalance() >= price) {
                // The level rises before the credits are spent and the levels are saved, so the
                // saved table already holds the new level.
                levelInfo.level++;
                Prefs.getPouch().spendCredits(price);
                UpgradeTable.saveLevels();
                // Message 1 carries the new level in arg1 and the LevelInfo in obj.
                updateHandler.sendMessage(
                    updateHandler.obtainMessage(
                        1,
                        levelInfo.level,
                        0,
                        levelInfo
            ));
            }
        }
    }

    // Implements PouchListener 
    public final void onPouchChanged(Pouch oldBalance, Pouch newBalance) {
        // Pouch changes are not applied to views here; message 2 goes through the handler, which
        // refreshes the balance.
        updateHandler.sendEmptyMessage(2);
    }

    // Implements PouchListener
    public final void onRefresh() {
        // A refresh is handled the same way as a balance change.
        updateHandler.sendEmptyMessage(2);
    }
}
