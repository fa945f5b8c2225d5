package app.form.swing;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.JFormattedTextField.AbstractFormatter;
import javax.swing.JPanel;

import app.i18n.Translation;
import app.report.details.WildcardListener;

/**
 * Content panel of a wizard page. Subclasses report missing mandatory input through
 * hasMissingFields and inconsistent input through getVerificationMessage, and send their
 * selections to the wizard through fireActionEvent.
 */
public class BasePanel2 extends JPanel {

	private static final long serialVersionUID = -2214093516871640236L;

	protected Translation translator;
	protected boolean analog;
	protected WizardPage wizardPage;

	private final ArrayList<WildcardListener> listeners = new ArrayList<WildcardListener>();

	public BasePanel2(Translation translation) {
		this(translation, false);
	}

	public BasePanel2(Translation translation, boolean isAnalog) {
		this.translator = translation;
		this.analog = isAnalog;
	}

	/**
	 * Adds a listener for the events of this panel; every listener added gets every event.
	 */
	public void setWizardListener(WildcardListener listener) {
		listeners.add(listener);
	}

	public void setWizardPage(WizardPage page) {
		this.wizardPage = page;
	}

	/**
	 * Sends the event to the listeners, in the order they were added. Without a listener nothing
	 * happens.
	 */
	protected void fireActionEvent(ActionEvent event) {
		for (WildcardListener listener : new ArrayList<WildcardListener>(listeners)) {
			listener.onAction(event);
		}
	}

	/**
	 * @return true when a mandatory field of this panel is empty
	 */
	public boolean hasMissingFields() {
		return false;
	}

	/**
	 * @return "true" when the input is consistent, else the message to show
	 */
	public String getVerificationMessage() {
		return Boolean.TRUE.toString();
	}

	/**
	 * A number format without grouping, so the text of a field can be parsed back as it stands.
	 */
	protected DecimalFormat createFormat(int minInteger, int maxInteger, int minFraction, int maxFraction) {
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(minInteger);
		format.setMaximumIntegerDigits(maxInteger);
		format.setMinimumFractionDigits(minFraction);
		format.setMaximumFractionDigits(maxFraction);
		return format;
	}

	/**
	 * @return the value of the field's text, -1 when it is empty or no number
	 */
	protected long getLong(BoundedNumericField field) {
		Number number = getNumber(field);
		return number == null ? -1L : number.longValue();
	}

	/**
	 * @return the value of the field's text, -1 when it is empty or no number
	 */
	protected double getDouble(BoundedNumericField field) {
		Number number = getNumber(field);
		return number == null ? -1.0d : number.doubleValue();
	}

	private Number getNumber(BoundedNumericField field) {
		String text = field.getText();
		if (text == null || text.trim().isEmpty())
			return null;
		AbstractFormatter formatter = field.getFormatter();
		try {
			Object value = formatter != null ? formatter.stringToValue(text.trim()) : field.getValue();
			return value instanceof Number ? (Number) value : null;
		} catch (ParseException e) {
			return null;
		}
	}
}
