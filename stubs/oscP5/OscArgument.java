/*
 * Stand-in for the oscP5 library: one argument of an OscMessage.
 */
package oscP5;

public class OscArgument {

	private final Number value;

	OscArgument(Number value) {
		this.value = value;
	}

	public float floatValue() {
		return value.floatValue();
	}
}
