package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.core.Sprite;
import com.ly.cat.td.util.Settings;

/*
 * BaseScreen — abstract base class for screen implementations.
 *
 * enter() is called when the screen becomes active;
 * exit() is called when the screen leaves.
 */
public abstract class BaseScreen extends Sprite {

    // -- Instance fields -------------------------------------------------------

    /** Current screen state ID -- subclasses define their own constants. */
    public int state = 0;

    /** Previous state ID stored by setState(). */
    private int previousState = 0;

    public int subState = 0;

    private long startTime = 0L;

    public boolean active = true;

    public boolean paused = false;

    private boolean transitioning = false;

    /** Owning screen that opened this screen. */
    public BaseScreen parent = null;

    // -- Lifecycle -------------------------------------------------------------

    /**
     * Called when this screen becomes the active screen.
     * If effects are enabled, the game view shows effect 16 for this screen;
     * otherwise resources are loaded immediately via loadImages().
     */
    public void enter() {
        if (Settings.effectsEnabled) {
            MainActivity.getGameView().showEffect(this, 16);
            // With effects on, loadImages() is not called here.
            return;
        }
        this.loadImages();
    }

    public void setState(int newState) {
        // The old state is kept even when newState equals it.
        this.previousState = this.state;
        this.state = newState;
    }

    public abstract void onKey(KeyEvent event);

    public abstract void onTouch(MotionEvent event);

    public abstract void onDraw(GraphicsGL gl);

    /**
     * Called when this screen is being dismissed.  If effects are enabled,
     * the game view shows effect 256 for this screen; otherwise resources
     * are released immediately via destroy2().
     */
    public void exit() {
        if (Settings.effectsEnabled) {
            MainActivity.getGameView().showEffect(this, 256);
            return;
        }
        // With effects off, resources are released as soon as the screen exits.
        this.destroy2();
    }

    @Override
    public abstract void loadImages();

    @Override
    public abstract void destroy2();

    public abstract void update();

    public void onPause() {}

    public void onResume() {}
}
