import org.junit.Test;

import processing.core.PGraphics3D;

/** The 3D modes draw each eye from its own camera: aimed left of the centre (-3D AMOUNT) for the left eye, right for the right. */
public class StereoTest {

	/** The sketch, noting the camera's aim (negative: left) at the first and second drawing of the scene in a frame. */
	public static class Eyes extends Floating {
		volatile float first, second;
		private int frame, pass;

		public void drawContent() {
			pass = frameCount == frame ? pass + 1 : 0;
			frame = frameCount;
			if (pass == 0) {
				first = ((PGraphics3D) g).camera.m02;
			} else {
				second = ((PGraphics3D) g).camera.m02;
			}
			super.drawContent();
		}
	}

	private static final Sketch sketch = new Sketch("--present", "--bgcolor=#666666", "--hide-stop", "StereoTest$Eyes");

	@Test
	public void eachEyeDrawsFromItsOwnCamera() throws Exception {
		Eyes eyes = (Eyes) sketch.floating;
		Sketch.osc("/GRID/3DMode", "f", "2");
		sketch.until("side by side: the left half, then the right", () -> eyes.SIDE_BY_SIDE && eyes.first < 0 && eyes.second > 0);
		Sketch.osc("/GRID/3DMode", "f", "1");
		sketch.until("red / blue: green and blue for the right eye, then red for the left", () -> eyes.RENDER_3D && !eyes.SIDE_BY_SIDE && eyes.first > 0 && eyes.second < 0);
	}
}
