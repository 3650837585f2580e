package unnamed;

import java.io.IOException;

/**
 * The document: parses a whole text and holds its root element.
 */
public class XmlParser extends BaseElement {

	/**
	 * The content must be followed by the end of the document.
	 */
	public void parse(EventReader reader) throws IOException {
		super.parse(reader);
		ParseEvent event = reader.next();
		// 8 is the end-of-document event; anything after the content fails, giving its line.
		if (event.getType() != 8)
			throw new ParseFailure("unexpected: " + event, null, event.getPosition(), -1);
	}

	public BinaryPage getRoot() {
		for (int i = 0; i < children.size(); i++) {
			// The first child whose type is 4 wins; with none the result is null.
			if (((Integer) types.elementAt(i)).intValue() == 4)
				return (BinaryPage) children.elementAt(i);
		}
		return null;
	}
}
