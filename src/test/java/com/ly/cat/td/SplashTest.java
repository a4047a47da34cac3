/*
 * Checks the splash by single pixel colours: the splash scene comes first, one logo colour on a
 * white background, then a second logo colour, then the main menu with its Start button and dark
 * background; each change is awaited with waitFor, since the splash advances on its own.
 */
package com.ly.cat.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		device.waitFor(() -> device.shows(100, 340, "#3949ab"), 2000);
		assertTrue(device.shows(20, 20, "#ffffff"));
		device.waitFor(() -> device.shows(100, 340, "#00897b"), 3000);
		device.waitForScreen(MainMenuScreen.class, 3000);
		// The Start button and the menu's background.
		device.waitFor(() -> device.shows(150, 260, "#2a5db0"), 2000);
		assertTrue(device.shows(20, 20, "#1b2340"));
		device.stop();
	}
}
