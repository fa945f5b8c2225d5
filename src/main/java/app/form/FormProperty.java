package app.form;

import java.util.Properties;

/**
 * The definition of one form element: the attributes of its tag in the form file, such as
 * id="WC_1" key="WC_1" title="..." mandatory="true" textfield="false" integerDigits="3"
 * fractionDigits="1" min="0" max="500" selected="true" trueLabel="Yes" trueLabel.de="Ja".
 */
public class FormProperty {

	private final Properties attributes;

	public FormProperty(Properties attributes) {
		this.attributes = attributes;
	}

	public Properties getAttributes() {
		return attributes;
	}

	private String get(String name) {
		return attributes.getProperty(name);
	}

	private int getInt(String name, int defaultValue) {
		String value = get(name);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getId() {
		return get("id");
	}

	public String getType() {
		return get("type");
	}

	/**
	 * The name the element's values carry in the report; the id when no key is given.
	 */
	public String getKeyPrefix() {
		String key = get("key");
		return key != null ? key : getId();
	}

	public String getTitle() {
		return get("title");
	}

	/**
	 * True unless the element is declared numeric with textfield="false".
	 */
	public boolean isTextField() {
		return !"false".equalsIgnoreCase(get("textfield"));
	}

	public int getMaxIntegerDigits() {
		return getInt("integerDigits", 9);
	}

	public int getMaxFractionDigits() {
		return getInt("fractionDigits", 0);
	}

	public String getMinValue() {
		return get("min");
	}

	public String getMaxValue() {
		return get("max");
	}

	public boolean getDefaultSelected() {
		return Boolean.parseBoolean(get("selected"));
	}

	public boolean isMandatory() {
		return Boolean.parseBoolean(get("mandatory"));
	}

	public boolean isEditable() {
		return !"false".equalsIgnoreCase(get("editable"));
	}

	public String getTrueLabel() {
		return get("trueLabel");
	}

	public String getFalseLabel() {
		return get("falseLabel");
	}

	/**
	 * @return the label for the language key, null when the definition has none
	 */
	public String getTrueLabelByKey(String key) {
		return get("trueLabel." + key);
	}

	public String getFalseLabelByKey(String key) {
		return get("falseLabel." + key);
	}
}
