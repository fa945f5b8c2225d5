/*
 * Builds the about dialog in its constructor. A 128-pixel application icon sits above centred HTML
 * text with the translated name, the VERSION constant and the start drive's serial, with a close
 * button below. Closing, by the button or the window frame, disposes it. The constructor neither
 * sizes nor shows the dialog.
 */
package dordalia.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.form.theme.ThemeStyles;
import app.i18n.Translation;
import app.i18n.Translations;
import de.vdo.dordalia.DordaLia;

/**
 * Shows the program's name, version and the serial of its start drive.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		final Translation translator = Translations.getInstance();
		setTitle(translator.translate("DORDALIA.ABOUT"));

		final JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(new JLabel(IconProvider.getInstance().getIcon(IconKey.APPLICATION, IconSize.ID_ICON_SIZE_128)), BorderLayout.NORTH);

		// Read from the runtime configuration each time a dialog is built.
		final String serial = DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getString(RuntimeConfig.SERIAL_KEY);
		final JLabel text = new JLabel("<html><center><b>" + translator.translate("DORDALIA") + "</b><br><br>"
				+ translator.translate("DORDALIA.ABOUT_VERSION") + " " + DordaLia.VERSION + "<br>"
				+ translator.translate("DORDALIA.ABOUT_SERIAL") + " " + serial + "</center></html>", SwingConstants.CENTER);
		text.setFont(ThemeStyles.sansSerifFont);
		panel.add(text, BorderLayout.CENTER);

		final JButton close = new JButton(translator.translate("DORDALIA.ABOUT_CLOSE"));
		// dispose matches DISPOSE_ON_CLOSE, so the button and the window frame end the dialog the
		// same way.
		close.addActionListener(e -> dispose());
		final JComponent buttons = new JPanel();
		buttons.add(close);
		panel.add(buttons, BorderLayout.SOUTH);

		// No pack, size or setVisible call is made here, so the caller must size and show the
		// dialog.
		setContentPane(panel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
