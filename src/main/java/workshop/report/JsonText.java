package workshop.report;

import org.json.JSONString;

/**
 * Holds one string and returns it unchanged from toJSONString().
 */
public class JsonText implements JSONString {
	
	private String text = "";

	public JsonText(String text) {
		this.text = text;
	}

	@Override
	public String toJSONString() {
		return text;
	}
}
