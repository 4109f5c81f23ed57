/*
 * Stand-in for the controlP5 library: a group of controls, which move with it, under a bar with
 * its name.
 */
package controlP5;

import processing.core.PApplet;

public class ControlGroup extends Control {

	private boolean barShown = true;

	ControlGroup(ControlP5 controlP5, String name, float x, float y) {
		super(controlP5, name, x, y);
	}

	public void hideBar() {
		barShown = false;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The values of the group's items; a plain group has none. */
	public float[] arrayValue() {
		return new float[0];
	}

	void draw(PApplet papplet) {
		if (barShown) {
			papplet.fill(colorBackground);
			papplet.rect(screenX(), screenY() - 11, 100, 10);
			papplet.fill(colorLabel);
			papplet.text(name, screenX() + 3, screenY() - 3);
		}
	}
}
