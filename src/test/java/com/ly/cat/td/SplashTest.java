package com.ly.cat.td;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.ly.cat.td.screen.MainMenuScreen;
import com.ly.cat.td.screen.SplashScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class SplashTest {

	@Test
	public void splashShowsTwoLogosOnWhiteThenTheMainMenu() {
		Device device = Device.start();
		assertEquals(SplashScene.class, device.screen().getClass());
		device.waitFor(() -> device.frame().getPixel(240, 400) == Color.parseColor("#3949ab"), 2000);
		assertEquals(Color.WHITE, device.frame().getPixel(20, 20));
		device.waitFor(() -> device.frame().getPixel(240, 400) == Color.parseColor("#00897b"), 3000);
		device.waitForScreen(MainMenuScreen.class, 3000);
		// The Start button and the menu's background.
		device.waitFor(() -> device.frame().getPixel(240, 280) == Color.parseColor("#2a5db0"), 2000);
		assertEquals(Color.parseColor("#1b2340"), device.frame().getPixel(20, 20));
		device.stop();
	}
}
