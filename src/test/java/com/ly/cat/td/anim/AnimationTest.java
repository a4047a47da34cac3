/*
 * Loads animation data from assets, an .anu file with the image names from a matching .txt file,
 * and checks layout rects, frame timing, repeats and jumps within an action. A device is started
 * before each test and stopped after it, so the app is running while the data loads. The private
 * frame field is read by reflection to see which frame an animation stands on.
 */
package com.ly.cat.td.anim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ly.cat.td.Device;
import com.ly.cat.td.game.DrawUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class AnimationTest {

	private Device device;

	@Before
	public void startApp() {
		device = Device.start();
	}

	@After
	public void stopApp() {
		device.stop();
	}

	private static AnimationData load(String base) {
		return new AnimationData(base + ".anu", DrawUtil.readLines(base + ".txt"), false);
	}

	@Test
	public void layoutRectsAreReadAtTheLayoutPosition() {
		Animation menu = new Animation(load("MainMenu/MainMenuUI"), 240, 400);
		assertEquals(2, menu.getActionCount());
		// Rect 0 at the layout position 240,400 is 140,250 and 200x60; placed at 100,150 instead,
		// the same rect shifts by 140 and 250 and becomes 0,0.
		assertArrayEquals(new int[] { 140, 250, 200, 60 }, menu.getRect(0, true));
		assertArrayEquals(new int[] { 390, 710, 70, 70 }, menu.getRect(6, false));
		// Placed elsewhere, the same rect moves with the position.
		assertArrayEquals(new int[] { 0, 0, 200, 60 }, menu.getRect(0, 100, 150));
	}

	@Test
	public void framesLastTheirTicksAndAnActionPlaysItsLoopsThenHolds() {
		Animation dead = new Animation(load("MainGame/Enemy/Dead"), 0, 0);
		// Action 0 played once more after its first run, as the repeat below shows; -1 further
		// down repeats for ever.
		dead.setAction(0, 1);
		assertEquals(4, dead.getFrameCount());
		// Four frames of one tick each make a duration of 4 ticks.
		assertEquals(4, dead.getDuration());
		for (int i = 0; i < 3; i++) {
			dead.update();
		}
		// Three updates move from frame 0 to frame 3.
		assertEquals(3, frameOf(dead));
		// The fourth update wraps to frame 0 for the single repeat.
		dead.update(); // the one repeat starts
		assertEquals(0, frameOf(dead));
		for (int i = 0; i < 10; i++) {
			dead.update();
		}
		// Both runs used up, the frame stays at 3 however many updates follow.
		assertEquals(3, frameOf(dead)); // ended: holds the last frame
		dead.setAction(0, -1);
		for (int i = 0; i < 9; i++) {
			dead.update();
		}
		// Repeating for ever, 9 ticks over 4 one-tick frames is 9 mod 4 = 1.
		assertEquals(1, frameOf(dead)); // for ever: 9 ticks of 4 one-tick frames
	}

	@Test
	public void jumpsGoToAFrameOrATimeWithinTheAction() {
		Animation rocket = new Animation();
		rocket.setData(new AnimationData("MainGame/Role/Rocket.anu",
				new String[] { "MainGame/Role/TailFlame.png", "MainGame/Role/Rocket0.png" }, true));
		rocket.setAction(2, 0);
		// Five frames of two ticks each make 10 ticks.
		assertEquals(10, rocket.getDuration()); // 5 frames of 2 ticks
		rocket.seek(5);
		// Tick 5 falls in frame 2, which covers ticks 4 and 5, on its second tick.
		assertEquals(2, frameOf(rocket));
		rocket.update();
		assertEquals(3, frameOf(rocket)); // one tick left of frame 2
		rocket.setFrame(9);
		// setFrame(9) gives 4, the last of the five frames.
		assertEquals(4, frameOf(rocket));
	}

	/** The frame the animation stands on. */
	private static int frameOf(Animation animation) {
		try {
			java.lang.reflect.Field field = Animation.class.getDeclaredField("frame");
			field.setAccessible(true);
			return field.getInt(animation);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
