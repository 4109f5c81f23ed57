/*
 * Starts the sketch through PApplet.main in present mode with src/test/sketch as its sketch path.
 * It then checks that the window fills the screen, that sound reaches the spectrum, the level and
 * the particles, and that scene changes under AUTO come spaced apart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.io.File;

import org.junit.Test;

/** Start and AUTO: the sketch starts full screen on an MP3 with sound, as a user who put music in data/MP3s. */
public class StartTest {

	private static final Sketch sketch = new Sketch("--present", "--bgcolor=#666666", "--hide-stop", "--sketch-path=" + new File("src/test/sketch").getAbsolutePath(), "Floating");

	@Test
	public void opensFullScreenAndFollowsTheMp3() {
		Floating floating = sketch.floating;
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), floating.frame.getSize());
		assertEquals(floating.screen.width, floating.width);
		// Silence gives an empty spectrum and a smoothed level of 0.025 / 0.7.
		sketch.until("a spectrum", () -> Sketch.max(floating.SPECTRUM_SMOOTHED) > 1);
		sketch.until("a level", () -> floating.SOUND_ENERGY_SMOOTHED > 0.05f);
		sketch.until("particles moved by the sound", () -> {
			float energy = 0;
			for (Floating.particle particle : floating.PARTICLES) {
				energy = Math.max(energy, particle.PARTICLE_ENERGY);
			}
			return energy > 1;
		});
	}

	@Test
	public void autoChangesTheSceneEveryThirtyFrames() {
		Floating floating = sketch.floating;
		assertTrue(floating.AUTO_CHANGE_SCENE);
		String scene = floating.SCENE + "/" + floating.SUB_SCENE;
		// lastChange -1 leaves the first change with no gap to check.
		int changes = 0, lastChange = -1, end = floating.frameCount + 240;
		while (floating.frameCount < end) {
			sketch.awaitFrames(1);
			String now = floating.SCENE + "/" + floating.SUB_SCENE;
			if (!now.equals(scene)) {
				// 25 rather than 30 allows for a change read a few frames late, since awaitFrames
				// can return past its target.
				assertTrue("changes come 30 frames apart", lastChange < 0 || floating.frameCount - lastChange > 25);
				lastChange = floating.frameCount;
				scene = now;
				changes++;
			}
		}
		// 240 frames hold room for about eight changes at 30 apart.
		assertTrue(changes >= 2);
	}
}
