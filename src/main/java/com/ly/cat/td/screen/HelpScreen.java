/*
 * Shows a static help animation with one proceed button and returns to the parent screen when a
 * touch is released inside that button. loadResources() builds the layout animation, takes the
 * button rectangle from its first frame and loads the normal and pressed button images. onTouch()
 * records the point of the latest touch action and onDraw() draws the pressed image while a down
 * or move point lies inside the button. Pause and resume are passed to the parent, so a parent is
 * required.
 */
package com.ly.cat.td.screen;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvetor.framework.GlTools;
import com.obvetor.framework.GraphicsGL;
import com.obvetor.framework.Image;
import com.ly.cat.td.MainActivity;
import com.ly.cat.td.util.HitTest;
import com.ly.cat.td.util.SoundPlayer;
import com.ly.cat.td.anim.AnimCache;
import com.ly.cat.td.anim.Animation;
import com.ly.cat.td.anim.AnimationData;
import com.ly.cat.td.game.DrawUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Help screen.
 * Shows the help animation with a proceed button; releasing a touch on the
 * button returns to the parent screen.
 */
public final class HelpScreen extends BaseScreen {
    private Animation layout;
    /**
     * Button rectangle as x, y, width, height, read from the layout at the same 240, 400 origin
     * the layout is drawn at.
     */
    private int[] bounds;
    private Image pressedImage;
    private Image normalImage;
    private int downX;
    private int downY;
    private int dragX;
    private int dragY;
    private int upX;
    private int upY;

    public HelpScreen(BaseScreen parent) {
        this.parent = parent;
    }

    /**
     * -1 marks a phase as empty; the hit tests below use these fields, and an empty phase is
     * expected to fall outside the button.
     */
    private void resetTouch() {
        this.downX = -1;
        this.downY = -1;
        this.dragX = -1;
        this.dragY = -1;
        this.upX = -1;
        this.upY = -1;
    }

    @Override
    public final void onKey(KeyEvent event) {
    }

    @Override
    public final void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every action clears all three phases first, so only the phase of the current action
            // holds a point; a move after a press therefore drops the down point.
            resetTouch();
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            resetTouch();
            this.dragX = (int) event.getX();
            this.dragY = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetTouch();
            this.upX = (int) event.getX();
            this.upY = (int) event.getY();
        }

        // Runs after every event, but upX and upY are set only by ACTION_UP, so only a release
        // inside the button plays the click and returns to the parent.
        if (HitTest.contains(this.upX, this.upY, this.bounds[0], this.bounds[1],
                this.bounds[2], this.bounds[3])) {
            SoundPlayer.play("Sound/Btn.mp3");
            MainActivity.getGameView().setScreen(this.parent);
        }

    }

    @Override
    public final void onDraw(GraphicsGL gl) {
        this.layout.draw(gl, 240, 400);
        if (HitTest.contains(this.downX, this.downY, this.bounds[0], this.bounds[1],
                this.bounds[2], this.bounds[3])) {
            // Down and move points draw the same pressed image at the button's top-left corner.
            gl.drawImage(this.pressedImage, this.bounds[0], this.bounds[1], 0);
        } else if (HitTest.contains(this.dragX, this.dragY, this.bounds[0], this.bounds[1],
                this.bounds[2], this.bounds[3])) {
            gl.drawImage(this.pressedImage, this.bounds[0], this.bounds[1], 0);
        } else {
            gl.drawImage(this.normalImage, this.bounds[0], this.bounds[1], 0);
        }

    }

    @Override
    public final void loadResources() {
        String[] data = DrawUtil.readLines("Help/Help.txt");
        AnimationData animData = new AnimationData("Help/Help.anu", data, false);
        this.layout = new Animation();
        this.layout.setData(animData);
        // The rectangle depends on the layout data, so it must be read after setData().
        this.bounds = this.layout.getRect(0, 240, 400);
        this.layout.setAction(0, -1);
        this.pressedImage = GlTools.createImage("Public/BtnProceed0.png", GL10.GL_LINEAR);
        this.normalImage = GlTools.createImage("Public/BtnProceed1.png", GL10.GL_LINEAR);
    }

    @Override
    public final void releaseResources() {
        this.bounds = null;
        // Fields are cleared after their owners are released, so a second release without a reload
        // would fail on the null layout and images.
        this.layout.release();
        this.layout = null;
        this.pressedImage.destroy();
        this.normalImage.destroy();
        this.pressedImage = null;
        this.normalImage = null;
        // Also clears the shared animation cache after the screen's own resources are freed.
        AnimCache.clear();
    }

    @Override
    public final void update() {
    }

    /**
     * Delegates pause to the parent screen.
     */
    @Override
    public final void onPause() {
        this.parent.onPause();
    }

    /**
     * Delegates resume to the parent screen.
     */
    @Override
    public final void onResume() {
        this.parent.onResume();
    }
}
