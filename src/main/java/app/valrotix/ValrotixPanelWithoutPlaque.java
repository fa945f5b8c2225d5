package app.valrotix;

import app.i18n.Translation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TreeSet;

import javax.swing.JPanel;

/**
 * Same form as ValrotixPanel minus the plaque-visible row. The checkbox still exists but is
 * never added. isPlaqueVisible therefore reports false unless setPlaqueVisible was called.
 */
public class ValrotixPanelWithoutPlaque extends ValrotixPanel {

	private static final long serialVersionUID = 6893761486355708422L;

	public ValrotixPanelWithoutPlaque(Translation translator,	TreeSet preSetTachoTyp) {
		super(translator, preSetTachoTyp);
	}

	/**
	 * Runs during the superclass constructor, so it must not rely on fields declared in this
	 * class; it uses only inherited ones. Rows and constraints must stay in step with
	 * ValrotixPanel.createFieldPanel, which this repeats up to the approval number row.
	 */
	@Override
	protected JPanel createFieldPanel() {

        int rowCount = 0;

		Insets insets = new Insets(2, 4, 2, 4);
		JPanel pnlValrotix = new JPanel(new GridBagLayout());

		pnlValrotix.setOpaque(true);
        pnlValrotix.add(labelManufacturer		, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(brandField			, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelModel			, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(modelCombo			, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelSerialNumber		, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(serialNumberField		, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelManufacturingDate, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(manufacturingDateField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelLocation			, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(locationField			, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelApprovalNo		, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(approvalNoField		, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;

        return pnlValrotix;
	}
}
