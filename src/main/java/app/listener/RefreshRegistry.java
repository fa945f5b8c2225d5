package app.listener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import app.i18n.Translation;

/**
 * Holds the listeners for device connections, with the frame and translation their messages use.
 */
public class RefreshRegistry {

	private static RefreshRegistry instance = null;

	private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
	private JFrame frame;
	private Translation translation;

	private RefreshRegistry() {
	}

	public static synchronized RefreshRegistry getInstance() {
		if (instance == null) {
			instance = new RefreshRegistry();
		}
		return instance;
	}

	/**
	 * A later call replaces the frame and translation of an earlier one.
	 */
	public static void register(JFrame frame, Translation translation) {
		getInstance().frame = frame;
		getInstance().translation = translation;
	}

	public synchronized void addListener(ConnectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
