/*
 * Stand-in for the controlP5 library: the event a control raises when its value changes.
 */
package controlP5;

public class ControlEvent {

	private final Control source;

	ControlEvent(Control source) {
		this.source = source;
	}

	/** True for an event of a group, such as a radio button. */
	public boolean isGroup() {
		return source instanceof ControlGroup;
	}

	public ControlGroup group() {
		return (ControlGroup) source;
	}
}
