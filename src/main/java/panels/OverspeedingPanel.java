/*
 * Adds five read-only detail fields to the shared record table, which the caller fills one at a
 * time. addDetail places each label and field on a grid of rows and column pairs: nation and card
 * holder in row 0, first overspeed and last control in row 1, and the count alone in row 2. Each
 * setter writes one field through setFieldText.
 */
package panels;

import javax.swing.JTextField;

import app.i18n.Translation;

/**
 * The overspeeding records of a vehicle unit download: the table, the card of the selected
 * record, and the unit's overspeeding control data.
 */
public class OverspeedingPanel extends RecordTablePanel
{
	private static final long serialVersionUID = 1L;

	private final JTextField cardIdentificationField;
	private final JTextField cardNationField;
	private final JTextField firstOverspeedSinceField;
	private final JTextField lastOverspeedControlTimeField;
	private final JTextField numberOfOverspeedSinceField;

	public OverspeedingPanel(Translation translation)
	{
		super(translation);
		// Column 1 means grid columns 2 and 3, since addDetail puts the label at twice the column
		// and the field one to its right.
		cardNationField = addDetail("VIEWER.NATION", 0, 0);
		cardIdentificationField = addDetail("VIEWER.CARD_HOLDER", 0, 1);
		firstOverspeedSinceField = addDetail("VIEWER.FIRST_OVERSPEED_SINCE", 1, 0);
		lastOverspeedControlTimeField = addDetail("VIEWER.LAST_OVERSPEED_CONTROL", 1, 1);
		numberOfOverspeedSinceField = addDetail("VIEWER.NUMBER_OF_OVERSPEEDS", 2, 0);
	}

	public void setCardIdentification(String value)
	{
		setFieldText(cardIdentificationField, value);
	}

	public void setCardNation(String value)
	{
		setFieldText(cardNationField, value);
	}

	public void setFirstOverspeedSince(String value)
	{
		setFieldText(firstOverspeedSinceField, value);
	}

	public void setLastOverspeedControlTime(String value)
	{
		setFieldText(lastOverspeedControlTimeField, value);
	}

	public void setNumberOfOverspeedSince(String value)
	{
		setFieldText(numberOfOverspeedSinceField, value);
	}
}
