/*
 * Pairs a title label with a BoundedNumericField that holds either free text or a number. For
 * numeric properties, applyProperty derives the bounds from digit counts, lets the property's min
 * and max strings override them, and installs a matching DecimalFormat. setValue and getValue
 * convert between strings and Long or Double according to the fraction digits. getValueMap writes
 * the result as text under the key prefix.
 */
package app.form;

import app.form.theme.ThemeStyles;
import app.form.swing.BoundedNumericField;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class TextField extends FormElement {
	private JLabel titleLabel = new JLabel();
	private BoundedNumericField textInput = new BoundedNumericField();

	public TextField() {
		super("TEXTFIELD");
	}

	@Override
	public void applyProperty(FormProperty property) {
		super.applyProperty(property);

		// Text properties skip all numeric setup, so the input keeps no range or format from here.
		boolean textField = formProperty.isTextField();
		if (textField == false) {
			Number nMin = null;
			Number nMax = null;
			int minFractionDigits = 0;
			int minIntegerDigits = 1;

			int maxFractionDigits = formProperty.getMaxFractionDigits();
			int maxIntegerDigits = formProperty.getMaxIntegerDigits();
			Object minValue = null;
			Object maxValue = null;

			// With no fraction digits the value is a Long, and the bounds default to ±(10^n−1);
			// e.g. 3 integer digits give -999 to 999.
			if (maxFractionDigits == 0) {
				// Integer
				minValue = -(((long) Math.pow(10, maxIntegerDigits)) - 1);
				maxValue = ((long) Math.pow(10, maxIntegerDigits)) - 1;

				String longMin = formProperty.getMinValue();
				String longMax = formProperty.getMaxValue();
				// The default-locale NumberFormat reads only a leading number, so "12.7" becomes
				// 12 after longValue. A ParseException is ignored and keeps the digit-derived
				// bound.
				if ((longMin != null) && (longMin.length() > 0)) {
					try {
						nMin = NumberFormat.getInstance().parse(longMin);
						minValue = new Long(nMin.longValue());
					} catch (ParseException e1) {
					}
				}
				if ((longMax != null) && (longMax.length() > 0)) {
					try {
						nMax = NumberFormat.getInstance().parse(longMax);
						maxValue = new Long(nMax.longValue());
					} catch (ParseException e1) {
					}
				}
			} else {
				// Double
				minFractionDigits = 1;
				// Worked example: 2 integer and 1 fraction digit give 99 − (0.1 − 1) = 99.9, so
				// the range is -99.9 to 99.9.
				minValue = -((Math.pow(10, maxIntegerDigits) - 1) - (Math.pow(10, -maxFractionDigits) - 1));
				maxValue = (Math.pow(10, maxIntegerDigits) - 1) - (Math.pow(10, -maxFractionDigits) - 1);
				
				String longMin = formProperty.getMinValue();
				String longMax = formProperty.getMaxValue();
				if ((longMin != null) && (longMin.length() > 0)) {
					try {
						nMin = NumberFormat.getInstance().parse(longMin);
						minValue = new Double(nMin.doubleValue());
					} catch (ParseException e1) {
					}
				}
				if ((longMax != null) && (longMax.length() > 0)) {
					try {
						nMax = NumberFormat.getInstance().parse(longMax);
						maxValue = new Double(nMax.doubleValue());
					} catch (ParseException e1) {
					}
				}
			}

			// No grouping separators are used, and at least one fraction digit is shown for
			// doubles, e.g. 5 shows as 5.0.
			DecimalFormat format = new DecimalFormat();
			format.setGroupingUsed(false);
			format.setMinimumFractionDigits(minFractionDigits);
			format.setMaximumFractionDigits(maxFractionDigits);
			format.setMinimumIntegerDigits(minIntegerDigits);
			format.setMaximumIntegerDigits(maxIntegerDigits);

			textInput.setDecimalFormat(format);
			textInput.setRange(minValue, maxValue);
			textInput.setLimits(minValue, maxValue);
		}
	}

	@Override
	public void setHighlight(boolean highlight) {
		// Without a click listener the call does nothing and highlighted keeps its old value.
		if (listener != null) {
			if (highlight == true) {
				titleLabel.setBackground(ThemeStyles.accentColor);
				titleLabel.setOpaque(true);
			} else {
				titleLabel.setBackground(ThemeStyles.backgroundColor);
				titleLabel.setOpaque(false);
			}

			highlighted = highlight;
		}
	}

	@Override
	public boolean isChecked() {
		// The result comes from the input's isMissing, not from any checkbox state.
		return textInput.isMissing();
	}

	@Override
	public boolean isSupported() {
		return textInput.isInRange();
	}

	@Override
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	@Override
	public String getTitle() {
		return titleLabel.getText();
	}

	@Override
	public void setClickListener(ElementListener listener) {
		this.listener = listener;
		// Both parts report mouse events to this element; calling this again registers it again.
		titleLabel.addMouseListener(this);
		textInput.addMouseListener(this);
	}

	@Override
	public GridBagConstraints[] getConstraints() {
		// The label takes one fixed column and the input spans the next two with all the
		// horizontal weight; the entries match getComponents by index.
		GridBagConstraints[] constraints = new GridBagConstraints[2];
		constraints[0] = new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		constraints[1] = new GridBagConstraints(gridx + 1, gridy, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
		return constraints;
	}

	@Override
	public Component[] getComponents() {
		Component[] component = new Component[2];
		component[0] = titleLabel;
		component[1] = textInput;
		return component;
	}

	@Override
	public void setValue(Object value) {
		try {
			// For a string, the number type is chosen from the digit counts, e.g. "42" with 3/0
			// digits becomes 42L and "4.5" with 2/1 becomes 4.5. With 0 integer digits null is
			// passed. Long.parseLong and Double.parseDouble expect a '.' decimal and no grouping,
			// unlike getValue's locale parsing.
			if (value instanceof String) {
				boolean textField = formProperty.isTextField();
				if (textField == false) {
					Object o = null;
					int maxFractionDigits = formProperty.getMaxFractionDigits();
					int maxIntegerDigits = formProperty.getMaxIntegerDigits();
					if ((maxIntegerDigits == 0) || (maxFractionDigits == 0)) {
						if ((maxIntegerDigits != 0) && (maxFractionDigits == 0)) {
							o = Long.parseLong((String) value);
						}
					} else {
						o = Double.parseDouble((String) value);
					}

					textInput.setValue(o);
				} else {
					textInput.setText((String)value);
				}
			} else {
				// Non-string values go to the input unchanged; any exception is swallowed and
				// leaves the input as it was.
				textInput.setValue(value);
			}
		} catch (Exception e1) {}
	}

	@Override
	public Object getValue() {
		// Numeric text is parsed with the default-locale NumberFormat; unparsable text such as an
		// empty field yields null.
		String text = textInput.getText();

		boolean textField = formProperty.isTextField();
		if (textField == false) {
			int maxFractionDigits = formProperty.getMaxFractionDigits();
			Object value = null;

			// Long or Double
			if (maxFractionDigits == 0) {
				// Long
				try {
					Number n = NumberFormat.getInstance().parse(text);
					value = new Long(n.longValue());
				} catch (ParseException e1) {
				}
			} else {
				// Double
				try {
					Number n = NumberFormat.getInstance().parse(text);
					value = new Double(n.doubleValue());
				} catch (ParseException e1) {
				}
			}

			return value;
		}
		return text;
	}

	@Override
	public Map getValueMap() {
		// Numbers are formatted back with the default NumberFormat, which groups digits and keeps
		// at most three fraction digits, e.g. 1234.5678 gives 1,234.568 in an English locale. Null
		// becomes an empty string.
		Map map = new HashMap();
		Object value = getValue();
		String data = "";
		if (value instanceof String) {
			data = (String)value;
		} else {
			if (value != null) {
				data = NumberFormat.getInstance().format(value);
			}
		}
		map.put(formProperty.getKeyPrefix(), data);

		return map;
	}

	@Override
	public void setVisible(boolean visible) {
		titleLabel.setVisible(visible);
		textInput.setVisible(visible);		
	}

	@Override
	public void setEditable(boolean editable) {
		textInput.setEditable(editable);
	}

	@Override
	public void setMandatory(boolean mandatory) {
		textInput.configure(mandatory, false);
	}

	@Override
	public void addComponent(Component component) {
	}

	@Override
	public void revalidate() {
		textInput.validate();
		titleLabel.validate();
	}

	@Override
	public void addComponentAt(Component comp, GridBagConstraints constr) {
	}

	@Override
	public void setMinimumSize(Dimension dim) {
	}

	@Override
	public void setPreferredSize(Dimension dim) {
	}

	@Override
	public void setMaximumSize(Dimension dim) {
	}

}
