/*
 * Builds a transparent one-row panel for an analog calibration entry. The row holds a bold
 * translated caption with the analog calibration icon, then the bold title, then an empty filler
 * label. The filler is the only cell with horizontal weight, so any extra width goes to it and the
 * two labels stay packed at the left.
 */
package app.calibration2;

import app.form.swing.TranslatedPanel;

import app.i18n.Translation;

import com.jidesoft.swing.JideLabel;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

/**
 * The AnalogCalibrationLabel class shows an analog calibration entry in the UI
 *
 */
class AnalogCalibrationLabel extends TranslatedPanel
{

    /**
     * Needed for serialization
     */
    private static final long serialVersionUID = -633963498150342597L;

    /**
     * Main constructor for the AnalogCalibrationLabel class
     *
     * @param t     Translation
     * @param title Title text
     */
    public AnalogCalibrationLabel(Translation t, String title)
    {

        super(t);

        // iconMargin adds 5 px above the caption and 25 px between the caption and the title;
        // padding only adds 5 px to the right of the later cells.
        Insets iconMargin = new Insets(5, 0, 0, 25);
        Insets padding = new Insets(0, 0, 0, 5);

        JideLabel txtAnalogCalibrationMsg = new JideLabel("<html><b>" + t.translate("WORKSHOP.CALIBRATION.ANALOG_CALIBRATION") + "</b></html>", loadIcon(), JLabel.LEADING);
        // The title goes into the HTML string unescaped, so any markup characters in it are
        // rendered as markup rather than shown as text.
        JideLabel txtTitle = new JideLabel("<html><b>" + title + "</b></html>");

        setOpaque(false);
        txtTitle.setOpaque(false);

        add(txtAnalogCalibrationMsg, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, iconMargin, 0, 0));
        add(txtTitle, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
        // The empty label in column 2 has weightx 1.0, so it absorbs all spare horizontal space.
        add(new JLabel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, padding, 0, 0));
    }

    /**
     * Gets the icon
     *
     * @return ImageIcon
     */
    private ImageIcon loadIcon()
    {
        IconProvider iconHandling = IconProvider.getInstance();
        // Asks the shared IconProvider for the extra-large analog calibration icon, which the
        // caption shows in front of its text.
        return iconHandling.getIcon(IconKey.ANALOG_CALIBRATION, IconSize.ID_ICON_SIZE_XL);
    }
}
