import java.awt.AWTException;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.function.BooleanSupplier;

/** Starts the sketch as its main does and drives it as a person would: the real mouse, real OSC datagrams. */
class Sketch {

	final Floating floating;
	private final Robot robot;

	/** Starts Floating.main, or PApplet.main with the given arguments. */
	Sketch(String... args) {
		if (args.length == 0) {
			Floating.main(args);
		} else {
			processing.core.PApplet.main(args);
		}
		until("the sketch's window", () -> find() != null);
		floating = find();
		try {
			robot = new Robot();
		} catch (AWTException e) {
			throw new AssertionError(e);
		}
		awaitFrames(5);
	}

	private static Floating find() {
		for (Frame frame : Frame.getFrames()) {
			for (Component component : frame.getComponents()) {
				if (component instanceof Floating) {
					return (Floating) component;
				}
			}
		}
		return null;
	}

	/** Waits for the condition, and fails with what was awaited when it does not come. */
	void until(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("never came: " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	void awaitFrames(int count) {
		int target = floating.frameCount + count;
		until(count + " frames", () -> floating.frameCount >= target);
	}

	void move(int x, int y) {
		robot.mouseMove(x, y);
		awaitFrames(2);
	}

	/** Puts the mouse in the top-left corner and waits for the panels to slide fully in. */
	void panelsIn() {
		move(5, 5);
		until("panels in", () -> floating.Y_OFFSET > -0.1f);
	}

	void click(int x, int y) {
		move(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		awaitFrames(3);
	}

	void drag(int fromX, int fromY, int toX, int toY) {
		move(fromX, fromY);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		awaitFrames(2);
		move(toX, toY);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		awaitFrames(3);
	}

	/** Sends one OSC message to the sketch's port with oscsend, e.g. osc("/GRID/mode", "f", "8") or osc("/GRID/camera_position", "ff", "0.5", "-0.25"). */
	static void osc(String address, String... typesAndValues) throws Exception {
		String[] command = new String[4 + typesAndValues.length];
		command[0] = "oscsend";
		command[1] = "localhost";
		command[2] = "12000";
		command[3] = address;
		System.arraycopy(typesAndValues, 0, command, 4, typesAndValues.length);
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("oscsend failed");
		}
	}

	static float max(float[] values) {
		float max = 0;
		for (float value : values) {
			max = Math.max(max, value);
		}
		return max;
	}
}
