import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Cursor;

import org.junit.Before;
import org.junit.Test;

/**
 * The control panel's jobs, by mouse clicks where the controls are drawn. With the panels in and
 * static colour, the radio items' boxes stand at x 25..35 and y from 537 (scenes, AUTO first),
 * 175 (3D modes), 315 (colour modes) and 50 (inputs), 15 px a row; the sliders at y 25 (INPUT
 * VOLUME x 25..425, 3D AMOUNT x 525..925) and COLOR R, G, B at x 25..125, y 375, 391 and 406.
 */
public class PanelTest {

	private static final Sketch sketch = new Sketch();
	private static final Floating floating = sketch.floating;

	@Before
	public void panelsIn() {
		sketch.panelsIn();
	}

	@Test
	public void scenePickerSelectsEachSceneAndAutoComesBack() {
		int[][] scenes = { { 0, 6 }, { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 5 }, { 1, 0 }, { 1, 1 }, { 1, 2 } };
		for (int item = 1; item <= scenes.length; item++) {
			int[] scene = scenes[item - 1];
			sketch.click(30, 542 + 15 * item);
			sketch.until("scene of item " + item, () -> !floating.AUTO_CHANGE_SCENE && floating.SCENE == scene[0] && floating.SUB_SCENE == scene[1]);
		}
		sketch.click(30, 542);
		sketch.until("AUTO on", () -> floating.AUTO_CHANGE_SCENE);
	}

	@Test
	public void flashColorFlashesAndHidesTheColorPanel() {
		sketch.click(30, 320);
		sketch.until("flash on, colour panel away", () -> floating.USE_COLOR_FLASH && floating.COLOR_OFFSET > -1);
		float red = floating.USER_COLOR_R;
		sketch.until("another colour", () -> floating.USER_COLOR_R != red);
		float slider = floating.COLOR_SLIDER_R.value();
		sketch.click(75, 380);
		assertEquals(slider, floating.COLOR_SLIDER_R.value(), 0);

		sketch.click(30, 335);
		sketch.until("static colour, colour panel back", () -> !floating.USE_COLOR_FLASH && floating.COLOR_OFFSET < -99.9f);
		sketch.click(75, 380);
		sketch.until("red from the slider", () -> Math.abs(floating.USER_COLOR_R - 127.5f) < 3);
	}

	@Test
	public void slidersSetVolumeStereoAmountAndColour() {
		sketch.click(225, 30);
		sketch.until("INPUT VOLUME 10", () -> Math.abs(floating.ENERGY - 10) < 0.3f);
		sketch.click(725, 30);
		sketch.until("3D AMOUNT 50", () -> Math.abs(floating.STEREO_VIEW_AMOUNT - 50) <= 1);
		// Dragged past its end (but not out of the left 300 px, where the panels slide away), COLOR G
		// stops at its maximum.
		sketch.drag(26, 396, 250, 396);
		sketch.until("green 255", () -> floating.USER_COLOR_G == 255);
		sketch.click(75, 411);
		sketch.until("blue from the slider", () -> Math.abs(floating.USER_COLOR_B - 127.5f) < 3);
	}

	@Test
	public void inputSwitchesBetweenLineInAndMp3() {
		long outputs = audioOutputs();
		sketch.click(30, 70);
		// The MP3 in data/ is silent: a spectrum comes from the line-in's capture file alone.
		sketch.until("line-in analysed", () -> floating.SOUND_ENGINE.LINE_IN && Sketch.max(floating.SPECTRUM_SMOOTHED) > 1);
		sketch.awaitFrames(10);
		sketch.click(30, 55);
		sketch.until("MP3 input", () -> !floating.SOUND_ENGINE.LINE_IN);
		sketch.until("the replaced player and line-in closed", () -> audioOutputs() == outputs);
		sketch.awaitFrames(10);
	}

	/** Minim's output threads: one for each open player or line-in. */
	private static long audioOutputs() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getClass().getName().equals("ddf.minim.javasound.JSAudioOutput")).count();
	}

	@Test
	public void threeDModesSetTheirFlagsAndKeepDrawing() {
		boolean[][] modes = { { false, false }, { true, false }, { true, true } };
		for (int item : new int[] { 1, 2, 0 }) {
			sketch.click(30, 180 + 15 * item);
			sketch.until("3D mode " + item, () -> floating.RENDER_3D == modes[item][0] && floating.SIDE_BY_SIDE == modes[item][1]);
			sketch.awaitFrames(10);
		}
	}

	@Test
	public void panelsSlideWithTheMouseAndTheirControlsMoveWithThem() {
		sketch.move(800, 600);
		sketch.until("panels out", () -> !floating.SHOW_GUI && floating.Y_OFFSET < -99);
		assertEquals(Cursor.CUSTOM_CURSOR, floating.getCursor().getType());
		// RED / BLUE GLASSES: the left panel stands 200 px further left while it slides in.
		sketch.click(30, 195);
		assertFalse(floating.RENDER_3D);
		sketch.until("panels in", () -> floating.SHOW_GUI && floating.Y_OFFSET > -1);
		assertEquals(Cursor.DEFAULT_CURSOR, floating.getCursor().getType());
		sketch.click(30, 195);
		sketch.until("red / blue", () -> floating.RENDER_3D);
		sketch.click(30, 180);
	}
}
