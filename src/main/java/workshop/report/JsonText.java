package workshop.report;

/**
 * Holds one string and returns it unchanged from a().
 */
public class JsonText implements h.f {
	
	private String text = "";

	public JsonText(String text) {
		this.text = text;
	}

	@Override
	public String a () {
		return text;
	}
}
