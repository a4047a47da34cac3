/*
 * Runs a text script against Device and prints a report line after each command. Every line that
 * is not blank and does not start with '#' is split on whitespace and sent to one Device call. The
 * report gives the current screen, any newly shown alert dialog's message, any newly started
 * activity and the saved data. Before the start, shared_prefs and files are copied in from
 * target/play/data unless play.fresh is set; after the script they are copied back, so the next
 * run goes on from there. The loop ends early once the activity is finishing.
 */
package com.ly.cat.td;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game on a 480x800 screen and plays a script, one command a line:
 * wait MS, tap X Y, down X Y, move X Y, up X Y, key back|volup|voldown, tilt left|right|flat,
 * dialog ok|cancel, background, foreground (the app leaves and comes back, as with the home key),
 * shot NAME (saves target/play/NAME.png). The app's data is kept in
 * target/play/data between runs; -Dplay.fresh=true starts as a first install.
 *
 * mvn -q test -Dtest=Play -Dplay=play/example.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = Device.SurfaceShadow.class)
public class Play {

	private static final File OUT = new File("target/play");
	/**
	 * Only these app data directories are carried between runs.
	 */
	private static final String[] KEPT = { "shared_prefs", "files" };

	@Test
	public void play() throws Exception {
		List<String> script = Files.readAllLines(new File(System.getProperty("play", "play/example.txt")).toPath());
		File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		File saved = new File(OUT, "data");
		// Boolean.getBoolean is true only when the play.fresh property is exactly "true" (case
		// ignored).
		if (!Boolean.getBoolean("play.fresh")) {
			copy(saved, dataDir);
		}
		Device device = Device.start();
		// These remember what was last reported, so each dialog and intent is printed only once.
		Object lastDialog = null;
		Intent lastIntent = null;
		for (String line : script) {
			String[] w = line.trim().split("\\s+");
			// A blank line trims to "" and splits to a single empty word, so it is skipped here
			// along with comments.
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			switch (w[0]) {
			case "wait":
				device.pause(Long.parseLong(w[1]));
				break;
			case "tap":
				device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "down":
			case "move":
			case "up":
				int action = w[0].equals("down") ? MotionEvent.ACTION_DOWN
						: w[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
				device.touch(action, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "key":
				device.key(w[1].equals("back") ? KeyEvent.KEYCODE_BACK
						: w[1].equals("volup") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
				break;
			case "tilt":
				// left maps to 5, which moves the hero toward smaller x; right maps to -5, and any
				// other word to flat.
				device.tilt(w[1].equals("left") ? 5f : w[1].equals("right") ? -5f : 0f);
				break;
			case "dialog":
				device.dialog(w[1].equals("ok"));
				break;
			case "background":
				device.background();
				break;
			case "foreground":
				device.foreground();
				break;
			case "shot":
				device.shot(new File(OUT, w[1] + ".png"));
				break;
			default:
				// An unknown command throws here, which ends the run before the data is copied
				// back.
				throw new IllegalArgumentException("unknown command: " + line);
			}
			StringBuilder report = new StringBuilder("> ").append(line.trim()).append("  | screen=")
					.append(device.screen() == null ? "-" : device.screen().getClass().getSimpleName());
			Object dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog is reported only while it is showing and differs from the one
			// reported last.
			if (dialog != null && dialog != lastDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
				report.append(" dialog=").append(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
				lastDialog = dialog;
			}
			// peek does not take the intent off the queue, so the same one returns every time;
			// lastIntent keeps it from printing again.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (intent != null && intent != lastIntent) {
				report.append(" started=").append(intent.getAction()).append(' ').append(intent.getData());
				lastIntent = intent;
			}
			report.append(" saved=").append(Device.saved());
			System.out.println(report);
			if (device.activity.isFinishing()) {
				System.out.println("> the app has exited");
				break;
			}
		}
		device.stop();
		// The data is copied back only after the device has stopped.
		copy(dataDir, saved);
	}

	/**
	 * Files.walk gives each directory before its contents, so directories are created before the
	 * files copied into them. Existing files are overwritten, and files found only at the target
	 * are left in place.
	 */
	private static void copy(File from, File to) throws Exception {
		for (String dir : KEPT) {
			Path source = new File(from, dir).toPath();
			if (!Files.isDirectory(source)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(source)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Path target = new File(to, dir).toPath().resolve(source.relativize(file));
					if (Files.isDirectory(file)) {
						Files.createDirectories(target);
					} else {
						Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
