/*
 * Builds a read-only form of labelled text fields in five titled boxes stacked in one column, and
 * lets callers fill single fields and show or hide whole boxes. The boxes and fields are made by
 * field initializers, which run in declaration order right after super(translation). So each box
 * is added before the fields placed in it, and the filler row is added last, in the constructor
 * body. Labels and titles are translated once, when they are built.
 */
package ui.panels;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.form.swing.TranslatedPanel;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;

/**
 * The common data of a card download, read-only: the card's identification, the holder details of
 * a tachograph card or the details of another card, the date of the vehicle data and the holder's
 * driving licence.
 */
public class JPanelOverviewCommonData extends TranslatedPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * One Insets is shared by every constraint in the panel and its boxes.
	 */
	private final Insets insets = new Insets(2, 4, 2, 4);

	/**
	 * The number is the box's row in the panel; the filler label takes row 5.
	 */
	private final JPanel identificationPanel = box("VIEWER.CARD_IDENTIFICATION", 0);
	private final JTextField nationField = field(identificationPanel, "VIEWER.NATION", 0);
	private final JTextField cardNumberField = field(identificationPanel, "VIEWER.CARD_NUMBER", 1);
	private final JTextField cardIdentificationField = field(identificationPanel, "VIEWER.CARD_IDENTIFICATION", 2);
	private final JTextField holderNameField = field(identificationPanel, "VIEWER.CARD_HOLDER", 3);
	private final JTextField issueDateField = field(identificationPanel, "VIEWER.ISSUE_DATE", 4);
	private final JTextField validityBeginField = field(identificationPanel, "VIEWER.VALIDITY_BEGIN", 5);
	private final JTextField expiryDateField = field(identificationPanel, "VIEWER.EXPIRY_DATE", 6);
	private final JTextField issuingAuthorityField = field(identificationPanel, "VIEWER.ISSUING_AUTHORITY", 7);

	/**
	 * Holds only the birth date.
	 */
	private final JPanel cardDetailsPanel = box("VIEWER.HOLDER_DETAILS", 1);
	private final JTextField birthDateField = field(cardDetailsPanel, "VIEWER.BIRTH_DATE", 0);

	/**
	 * Has its own holder name and issuing authority fields, separate from those of the
	 * identification box.
	 */
	private final JPanel efDetailsPanel = box("VIEWER.CARD_DETAILS", 2);
	private final JTextField efReferenceField = field(efDetailsPanel, "VIEWER.REFERENCE", 0);
	private final JTextField efDescriptionField = field(efDetailsPanel, "DESCRIPTION", 1);
	private final JTextField efHolderNameField = field(efDetailsPanel, "VIEWER.CARD_HOLDER", 2);
	private final JTextField efIssuingAuthorityField = field(efDetailsPanel, "VIEWER.ISSUING_AUTHORITY", 3);

	private final JPanel vehicleDataPanel = box("VIEWER.VEHICLE_DATA", 3);
	private final JTextField vehicleDataDateField = field(vehicleDataPanel, "VIEWER.DATE", 0);

	/**
	 * The three fields of the box titled VIEWER.DRIVING_LICENCE, in rows 0 to 2.
	 */
	private final JPanel gnssPanel = box("VIEWER.DRIVING_LICENCE", 4);
	private final JTextField gnssIssuingAuthorityField = field(gnssPanel, "VIEWER.ISSUING_AUTHORITY", 0);
	private final JTextField gnssNationField = field(gnssPanel, "VIEWER.NATION", 1);
	private final JTextField gnssNumberField = field(gnssPanel, "VIEWER.LICENCE_NUMBER", 2);

	public JPanelOverviewCommonData(Translation translation)
	{
		super(translation);
		// fills the rest of the height below the boxes
		add(new JLabel(), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
	}

	/**
	 * Adds the titled, transparent box in column 0 at the given row; weightx 1.0 with HORIZONTAL
	 * fill stretches it to the panel width, and weighty 0 leaves the spare height to the filler.
	 */
	private JPanel box(String titleKey, int row)
	{
		JPanel box = ThemeStyles.createPanel();
		box.setOpaque(false);
		box.setBorder(ThemeStyles.titledBorder(translation.translate(titleKey)));
		add(box, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return box;
	}

	/**
	 * Puts the translated label in column 0 at its natural size and the non-editable field in
	 * column 1, which takes all the extra width of the box.
	 */
	private JTextField field(JPanel box, String labelKey, int row)
	{
		JTextField field = new JTextField();
		field.setEditable(false);
		box.add(new JLabel(translation.translate(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		box.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return field;
	}

	/**
	 * Each setter passes the value to the inherited setFieldText for one field.
	 */
	public void setNation(String value)
	{
		setFieldText(nationField, value);
	}

	public void setCardNumber(String value)
	{
		setFieldText(cardNumberField, value);
	}

	public void setCardIdentification(String value)
	{
		setFieldText(cardIdentificationField, value);
	}

	public void setHolderName(String value)
	{
		setFieldText(holderNameField, value);
	}

	public void setBirthDate(String value)
	{
		setFieldText(birthDateField, value);
	}

	public void setIssueDate(String value)
	{
		setFieldText(issueDateField, value);
	}

	public void setValidityBegin(String value)
	{
		setFieldText(validityBeginField, value);
	}

	public void setExpiryDate(String value)
	{
		setFieldText(expiryDateField, value);
	}

	public void setIssuingAuthority(String value)
	{
		setFieldText(issuingAuthorityField, value);
	}

	/**
	 * Shows or hides the holder details box as a whole.
	 */
	public void setCardDetailsVisible(boolean visible)
	{
		cardDetailsPanel.setVisible(visible);
	}

	/**
	 * Does the same for the card details box with its four fields.
	 */
	public void setEfDetailsVisible(boolean visible)
	{
		efDetailsPanel.setVisible(visible);
	}

	public void setEfReference(String value)
	{
		setFieldText(efReferenceField, value);
	}

	public void setEfDescription(String value)
	{
		setFieldText(efDescriptionField, value);
	}

	public void setEfHolderName(String value)
	{
		setFieldText(efHolderNameField, value);
	}

	public void setEfIssuingAuthority(String value)
	{
		setFieldText(efIssuingAuthorityField, value);
	}

	public void setVehicleDataDate(String value)
	{
		setFieldText(vehicleDataDateField, value);
	}

	public void setVehicleDataVisible(boolean visible)
	{
		vehicleDataPanel.setVisible(visible);
	}

	/**
	 * These fill the box titled VIEWER.DRIVING_LICENCE.
	 */
	public void setGnssIssuingAuthority(String value)
	{
		setFieldText(gnssIssuingAuthorityField, value);
	}

	public void setGnssNation(String value)
	{
		setFieldText(gnssNationField, value);
	}

	public void setGnssNumber(String value)
	{
		setFieldText(gnssNumberField, value);
	}

	/**
	 * Hides or shows that box with its three fields.
	 */
	public void setGnssVisible(boolean visible)
	{
		gnssPanel.setVisible(visible);
	}
}
