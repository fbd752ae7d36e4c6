/*
 * Edits the custom difficulty across four swipeable pages: speed mode, obstacles, zones and
 * bonuses. onCreate inflates the pages into a ViewFlow, groups the four speed checkboxes into a
 * CheckGroup and applies one font, so it must run before onStart and onStop, which use pages and
 * speedGroup. onStart loads the saved Difficulty and fills every control. onStop reads the
 * controls back, maps the speed choice to a number and saves a new Difficulty. Only the speed
 * values 100, 67, 50 and 133 round-trip exactly.
 */
package com.soltenia.speedx.challenge;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soltenia.speedx.GameActivity;
import com.soltenia.speedx.R;
import com.soltenia.speedx.gamedata.Difficulty;
import com.soltenia.speedx.widget.CircleFlowIndicator;
import com.soltenia.speedx.widget.ViewFlow;

/**
 * Custom difficulty configuration dialog.
 */
public final class CustomDifficultyDialog
extends GameDialog {
    // Checkbox group for speed mode
    private CheckGroup speedGroup;
    
    // Pages for difficulty settings
    View[] pages;
    
    /**
     * Creates a custom game settings dialog.
     * 
     * @param activity Leader activity.
     */
    public CustomDifficultyDialog(GameActivity activity) {
        // The flag is true for every screen size class except extra-large; the size class is
        // isolated by masking screenLayout with SCREENLAYOUT_SIZE_MASK.
        super(
            activity, 
            ((activity.getResources().getConfiguration().screenLayout
              & Configuration.SCREENLAYOUT_SIZE_MASK) != 
              Configuration.SCREENLAYOUT_SIZE_XLARGE)
        );
    }
    
    // Overrides Dialog
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One inflater serves the frame content and all four pages.
        final LayoutInflater inflater = getLayoutInflater();
        final DisplayMetrics metrics = new DisplayMetrics();
        // The metrics are used only for scaledDensity in the explicit size below.
        gameActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Set explicit dialog size when not full-screen
        if (!fullscreen) {
            // When not full-screen, the content gets explicit sizes of 640 and 280 scaled units;
            // at scaledDensity 1.5 these become 960 and 420.
            addContent(
                inflater.inflate(R.layout.custom_difficulty_config, null),
                (int) (640 * metrics.scaledDensity),
                (int) (280 * metrics.scaledDensity)
            );
        } else {
            addContent(
                inflater.inflate(R.layout.custom_difficulty_config, null)
            );
        }
        
        setTitle(R.string.title_custom_config);
        setIconVisible(false);
        
        // Setup pages
        final View page1 = inflater.inflate(R.layout.page_speed, null);
        final ViewFlow flow = (ViewFlow) findViewById(R.id.viewflow);
        flow.setFlowIndicator(
            (CircleFlowIndicator) findViewById(R.id.viewflowindic)
        );
        // The array order fixes the page indexes used in onStart and onStop: 1 for obstacles, 2
        // for zones and 3 for bonuses. page1 is kept in a local because the speed checkboxes are
        // looked up in it.
        this.pages = new View[] { 
            page1,
            inflater.inflate(R.layout.page_obstacles, null),
            inflater.inflate(R.layout.page_zones, null),
            inflater.inflate(R.layout.page_bonuses, null),
        };
        // PageAdapter receives the dialog itself rather than the array, after pages has been
        // filled.
        flow.setAdapter(new PageAdapter(this));
            
        // Group the speed mode buttons
        speedGroup = new CheckGroup();
        // With the group, checking one speed box unchecks the others and makes the checked one
        // unclickable, so taps always leave exactly one selected. The group's listener is attached
        // only by its first select call, in onStart.
        speedGroup.add((CompoundButton) page1.findViewById(R.id.cc_speed_easy));
        speedGroup.add((CompoundButton) page1.findViewById(R.id.cc_speed_standard));
        speedGroup.add((CompoundButton) page1.findViewById(R.id.cc_speed_extreme));
        speedGroup.add((CompoundButton) page1.findViewById(R.id.cc_speed_casual));
        
        // Load UI font
        final Typeface pfont = 
            Typeface.createFromAsset(
                getContext().getAssets(), "fonts/quer.ttf"
            );
        
        ((TextView) findViewById(R.id.cc_page1_title)).setTypeface(pfont);
        ((TextView) findViewById(R.id.cc_page2_title)  ).setTypeface(pfont);
        ((TextView) findViewById(R.id.cc_page3_title)).setTypeface(pfont);
        ((TextView) findViewById(R.id.cc_page4_title)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_speed_easy)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_speed_standard)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_speed_extreme)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_speed_casual)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_obstacles_bouncers)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_obstacles_rollers)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_obstacles_spikes)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_zones_blackout)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_zones_gravity_well)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_zones_hue_shift)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_zones_dark_nebula)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_zones_plasma_cloud)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_bonuses_quake)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_bonuses_time_dilatation)).setTypeface(pfont);
        ((CheckBox) findViewById(R.id.cc_bonuses_space_fold)).setTypeface(pfont);
    }
    
    @Override
    protected final void onStart() {
        super.onStart();
        // Settings are reloaded on every start, so the controls show what was last saved.
        final Difficulty settings = Difficulty.load(getContext());
        
        // Maps the stored speed to its checkbox: 100 to easy, 67 to standard, 50 to extreme and
        // 133 to casual. Any other value, such as 80, selects easy.
        speedGroup.select(
            100 == settings.speed ? R.id.cc_speed_easy :
              (67 == settings.speed ? R.id.cc_speed_standard : 
                (50 == settings.speed ? R.id.cc_speed_extreme :
                  (133 == settings.speed ? R.id.cc_speed_casual :
                    R.id.cc_speed_easy
                  )
                )
              )
        );
        
        ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_bouncers)).
            setChecked(settings.allowBouncers);
        ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_rollers)).
            setChecked(settings.allowRollers);
        ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_spikes)).
            setChecked(settings.allowSpikes);
        
        ((CheckBox) pages[2].findViewById(R.id.cc_zones_blackout)).
            setChecked(settings.zone1Enabled);
        ((CheckBox) pages[2].findViewById(R.id.cc_zones_gravity_well)).
            setChecked(settings.zone2Enabled);
        ((CheckBox) pages[2].findViewById(R.id.cc_zones_hue_shift)).
            setChecked(settings.zone3Enabled);
        ((CheckBox) pages[2].findViewById(R.id.cc_zones_dark_nebula)).
            setChecked(settings.zone4Enabled);
        ((CheckBox) pages[2].findViewById(R.id.cc_zones_plasma_cloud)).
            setChecked(settings.zone5Enabled);
        
        ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_quake)).
            setChecked(settings.allowQuake);
        ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_time_dilatation)).
            setChecked(settings.allowTimeDilatation);
        ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_space_fold)).
            setChecked(settings.allowSpaceFold);
    }
    
    @Override
    protected final void onStop() {
        // Starts at 100, so a failed match, including the -1 that getCheckedId returns when
        // nothing is checked, saves the easy speed. A stored 80 therefore comes back as 100 after
        // one open and close.
        int speed = 100;
        
        // getCheckedId scans the boxes in the order they were added and returns the id of the
        // first checked one.
        final int checked = speedGroup.getCheckedId();
        if (R.id.cc_speed_easy == checked) {
            speed = 100;
        } else if (R.id.cc_speed_standard == checked) {
            speed = 67;
        } else if (R.id.cc_speed_extreme == checked) {
            speed = 50;
        } else if (R.id.cc_speed_casual == checked) {
            speed = 133;
        }
        
        // Each box is looked up in the page that holds it, using the indexes set in onCreate.
        final boolean allowBouncers = 
            ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_bouncers)).
                isChecked();
        final boolean allowRollers = 
            ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_rollers)).
                isChecked();
        final boolean allowSpikes = 
            ((CheckBox) pages[1].findViewById(R.id.cc_obstacles_spikes)).
                isChecked();
        
        final boolean zone1Enabled = 
            ((CheckBox) pages[2].findViewById(R.id.cc_zones_blackout)).
                isChecked();
        final boolean zone2Enabled = 
            ((CheckBox) pages[2].findViewById(R.id.cc_zones_gravity_well)).
                isChecked();
        final boolean zone3Enabled = 
            ((CheckBox) pages[2].findViewById(R.id.cc_zones_hue_shift)).
                isChecked();
        final boolean zone4Enabled = 
            ((CheckBox) pages[2].findViewById(R.id.cc_zones_dark_nebula)).
                isChecked();
        final boolean zone5Enabled = 
            ((CheckBox) pages[2].findViewById(R.id.cc_zones_plasma_cloud)).
                isChecked();
        
        final boolean allowQuake = 
            ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_quake)).
                isChecked();
        final boolean allowTimeDilatation = 
            ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_time_dilatation)).
                isChecked();
        final boolean allowSpaceFold = 
            ((CheckBox) pages[3].findViewById(R.id.cc_bonuses_space_fold)).
                isChecked();
        
        // The arguments are positional and must follow the constructor's order: speed, then three
        // obstacles, five zones and three bonuses.
        final Difficulty settings = new Difficulty(
            speed, allowBouncers, allowRollers, allowSpikes,
            zone1Enabled, zone2Enabled, zone3Enabled, 
            zone4Enabled, zone5Enabled,
            allowQuake, allowTimeDilatation, allowSpaceFold
        );
        
        // The settings are written before super.onStop, so closing the dialog always saves the
        // current controls.
        Difficulty.save(getContext(), settings);
        
        // The parent's onStop runs last, after the settings are written.
        super.onStop();
    }
    
    // Overrides GameDialog
    protected final View getContentRoot() {
        // Reports the easy speed checkbox as the content root, looked up by id across the whole
        // dialog.
        return findViewById(R.id.cc_speed_easy);
    }
}
