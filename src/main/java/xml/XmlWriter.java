package xml;

/**
 * Builds an XML text element by element: writeElement opens an element and writes its text,
 * closeElement writes a text and closes the element.
 */
public class XmlWriter {

	private final StringBuilder xml = new StringBuilder();

	public void writeElement(String text, String name) {
		xml.append('<').append(name).append('>').append(text);
	}

	public void closeElement(String text, String name) {
		xml.append(text).append("</").append(name).append('>');
	}

	public String toXml() {
		return xml.toString();
	}
}
