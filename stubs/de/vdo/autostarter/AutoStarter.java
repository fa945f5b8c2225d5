// Stand-in for the outside autostart installer, written from its callers
// (app.options.ProtectionOptionsPage). On Linux it keeps an XDG autostart entry
// (~/.config/autostart/<name>.desktop) for the given program: after the user confirms, install
// writes the entry when it is missing and removes it when it is there.
package de.vdo.autostarter;

import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

public final class AutoStarter {

	private static final String TITLE = "Autostart";

	private AutoStarter() {
	}

	public static void install(Frame owner, String program) {
		String name = Paths.get(program).getFileName().toString();
		String configHome = System.getenv("XDG_CONFIG_HOME");
		Path folder = configHome == null || configHome.isEmpty()
				? Paths.get(System.getProperty("user.home"), ".config", "autostart")
				: Paths.get(configHome, "autostart");
		Path entry = folder.resolve(name + ".desktop");
		boolean installed = Files.exists(entry);

		String question = installed
				? name + " is started at login. Remove it from autostart?"
				: name + " is not started at login. Add it to autostart?";
		if (JOptionPane.showConfirmDialog(owner, question, TITLE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		try {
			if (installed) {
				Files.delete(entry);
			} else {
				Files.createDirectories(folder);
				Files.writeString(entry, "[Desktop Entry]\nType=Application\nName=" + name
						+ "\nExec=\"" + program + "\"\nX-GNOME-Autostart-enabled=true\n");
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(owner, e.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
		}
	}
}
