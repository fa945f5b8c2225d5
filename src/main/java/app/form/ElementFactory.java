/*
 * Maps a type name to a new, unconfigured form element and returns null for unknown names. Only
 * wizard pages use the shared static counter, which setCounter can reset.
 */
package app.form;

public class ElementFactory {
	static int counter = 1;

	public static void setCounter(int number) {
		counter = number;
	}
	
	public static FormElement create(String type) {
		FormElement newElement = null;
		
		// A null type makes the string switch throw NullPointerException.
		switch (type) {
		case "WIZARDPAGE":
			// Post-increment hands out the current number: after setCounter(1), two pages get 1
			// and 2.
			newElement = new WizardPageElement(counter++);
			break;
		case "GROUPBOX":
			newElement = new GroupBoxElement();
			break;
		case "TEXTFIELD":
			newElement = new TextField();
			break;
		case "TEXTAREA":
			newElement = new TextAreaElement();
			break;
		case "CHECKBOX":
			newElement = new CheckBoxElement();
			break;
		case "RADIOBUTTON":
			newElement = new RadioButtonField();
			break;
		// The key is spelled as it stands and matches the type passed by TrueFalseLabelField's
		// constructor.
		case "TRUE_FALSE_LABLE":
			newElement = new TrueFalseLabelField();
			break;
		case "TRUE_FALSE":
			newElement = new TrueFalseField();
			break;
		case "DOUBLE_CHECKBOX":
			newElement = new DoubleCheckBoxElement();
			break;

		default:
			break;
		}
		
		return newElement;
	}
	
}
