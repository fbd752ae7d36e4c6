package com.soltenia.speedx;

import com.soltenia.glu.view.GLSurfaceView;
import com.soltenia.speedx.gamedata.RaceConfig;

import java.util.HashSet;

/**
 * The game's renderer as the activity and the main menu see it: the GL callbacks (from
 * GLSurfaceView.Renderer), the race setup, key navigation and the lifecycle.
 */
interface RendererHost extends GLSurfaceView.Renderer, TiltListener {
    int getScore();

    /** Sets up the next race; it starts once the menu's fade-out ends. */
    void setRaceConfig(RaceConfig config);

    /** The GL extension names of the current context. */
    HashSet getExtensions();

    MainMenu getMainMenu();

    void shutdown();

    void exitToMenu(int delay);

    void requestPause();

    boolean handleBack(boolean repeat);

    void navigateUp();

    void navigateDown();

    void navigateLeft();

    void navigateRight();

    void select();

    /** Ends the splash. */
    void fade();

    void pause();

    void resume();
}
