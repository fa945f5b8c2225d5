/*
 * Builds a titled, scrollable list panel for company locks: the inherited list component sits in
 * the inherited scroll pane, which fills an inner themed panel that in turn fills this panel.
 */
package app.ui.download;

import app.form.theme.ThemeStyles;

import app.i18n.Translation;

import panel.ScrollListPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ExportCompanyLocksPanel extends ScrollListPanel {
    private static final long SERIAL_VERSION = 8839715490712594324L;
    JPanel contentPanel = ThemeStyles.createPanel();
    TitledBorder titledBorder = new TitledBorder("");

    public ExportCompanyLocksPanel(Translation translation) {
        super(translation);
        this.buildLayout();
    }

    private void buildLayout() {
        // The title given here is replaced at once by the translated text on the next line.
        this.titledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, ThemeStyles.borderColor), "EXPORT_DL_COMPANY_LOCKS");
        this.titledBorder.setTitle(this.translation.translate("WORKSHOP.CALIBRATION.EXPORT_DL_COMPANY_LOCKS"));
        this.setBorder(this.titledBorder);
        this.setOpaque(true);
        this.setLayout(new GridBagLayout());
        this.setBackground(ThemeStyles.backgroundColor);
        this.scrollPane.getViewport().add(this.listComponent);
        // Anchor 18 is NORTHWEST and fill 1 is BOTH, so the scroll pane grows in both directions
        // inside a 10 pixel margin.
        this.contentPanel.add(this.scrollPane, new GridBagConstraints(0, 0, 3, 5, 1.0D, 1.0D, 18, 1, new Insets(10, 10, 10, 10), 0, 0));
        this.add(this.contentPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(0, 0, 0, 0), 0, 0));
    }
}
