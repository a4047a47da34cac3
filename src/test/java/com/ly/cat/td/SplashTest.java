package com.ly.cat.td;

import static org.junit.Assert.assertEquals;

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
	public void splashShowsTwoLogosThenTheMainMenu() throws Exception {
		Device device = Device.start();
		device.pause(300);
		assertEquals(SplashScene.class, device.screen().getClass());
		device.shot(new java.io.File("target/test-shots/splash.png"));
		device.waitForScreen(MainMenuScreen.class, 8000);
		device.pause(1500);
		device.shot(new java.io.File("target/test-shots/menu.png"));
		device.stop();
	}
}
