package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GraphicsGL;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.base.Sprite;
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
     * On the GL path the game view loads this screen's resources on its GL thread (request 16);
     * otherwise resources are loaded immediately via loadResources().
     */
    public void enter() {
        if (Settings.useGl) {
            MainActivity.getGameView().runOnGlThread(this, 16);
            // On the GL path, loadResources() is not called here.
            return;
        }
        this.loadResources();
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
     * Called when this screen is being dismissed.  On the GL path the game
     * view releases its resources on the GL thread (request 256); otherwise
     * resources are released immediately via releaseResources().
     */
    public void exit() {
        if (Settings.useGl) {
            MainActivity.getGameView().runOnGlThread(this, 256);
            return;
        }
        // On the canvas path, resources are released as soon as the screen exits.
        this.releaseResources();
    }

    @Override
    public abstract void loadResources();

    @Override
    public abstract void releaseResources();

    public abstract void update();

    public void onPause() {}

    public void onResume() {}
}
