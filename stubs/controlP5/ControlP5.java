/*
 * Stand-in for the controlP5 library: holds the sketch's controls, draws them and answers the
 * sketch's mouse with them. Events go to the sketch's controlEvent(ControlEvent).
 */
package controlP5;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;

public class ControlP5 {

	final PApplet papplet;
	private final PFont font;
	private final List<Control> controls = new ArrayList<Control>();
	private Control pressed;

	public ControlP5(PApplet papplet) {
		this.papplet = papplet;
		font = papplet.createFont("SansSerif", 10);
		papplet.registerMouseEvent(this);
		papplet.registerDraw(this);
	}

	/** With auto-draw on, the controls draw after each frame of the sketch. */
	public void setAutoDraw(boolean on) {
		papplet.unregisterDraw(this);
		if (on) {
			papplet.registerDraw(this);
		}
	}

	public ControlGroup addGroup(String name, int x, int y) {
		return add(new ControlGroup(this, name, x, y));
	}

	public RadioButton addRadioButton(String name, int x, int y) {
		return add(new RadioButton(this, name, x, y));
	}

	public Slider addSlider(String name, float min, float max, float value, int x, int y, int width, int height) {
		return add(new Slider(this, name, min, max, value, x, y, width, height));
	}

	private <T extends Control> T add(T control) {
		controls.add(control);
		return control;
	}

	public void draw() {
		papplet.pushStyle();
		papplet.noStroke();
		papplet.textFont(font);
		for (Control control : controls) {
			control.draw(papplet);
		}
		papplet.popStyle();
	}

	/** Takes the sketch's mouse events: a press goes to the first control under it, and dragging goes on to that control. */
	public void mouseEvent(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			pressed = null;
			for (Control control : controls) {
				if (control.press(event.getX(), event.getY())) {
					pressed = control;
					break;
				}
			}
		} else if (event.getID() == MouseEvent.MOUSE_DRAGGED && pressed != null) {
			pressed.drag(event.getX(), event.getY());
		}
	}

	void broadcast(ControlEvent event) {
		// Events raised while the sketch is still in setup() are not delivered.
		if (papplet.frameCount == 0) {
			return;
		}
		try {
			papplet.getClass().getMethod("controlEvent", ControlEvent.class).invoke(papplet, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
