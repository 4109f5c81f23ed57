/*
 * Stand-in for the controlP5 library: one item of a RadioButton, 1 while it is the active one and
 * 0 otherwise.
 */
package controlP5;

public class Toggle {

	private final String name;
	float value;

	Toggle(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public float value() {
		return value;
	}
}
