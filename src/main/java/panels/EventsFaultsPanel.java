package panels;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

import app.i18n.Translation;

/**
 * The events and faults of a download: the table, and the details of the selected record. For a
 * vehicle unit download these are the cards in the driver and co-driver slot at the begin and end
 * of the record, the number of similar events and the record purpose; for a card download the
 * vehicle's nation and registration.
 */
public class EventsFaultsPanel extends RecordTablePanel
{
	private static final long serialVersionUID = 1L;

	/** Per slot (driver begin, driver end, co-driver begin, co-driver end): holder, nation, number. */
	private final JTextField[][] slots = new JTextField[4][3];
	private JTextField similarEventsField;
	private JTextField recordPurposeField;
	private JTextField nationField;
	private JTextField vehicleRegistrationField;

	public EventsFaultsPanel(Translation translation, boolean cardDownload)
	{
		super(translation);
		if (cardDownload)
		{
			nationField = addDetail("VIEWER.NATION", 0, 0);
			vehicleRegistrationField = addDetail("VIEWER.VEHICLE_REGISTRATION", 0, 1);
			return;
		}
		Insets insets = new Insets(2, 4, 2, 4);
		String[] columns = { "VIEWER.CARD_HOLDER", "VIEWER.NATION", "VIEWER.CARD_NUMBER" };
		String[] rows = { "VIEWER.DRIVER_SLOT_BEGIN", "VIEWER.DRIVER_SLOT_END", "VIEWER.CODRIVER_SLOT_BEGIN",
				"VIEWER.CODRIVER_SLOT_END" };
		for (int c = 0; c < columns.length; c++)
			detailPanel.add(new JLabel(translation.translate(columns[c])), new GridBagConstraints(c + 1, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		for (int r = 0; r < rows.length; r++)
		{
			detailPanel.add(new JLabel(translation.translate(rows[r])), new GridBagConstraints(0, r + 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
			for (int c = 0; c < columns.length; c++)
			{
				slots[r][c] = new JTextField();
				slots[r][c].setEditable(false);
				detailPanel.add(slots[r][c], new GridBagConstraints(c + 1, r + 1, 1, 1, c == 0 ? 1.0 : 0.3, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			}
		}
		similarEventsField = addDetail("SIMILAR", 5, 0);
		recordPurposeField = addDetail("VIEWER.RECORD_PURPOSE", 6, 0);
	}

	public void setDriverBeginCardHolder(String value)
	{
		setFieldText(slots[0][0], value);
	}

	public void setDriverBeginCardNation(String value)
	{
		setFieldText(slots[0][1], value);
	}

	public void setDriverBeginCardNumber(String value)
	{
		setFieldText(slots[0][2], value);
	}

	public void setDriverEndCardHolder(String value)
	{
		setFieldText(slots[1][0], value);
	}

	public void setDriverEndCardNation(String value)
	{
		setFieldText(slots[1][1], value);
	}

	public void setDriverEndCardNumber(String value)
	{
		setFieldText(slots[1][2], value);
	}

	public void setCodriverBeginCardHolder(String value)
	{
		setFieldText(slots[2][0], value);
	}

	public void setCodriverBeginCardNation(String value)
	{
		setFieldText(slots[2][1], value);
	}

	public void setCodriverBeginCardNumber(String value)
	{
		setFieldText(slots[2][2], value);
	}

	public void setCodriverEndCardHolder(String value)
	{
		setFieldText(slots[3][0], value);
	}

	public void setCodriverEndCardNation(String value)
	{
		setFieldText(slots[3][1], value);
	}

	public void setCodriverEndCardNumber(String value)
	{
		setFieldText(slots[3][2], value);
	}

	public void setSimilarEventsNumber(String value)
	{
		setFieldText(similarEventsField, value);
	}

	public void setRecordPurpose(String value)
	{
		setFieldText(recordPurposeField, value);
	}

	public void setNationText(String value)
	{
		setFieldText(nationField, value);
	}

	public void setVehicleRegistrationText(String value)
	{
		setFieldText(vehicleRegistrationField, value);
	}
}
