/*
 * Stand-in for the controlP5 library: a group of items, each a box and its label, of which one at
 * a time is active (value 1, the others 0).
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class RadioButton extends ControlGroup {

	private static final int ITEM_SIZE = 10;

	private final List<Toggle> items = new ArrayList<Toggle>();
	private int itemsPerRow = 1;
	private int spacingColumn, spacingRow;

	RadioButton(ControlP5 controlP5, String name, float x, float y) {
		super(controlP5, name, x, y);
	}

	public void setItemsPerRow(int itemsPerRow) {
		this.itemsPerRow = itemsPerRow;
	}

	public void setSpacingColumn(int spacingColumn) {
		this.spacingColumn = spacingColumn;
	}

	public void setSpacingRow(int spacingRow) {
		this.spacingRow = spacingRow;
	}

	/** The value is the one the group would take with this item active; nothing here reads it. */
	public Toggle addItem(String label, float value) {
		Toggle item = new Toggle(label);
		items.add(item);
		return item;
	}

	/** Makes item index the active one and raises an event, as a click on it does. */
	public void activate(int index) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).value = i == index ? 1 : 0;
		}
		controlP5.broadcast(new ControlEvent(this));
	}

	public Toggle getItem(int index) {
		return items.get(index);
	}

	public float[] arrayValue() {
		float[] values = new float[items.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = items.get(i).value;
		}
		return values;
	}

	private float itemX(int index) {
		return screenX() + index % itemsPerRow * (ITEM_SIZE + spacingColumn);
	}

	private float itemY(int index) {
		return screenY() + index / itemsPerRow * (ITEM_SIZE + spacingRow);
	}

	void draw(PApplet papplet) {
		for (int i = 0; i < items.size(); i++) {
			float left = itemX(i), top = itemY(i);
			if (items.get(i).value == 1) {
				papplet.fill(colorActive);
			} else if (inside(papplet.mouseX, papplet.mouseY, left, top, ITEM_SIZE, ITEM_SIZE)) {
				papplet.fill(colorForeground);
			} else {
				papplet.fill(colorBackground);
			}
			papplet.rect(left, top, ITEM_SIZE, ITEM_SIZE);
			papplet.fill(colorLabel);
			papplet.text(items.get(i).name(), left + ITEM_SIZE + 4, top + ITEM_SIZE);
		}
	}

	boolean press(float mouseX, float mouseY) {
		for (int i = 0; i < items.size(); i++) {
			if (inside(mouseX, mouseY, itemX(i), itemY(i), ITEM_SIZE, ITEM_SIZE)) {
				activate(i);
				return true;
			}
		}
		return false;
	}
}
