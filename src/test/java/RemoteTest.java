/*
 * Sends OSC messages to port 12000 through the oscsend command and waits for the sketch's fields
 * to follow. The messages cover the scene list, 3D mode and amount, volume, colour, camera,
 * effects and the wii addresses. OscP5's listener thread decodes each datagram and hands it to
 * oscEvent, so every result is polled with until rather than read at once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The remote control's jobs, by real OSC datagrams to UDP port 12000. */
public class RemoteTest {

	/**
	 * One sketch and its state serve every test here, in whatever order JUnit runs them.
	 */
	private static final Sketch sketch = new Sketch();
	private static final Floating floating = sketch.floating;

	@Test
	public void remoteMirrorsThePanel() throws Exception {
		Sketch.osc("/GRID/mode", "f", "8");
		// Mode 8 is awaited as item 8 of the scene list, the item the panel maps to scene 1/0.
		sketch.until("NOIRE KNIGHT through the scene list", () -> floating.IPAD_CONNECTED && floating.AUTO_CHANGE_SCENE_BUTTON.getItem(8).value() == 1
				&& floating.SCENE == 1 && floating.SUB_SCENE == 0 && !floating.AUTO_CHANGE_SCENE);
		Sketch.osc("/GRID/3DMode", "i", "2");
		sketch.until("side by side", () -> floating.RENDER_3D && floating.SIDE_BY_SIDE);
		Sketch.osc("/GRID/3DLevel", "f", "0.5");
		sketch.until("3D AMOUNT 50", () -> floating.STEREO_SLIDER.value() == 50 && floating.STEREO_VIEW_AMOUNT == 50);
		Sketch.osc("/GRID/volume", "f", "0.5");
		sketch.until("INPUT VOLUME 2.5", () -> floating.ENERGY_SLIDER.value() == 2.5f && floating.ENERGY == 2.5f);
		Sketch.osc("/GRID/color_r", "f", "100");
		Sketch.osc("/GRID/color_g", "f", "300");
		Sketch.osc("/GRID/color_b", "f", "20");
		// Green 300 comes back as 255, since Slider.setValue constrains the value to the slider's
		// range.
		sketch.until("the static colour, green kept within its slider", () -> floating.USER_COLOR_R == 100 && floating.USER_COLOR_G == 255 && floating.USER_COLOR_B == 20);
		Sketch.osc("/GRID/color_flash", "f", "1");
		sketch.until("FLASH COLOR", () -> floating.USE_COLOR_FLASH && floating.MODE_BUTTONS.getItem(0).value() == 1);
		Sketch.osc("/GRID/color_flash", "f", "0");
		sketch.until("STATIC COLOR", () -> !floating.USE_COLOR_FLASH);
	}

	@Test
	public void cameraFollowsPositionAndZoom() throws Exception {
		Sketch.osc("/GRID/camera_position", "ff", "0.5", "-0.25");
		// Each coordinate is scaled by 500 here: 0.5 gives 250 and -0.25 gives -125.
		sketch.until("camera at 250, -125", () -> floating.cameraX == 250 && floating.cameraY == -125);
		assertEquals(-0.025f, floating.rotator_vx, 1e-6f);
		assertEquals(-0.0125f, floating.rotator_vy, 1e-6f);
		Sketch.osc("/GRID/camera_position", "f", "-1");
		sketch.until("camera at -500, 0", () -> floating.cameraX == -500 && floating.cameraY == 0);
		Sketch.osc("/GRID/camera_zoom", "f", "0.25");
		// The awaited zooms fit 2000 - 1500 × value: 0.25 gives 1625 and 0.5 gives 1250, while 3
		// would give -2500, which is held at 500.
		sketch.until("zoom 1625", () -> floating.cameraZoom == 1625);
		Sketch.osc("/GRID/camera_zoom", "f", "3");
		sketch.until("zoom stops at 500", () -> floating.cameraZoom == 500);
	}

	@Test
	public void effectsSwitchOnAndOff() throws Exception {
		Sketch.osc("/GRID/dissolve", "f", "1");
		Sketch.osc("/GRID/glow", "f", "1");
		Sketch.osc("/GRID/freeze", "f", "1.5");
		Sketch.osc("/GRID/free_rotation", "f", "0");
		sketch.until("dissolve, trails, freeze, no rotation", () -> floating.DISSOLVE && !floating.CLEAR_BACKGROUND && floating.FREEZE_SCENE && !floating.ALLOW_ROTATION);
		sketch.awaitFrames(10);
		// A message with no value fails in the handler; the next ones still arrive.
		Sketch.osc("/GRID/glow");
		// 0.5 is awaited to switch dissolve off, while freeze took 1.5 as on. OscP5's listener
		// catches each handler failure per datagram and goes on reading.
		Sketch.osc("/GRID/dissolve", "f", "0.5");
		Sketch.osc("/GRID/glow", "f", "0");
		Sketch.osc("/GRID/freeze", "f", "0");
		Sketch.osc("/GRID/free_rotation", "f", "1");
		sketch.until("all back", () -> !floating.DISSOLVE && floating.CLEAR_BACKGROUND && !floating.FREEZE_SCENE && floating.ALLOW_ROTATION);
		// Stars that have flown on the line-in's sound, then dissolve, reach points far out of the
		// window; the drawing goes on.
		Sketch.osc("/GRID/mode", "f", "10");
		sketch.panelsIn();
		sketch.click(30, 70);
		sketch.until("NOIRE STARFIELD on the line-in", () -> floating.SUB_SCENE == 2 && Sketch.max(floating.SPECTRUM_SMOOTHED) > 1);
		// PGraphicsOpenGL leaves out lines with a vertex past a hundred times the window's size,
		// which keeps these frames coming.
		sketch.awaitFrames(200);
		Sketch.osc("/GRID/dissolve", "f", "1");
		sketch.awaitFrames(300);
		Sketch.osc("/GRID/dissolve", "f", "0");
		sketch.until("dissolve off", () -> !floating.DISSOLVE);
	}

	@Test
	public void wiiBridgeMapsOntoTheRemote() throws Exception {
		Sketch.osc("/wii/1/accel/pry/0", "f", "0.75");
		// The awaited 250 fits 0.75 taken to 0.5 (2 × 0.75 - 1) and then scaled by 500.
		sketch.until("camera at 250, 0", () -> floating.cameraX == 250 && floating.cameraY == 0);
		Sketch.osc("/wii/1/accel/pry/1", "f", "0.5");
		sketch.until("zoom 1250", () -> floating.cameraZoom == 1250);
		// Two rounds, so each button must flip its switch back, not merely set it.
		for (int press = 0; press < 2; press++) {
			boolean dissolve = floating.DISSOLVE, freeze = floating.FREEZE_SCENE, clear = floating.CLEAR_BACKGROUND;
			Sketch.osc("/wii/1/button/1", "f", "1");
			Sketch.osc("/wii/1/button/2", "f", "1");
			Sketch.osc("/wii/1/button/B", "f", "1");
			sketch.until("each switch toggled", () -> floating.DISSOLVE != dissolve && floating.FREEZE_SCENE != freeze && floating.CLEAR_BACKGROUND != clear);
		}
		float spin = floating.rotator_vx;
		Sketch.osc("/wii/1/button/Right", "f", "1");
		sketch.until("spin up", () -> floating.rotator_vx == spin + 0.001f);
		// Left sent with 2 is awaited to take off 0.002, twice Right's step.
		Sketch.osc("/wii/1/button/Left", "f", "2");
		sketch.until("spin down", () -> floating.rotator_vx == spin + 0.001f - 0.002f);
	}
}
