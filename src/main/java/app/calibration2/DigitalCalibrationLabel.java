/*
 * Builds a transparent one-row panel for a digital calibration entry. The row holds a bold
 * translated caption with the workshop card icon, then bold number, VRN, VIN and time labels, then
 * an empty filler label. The horizontal weights 0.05, 0.15, 0.2, 0.1 and 0.5 sum to 1.0, so extra
 * width is shared in those proportions: the filler takes half and the caption takes none.
 */
package app.calibration2;

import app.form.swing.TranslatedPanel;

import app.i18n.Translation;

import com.jidesoft.swing.JideLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

/**
 * 	The DigitalCalibrationLabel class shows a digital calibration entry in the UI
 *
 */
class DigitalCalibrationLabel extends TranslatedPanel
{

	private static final long VERSION = -633963498150342597L;

	/**
	 * Main constructor for the DigitalCalibrationLabel class
	 * 
	 * @param t Translation
	 * @param number Number text
	 * @param vrn VRN text
	 * @param vin VIN text
	 * @param time Time text
	 */
	public DigitalCalibrationLabel(Translation t, String number, String vrn, String vin, String time)
	{

		super(t);

		Insets iconMargin = new Insets(5, 0, 0, 25);
		Insets padding = new Insets(0, 0, 0, 5);

		// JLabel.LEADING keeps the icon and caption text at the leading edge of their cell.
		JideLabel txtDigitalCalibrationMsg = new JideLabel("<html><b>" + t.translate("WORKSHOP.CALIBRATION.DIGITAL_CALIBRATION") + "</b></html>", loadIcon(), JLabel.LEADING);
		// All four values go into the HTML strings unescaped, so markup characters in them are
		// rendered as markup.
		JideLabel txtNumber = new JideLabel("<html><b>" + number + "</b></html>");
		JideLabel txtVrn = new JideLabel("<html><b>" + vrn + "</b></html>");
		JideLabel txtVin = new JideLabel("<html><b>" + vin + "</b></html>");
		JideLabel txtTime = new JideLabel("<html><b>" + time + "</b></html>");

		setOpaque(false);
		txtNumber.setOpaque(false);
		txtVrn.setOpaque(false);
		txtVin.setOpaque(false);
		txtTime.setOpaque(false);

		// Vertical centering keeps the text in the middle of each cell, because weighty 1.0 with
		// BOTH fill stretches the labels to the full row height.
		txtNumber.setVerticalAlignment(SwingConstants.CENTER);
		txtVrn.setVerticalAlignment(SwingConstants.CENTER);
		txtVin.setVerticalAlignment(SwingConstants.CENTER);
		txtTime.setVerticalAlignment(SwingConstants.CENTER);

		// These preferred widths are small, so the columns take their widths mostly from the
		// weights. For example, 200 px of extra width gives number 10, VRN 30, VIN 40, time 20 and
		// filler 100.
		txtNumber.setPreferredSize(new Dimension(5, 12));
		txtVrn.setPreferredSize(new Dimension(30, 12));
		txtVin.setPreferredSize(new Dimension(30, 12));
		txtTime.setPreferredSize(new Dimension(30, 12));

		add(txtDigitalCalibrationMsg, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, iconMargin, 0, 0));
		add(txtNumber, new GridBagConstraints(1, 0, 1, 1, 0.05, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
		add(txtVrn, new GridBagConstraints(2, 0, 1, 1, 0.15, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
		add(txtVin, new GridBagConstraints(3, 0, 1, 1, 0.2, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
		add(txtTime, new GridBagConstraints(4, 0, 1, 1, 0.1, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
		add(new JLabel(), new GridBagConstraints(5, 0, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));

	}

	/**
	 * Gets the icon
	 * 
	 * @return ImageIcon
	 */
	private ImageIcon loadIcon()
	{
		IconProvider iconHandling = IconProvider.getInstance();
		// Asks the shared IconProvider for the extra-large workshop card icon used by the caption.
		return iconHandling.getIcon(IconKey.WORKSHOPCARD, IconSize.ID_ICON_SIZE_XL);
	}
}
