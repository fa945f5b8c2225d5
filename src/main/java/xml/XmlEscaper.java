package xml;

/**
 * Makes a text safe as XML element content.
 */
public class XmlEscaper {

	/**
	 * A null text stays null.
	 */
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
