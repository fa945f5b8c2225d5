/*
 * A Swing form panel that collects a customer's company, name, address, country, zip, city, phone,
 * fax, e-mail, VAT and owner number. The constructor builds the components, lays out only the rows
 * that CalibrationSettings marks visible, and then fills in the translated labels. Selecting or
 * typing a company in the auto-complete box fills the other fields from a matching stored entry,
 * or clears them when nothing matches. commitOwners and updateOwner write entries into the shared
 * owner TreeSet. hasMissingFields reports a mandatory visible field left empty.
 */
package app.owner;

import app.calibration.fields.CalibrationSettings;

import app.calibration.fields.ReportField;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.DropdownBox;
import app.form.swing.LimitedAutoCompletion;

import app.form.theme.AnnexDescriptions;

import app.i18n.Translation;
import app.i18n.Translations;

import app.ui.focus.DigitLimitDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class CustomerPanel extends BasePanel2 implements ItemListener, KeyListener {
	private static final long serialVersionUID = -3335700303181769389L;

	private JLabel lblAddress, lblCompany, lblName, lblZipCity, lblPhone, lblFax, lblEmail, lblVat, lblOwnerNumber;

	private AutoCompleteComboPanel companyBox;
	private BoundedNumericField nameField, addressField, zipField, phoneField, cityField, faxField, emailField,
			ownerNumberField, vatField;
	private DropdownBox countryBox;

	/**
	 * Set of stored owner entries shared with the caller. The constructor takes it as given, and
	 * commitOwners and updateOwner add to it in place.
	 */
	private TreeSet owners;

	/**
	 * Created in initLayout, attached to the owner sub-panel by createOwnerPanel and given its
	 * title text by translateLabels.
	 */
	private TitledBorder titleBorder;

	public CustomerPanel(Translation translation, final TreeSet preSetOwner, boolean isAnalog) {
		super(translation, isAnalog);

		lblAddress = new JLabel();
		lblCompany = new JLabel();
		lblName = new JLabel();
		lblZipCity = new JLabel();
		lblPhone = new JLabel();
		lblFax = new JLabel();
		lblEmail = new JLabel();
		lblVat = new JLabel();
		lblOwnerNumber = new JLabel();

		companyBox = new AutoCompleteComboPanel();
		nameField = new BoundedNumericField();
		addressField = new BoundedNumericField();
		zipField = new BoundedNumericField();
		phoneField = new BoundedNumericField();
		cityField = new BoundedNumericField();
		faxField = new BoundedNumericField();
		emailField = new BoundedNumericField();
		ownerNumberField = new BoundedNumericField();
		vatField = new BoundedNumericField();
		countryBox = new DropdownBox(AnnexDescriptions.nationCodes);

		// Must be assigned before initLayout, because initLayout passes owners to the company box
		// as its auto-completion list.
		owners = preSetOwner;

		// initLayout must run first: it creates titleBorder, which translateLabels dereferences.
		this.initLayout();
		this.translateLabels();
	}

	/**
	 * Builds an entry from the current field values and stores it, returning the whole set.
	 * Nothing is stored while the company text is blank. All text fields are trimmed, but the
	 * country is taken as selected. owners must be non-null here, since there is no null check as
	 * in updateOwner.
	 */
	public TreeSet commitOwners() {
		if (!companyBox.getText().trim().isEmpty()) {
			// The argument order here, company first and then name through VAT, is the order
			// refreshFields relies on when it reads getContentAt(0) to getContentAt(9).
			CollatedString element = new CollatedString(companyBox.getText().trim(), nameField.getText().trim(),
					addressField.getText().trim(), (String) countryBox.getSelectedItem(), zipField.getText().trim(),
					cityField.getText().trim(), phoneField.getText().trim(), emailField.getText().trim(),
					faxField.getText().trim(), ownerNumberField.getText().trim(), vatField.getText().trim());

			// A TreeSet's add leaves an already present equal element in place. Removing first
			// makes the new values replace an entry that the set's ordering considers equal.
			owners.remove(element);
			owners.add(element);
		}
		return owners;
	}

	/**
	 * Stores an entry built from the given values, updates the company box's items, and selects
	 * the entry. It does nothing when owners is null or the company is blank. A null company
	 * throws on trim.
	 */
	public void updateOwner(String company, String name, String address, String country, String zip, String city,
			String phone, String email, String fax, String ownerNumber, String vat) {
		if (owners != null && !company.trim().isEmpty()) {
			CollatedString element = new CollatedString(company, name, address, country, zip, city, phone, email, fax,
					ownerNumber, vat);

			owners.remove(element);
			owners.add(element);

			// The same remove-then-add as on the set, so the combo list does not keep a stale copy
			// of the same owner.
			companyBox.removeItem(element);
			companyBox.addItem(element);

			// Selecting the entry may fire itemStateChanged, which runs refreshFields and fills
			// the other fields from this entry.
			companyBox.setSelectedValue(element);
		}
	}

	public String getCountry() {
		return (String) countryBox.getSelectedItem();
	}

	public String getCompany() {
		return companyBox.getText();
	}

	public String getAddress() {
		return addressField.getText();
	}

	public String getFax() {
		return faxField.getText();
	}

	public String getPhone() {
		return phoneField.getText();
	}

	public String getVat() {
		return vatField.getText();
	}

	public String getOwnerName() {
		return nameField.getText();
	}

	public String getCity() {
		return cityField.getText();
	}

	public String getZip() {
		return zipField.getText();
	}

	public String getEmail() {
		return emailField.getText();
	}

	public String getOwnerNumber() {
		return ownerNumberField.getText();
	}

	/**
	 * The texts come from Translations.getInstance(), not from the Translation passed to the
	 * constructor. All keys share the wizard prefix.
	 */
	private void translateLabels() {
		Translation translation = Translations.getInstance();

		titleBorder.setTitle(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_TITLE_CUSTOMER"));

		lblCompany.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_COMPANY"));

		lblName.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_NAME"));

		lblAddress.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_ADRESS"));

		lblZipCity.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_ZIPCITY"));

		lblPhone.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_CUSTOMER_PHONE"));

		lblFax.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_CUSTOMER_FAX"));

		lblVat.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_CUSTOMER_VAT"));
		
		lblEmail.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_CUSTOMER_EMAIL"));
		
		lblOwnerNumber.setText(
				translation.getString("WORKSHOP.CALIBRATION.WIZARD." + "MOD_CAL_LBL_OWNER_NUMBER"));
	}

	private void initLayout() {
		
		// The placeholder title is replaced by translateLabels right after the constructor calls
		// initLayout.
		titleBorder = new TitledBorder("MOD_CAL_TITLE_CUSTOMER");

		this.setLayout(new GridBagLayout());
		this.setOpaque(true);
		
		// The panel listens to the company box. itemStateChanged and keyReleased filter the events
		// down to its combo box and editor.
		companyBox.addItemListener(this);
		companyBox.addKeyListener(this);
		companyBox.setAutoCompletionList(owners);
		new LimitedAutoCompletion(companyBox.getComboBox(), 50);
		// Each field is marked mandatory or optional from CalibrationSettings. hasMissingFields
		// later asks each visible field whether it is missing.
		companyBox.configure(CalibrationSettings.isMandatory(ReportField.OWNER_COMPANY), false);
		nameField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_NAME), false);
		addressField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_ADDRESS), false);
		zipField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_ZIP), false);
		cityField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_CITY), false);
		phoneField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_PHONE), false);
		faxField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_FAX), false);
		emailField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_EMAIL), false);
		vatField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_VAT), false);
		ownerNumberField.configure(CalibrationSettings.isMandatory(ReportField.OWNER_NUMBER), false);
		countryBox.configure(CalibrationSettings.isMandatory(ReportField.OWNER_COUNTRY), false);

		// Each text field gets its own DigitLimitDocument, built with the number given for that
		// field.
		nameField.setDocument(new DigitLimitDocument(40));
		addressField.setDocument(new DigitLimitDocument(50));
		zipField.setDocument(new DigitLimitDocument(10));
		cityField.setDocument(new DigitLimitDocument(50));
		phoneField.setDocument(new DigitLimitDocument(25));
		faxField.setDocument(new DigitLimitDocument(25));
		emailField.setDocument(new DigitLimitDocument(60));
		vatField.setDocument(new DigitLimitDocument(15));
		ownerNumberField.setDocument(new DigitLimitDocument(15));
		
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel panelFill = new JPanel(); 
		panelFill.setOpaque(true);

		// When the owner panel is hidden, only the filler is added, and hasMissingFields then
		// reports nothing missing.
		if (CalibrationSettings.isVisible(ReportField.PANEL_OWNER))
			this.add(createOwnerPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
		// The filler has weighty 1.0 and so takes all extra vertical space, keeping the owner
		// panel pinned to the top.
		this.add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	private JPanel createOwnerPanel() {
		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlOwner = new JPanel(new GridBagLayout());
		pnlOwner.setBorder(titleBorder);
		pnlOwner.setOpaque(true);

		// rowCount advances only for rows actually added, so hidden fields leave no gaps. For
		// example, with the company hidden, the name row lands on row 0.
		int rowCount = 0;
		if (CalibrationSettings.isVisible(ReportField.OWNER_COMPANY)) {
			pnlOwner.add(lblCompany, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			// Full-width fields span grid columns 1 to 3, the same columns that the country, zip
			// and city share on one row below.
			pnlOwner.add(companyBox, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_NAME)) {
			pnlOwner.add(lblName, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(nameField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_ADDRESS)) {
			pnlOwner.add(lblAddress, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(addressField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		// The shared label is added when any one of zip, city or country is visible, and each of
		// the three is placed only if visible itself.
		if (CalibrationSettings.isVisible(ReportField.OWNER_ZIP) || CalibrationSettings.isVisible(ReportField.OWNER_CITY)
				|| CalibrationSettings.isVisible(ReportField.OWNER_COUNTRY)) {
			pnlOwner.add(lblZipCity, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			if (CalibrationSettings.isVisible(ReportField.OWNER_COUNTRY)) {
				// When horizontal space is left over, it is split by weights 0.1, 0.2 and 0.7
				// among country, zip and city. With all three visible, city gets 70% of the extra
				// width.
				pnlOwner.add(countryBox, new GridBagConstraints(1, rowCount, 1, 1, 0.1, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_ZIP)) {
				pnlOwner.add(zipField, new GridBagConstraints(2, rowCount, 1, 1, 0.2, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_CITY)) {
				pnlOwner.add(cityField, new GridBagConstraints(3, rowCount, 1, 1, 0.7, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_PHONE)) {
			pnlOwner.add(lblPhone, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(phoneField, new GridBagConstraints(1, rowCount, 3, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_FAX)) {
			pnlOwner.add(lblFax, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(faxField, new GridBagConstraints(1, rowCount, 3, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_EMAIL)) {
			pnlOwner.add(lblEmail, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(emailField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_VAT)) {
			pnlOwner.add(lblVat, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(vatField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}

		if (CalibrationSettings.isVisible(ReportField.OWNER_NUMBER)) {
			pnlOwner.add(lblOwnerNumber, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, insets, 0, 0));
			pnlOwner.add(ownerNumberField, new GridBagConstraints(1, rowCount, 3, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			rowCount++;
		}
		return pnlOwner;
	}

	@Override
	public boolean hasMissingFields() {
		// Returns true as soon as any visible field misses its mandatory value. Returns false when
		// the owner panel is hidden or none of its fields is visible.
		boolean retVal = false;
		// The visibility checks mirror those in createOwnerPanel, so a field that is not laid out
		// never counts as missing.
		if (CalibrationSettings.isVisible(ReportField.PANEL_OWNER)) {
			if (CalibrationSettings.isVisible(ReportField.OWNER_COMPANY)) {
				retVal |= this.companyBox.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_NAME)) {
				retVal |= this.nameField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_ADDRESS)) {
				retVal |= this.addressField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_ZIP)) {
				retVal |= this.zipField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_CITY)) {
				retVal |= this.cityField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_COUNTRY)) {
				retVal |= this.countryBox.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_PHONE)) {
				retVal |= this.phoneField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_FAX)) {
				retVal |= this.faxField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_EMAIL)) {
				retVal |= this.emailField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_VAT)) {
				retVal |= this.vatField.isMissing();
			}
			if (CalibrationSettings.isVisible(ReportField.OWNER_NUMBER)) {
				retVal |= this.ownerNumberField.isMissing();
			}
		}
		return retVal;
	}

	@Override
	public String getVerificationMessage() {
		return new Boolean(true).toString();
	}

	/**
	 * Fills the other fields from the company box's selected entry, but only when that entry's
	 * text form equals the given text. Otherwise every other field is cleared and the country is
	 * set to an empty item. Index 0 is the name and index 9 the VAT, in the constructor's argument
	 * order after the company.
	 */
	private void refreshFields(final Object source, final String text) {
		boolean contains = false;

		// Both callers pass companyBox itself, so this branch runs on every call made from this
		// class.
		if (source.equals(this.companyBox)) {
			Object obj = this.companyBox.getSelectedValue();

			if (obj instanceof CollatedString) {
				CollatedString element = (CollatedString) obj;

				// Typing "AB" while an entry whose text is "ABC" is still selected fails this
				// test, so the fields are cleared until the text matches again.
				if (element.toString().equals(text)) {
					this.nameField.setText(element.getContentAt(0));
					this.addressField.setText(element.getContentAt(1));
					this.countryBox.setSelectedItem(element.getContentAt(2));
					this.zipField.setText(element.getContentAt(3));
					this.cityField.setText(element.getContentAt(4));
					this.phoneField.setText(element.getContentAt(5));
					this.emailField.setText(element.getContentAt(6));
					this.faxField.setText(element.getContentAt(7));
					this.ownerNumberField.setText(element.getContentAt(8));
					this.vatField.setText(element.getContentAt(9));

					contains = true;
				}
			}

			if (!contains) {
				nameField.setText("");
				addressField.setText("");
				zipField.setText("");
				cityField.setText("");
				countryBox.setSelectedItem("");
				phoneField.setText("");
				emailField.setText("");
				faxField.setText("");
				ownerNumberField.setText("");
				vatField.setText("");
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reacts to selection changes in the company box's inner combo box, including selections
		// made by updateOwner.
		if (e.getSource().equals(this.companyBox.getComboBox())) {
			String text = this.companyBox.getText().trim();
			this.refreshFields(this.companyBox, text);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Uses key release rather than key press so that the typed character is already in the editor.
	 * Each keystroke re-checks the text against the selected entry.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Only keys typed into the combo box's editor component count. The panel is registered on
		// the company box, so events from other sources are ignored here.
		if (e.getSource().equals(this.companyBox.getComboBox().getEditor().getEditorComponent())) {
			String text = this.companyBox.getText().trim();
			this.refreshFields(this.companyBox, text);
		}
	}
}
