/*
 * Stand-in for the controlP5 library: what its groups and controls share, a name, a place
 * relative to the group they are in, and colours.
 */
package controlP5;

import processing.core.PApplet;

public abstract class Control {

	final ControlP5 controlP5;
	final String name;
	float x, y;
	ControlGroup group;
	int colorBackground, colorForeground, colorActive, colorLabel;

	Control(ControlP5 controlP5, String name, float x, float y) {
		this.controlP5 = controlP5;
		this.name = name;
		this.x = x;
		this.y = y;
	}

	/** The very String the control was given, so that names compare with ==. */
	public String name() {
		return name;
	}

	/** From now on the control is drawn and hit-tested relative to the group. */
	public void setGroup(ControlGroup group) {
		this.group = group;
	}

	public void setColorBackground(int color) {
		colorBackground = color;
	}

	public void setColorForeground(int color) {
		colorForeground = color;
	}

	public void setColorActive(int color) {
		colorActive = color;
	}

	public void setColorLabel(int color) {
		colorLabel = color;
	}

	float screenX() {
		return group == null ? x : group.screenX() + x;
	}

	float screenY() {
		return group == null ? y : group.screenY() + y;
	}

	static boolean inside(float px, float py, float left, float top, float width, float height) {
		return px >= left && px < left + width && py >= top && py < top + height;
	}

	abstract void draw(PApplet papplet);

	/** Answers a mouse press; true when the press was on this control. */
	boolean press(float mouseX, float mouseY) {
		return false;
	}

	void drag(float mouseX, float mouseY) {
	}
}
