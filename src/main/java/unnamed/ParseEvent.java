/*
 * Holds one parse event's type code and text, with a position that starts at -1; subclasses can
 * override getItems, getLocalName and getValue.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {
	int position = -1;
	int type;
	private String text;

	public ParseEvent(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public final int getPosition() {
		return this.position;
	}

	public final int getType() {
		return this.type;
	}

	public final int countItems() {
		Vector items;
		return (items = this.getItems()) == null ? 0 : items.size();
	}

	/**
	 * The base version throws, so countItems throws too unless a subclass overrides this; an
	 * override that returns null makes countItems return 0.
	 */
	public Vector getItems() {
		throw new RuntimeException("Method not supported for the given event type!");
	}

	public String getLocalName() {
		return null;
	}

	public String getValue() {
		return null;
	}

	public final String getText() {
		return this.text;
	}

	public String toString() {
		return new StringBuffer().append("ParseEvent type=").append(this.type)
				.append(" text='").append(this.text).append("'")
				.toString();
	}
}
