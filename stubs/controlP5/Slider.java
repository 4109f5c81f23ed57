/*
 * Stand-in for the controlP5 library: a bar filled in proportion to its value between min and
 * max, with the value on it and the name beside it. Pressing or dragging on it sets the value.
 */
package controlP5;

import processing.core.PApplet;

public class Slider extends Control {

	private final float min, max;
	private final int width, height;
	private float value;
	private int colorValue;

	Slider(ControlP5 controlP5, String name, float min, float max, float value, float x, float y, int width, int height) {
		super(controlP5, name, x, y);
		this.min = min;
		this.max = max;
		this.value = value;
		this.width = width;
		this.height = height;
	}

	public float value() {
		return value;
	}

	/** Sets the value, kept within min..max, and raises an event, as the mouse does. */
	public void setValue(float value) {
		this.value = PApplet.constrain(value, min, max);
		controlP5.broadcast(new ControlEvent(this));
	}

	public void setColorValue(int color) {
		colorValue = color;
	}

	void draw(PApplet papplet) {
		float left = screenX(), top = screenY();
		papplet.fill(colorBackground);
		papplet.rect(left, top, width, height);
		papplet.fill(inside(papplet.mouseX, papplet.mouseY, left, top, width, height) ? colorActive : colorForeground);
		papplet.rect(left, top, width * (value - min) / (max - min), height);
		papplet.fill(colorValue);
		papplet.text(PApplet.nf(value, 1, 2), left + 3, top + height - 1);
		papplet.fill(colorLabel);
		papplet.text(name, left + width + 4, top + height - 1);
	}

	boolean press(float mouseX, float mouseY) {
		if (!inside(mouseX, mouseY, screenX(), screenY(), width, height)) {
			return false;
		}
		drag(mouseX, mouseY);
		return true;
	}

	void drag(float mouseX, float mouseY) {
		setValue(min + (max - min) * (mouseX - screenX()) / width);
	}
}
