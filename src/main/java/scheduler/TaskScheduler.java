/*
 * One daemon thread loops while running: it lists the terminals, compares the readers with a card
 * against cardsPresent and dispatches each change. If the listing itself fails, every card known
 * to be present is reported removed; if a later step fails, the set is kept. Each problem message
 * is logged once until a poll succeeds or the message changes.
 */
package scheduler;

import java.security.Provider;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import tacho.terminal.TachoCardData;
import tacho.terminal.TerminalHandler;

/**
 * Polls the card terminals once a second and hands each card insert and removal to the
 * registered handlers, in the order they were registered; the first handler that answers
 * true takes the event. The terminals come from the PC/SC default, or from the
 * java.security.Provider whose class the system property scheduler.terminal.provider names
 * (its TerminalFactory type is the provider's name). Without any reader the scheduler logs
 * once and keeps polling.
 */
public class TaskScheduler implements Runnable {
	public static final String PROVIDER_PROPERTY = "scheduler.terminal.provider";
	private static final long POLL_INTERVAL = 1000;
	private static final Logger logger = Logger.getLogger(TaskScheduler.class.getName());
	/**
	 * Static, so all scheduler instances share the same handlers; dispatch walks a toArray copy,
	 * so a registration made during a dispatch is not seen by it.
	 */
	private static Vector handlers = new Vector();

	/**
	 * Read and changed only by the polling thread.
	 */
	private Set cardsPresent = new HashSet();
	private Thread thread = null;
	private volatile boolean running = false;
	private String lastProblem = null;

	public static void register(TerminalHandler handler) {
		handlers.addElement(handler);
	}

	public synchronized void start() {
		running = true;
		thread = new Thread(this, "TaskScheduler");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void shutdown() {
		running = false;
		if (thread != null) {
			// The interrupt wakes the sleep at once, and run returns instead of waiting out the
			// second.
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	public void run() {
		TerminalFactory factory = createFactory();
		while (running) {
			boolean listed = false;
			try {
				List terminals = factory.terminals().list();
				listed = true;
				poll(terminals);
				lastProblem = null;
			} catch (Exception e) {
				// Only a failed listing clears the set; an error while reading one terminal keeps
				// the cards already known.
				if (!listed) {
					for (Object terminal : cardsPresent.toArray()) {
						cardsPresent.remove(terminal);
						dispatch((CardTerminal) terminal, false);
					}
				}
				// String.valueOf turns a null message into "null", so the comparison and the log
				// work for every exception.
				if (!String.valueOf(e.getMessage()).equals(lastProblem)) {
					lastProblem = String.valueOf(e.getMessage());
					logger.log(Level.INFO, "No card terminal: " + lastProblem);
				}
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void poll(List terminals) throws Exception {
		Set seen = new HashSet();
		for (Object item : terminals) {
			CardTerminal terminal = (CardTerminal) item;
			if (terminal.isCardPresent()) {
				seen.add(terminal);
				// add is true only for a card not yet known, so a card that stays in its reader is
				// dispatched once.
				if (cardsPresent.add(terminal)) {
					dispatch(terminal, true);
				}
			}
		}
		// Iterates a copy because entries are removed from the set inside the loop.
		for (Object terminal : cardsPresent.toArray()) {
			if (!seen.contains(terminal)) {
				cardsPresent.remove(terminal);
				dispatch((CardTerminal) terminal, false);
			}
		}
	}

	private void dispatch(CardTerminal terminal, boolean inserted) {
		TachoCardData event = new TachoCardData(terminal);
		for (Object handler : handlers.toArray()) {
			try {
				// The first handler that returns true ends the dispatch; a handler that throws is
				// logged and the next one is tried.
				if (inserted ? ((TerminalHandler) handler).onConnect(event) : ((TerminalHandler) handler).onDisconnect(event)) {
					return;
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Card handler failed", e);
			}
		}
	}

	private TerminalFactory createFactory() {
		String providerClass = System.getProperty(PROVIDER_PROPERTY);
		if (providerClass != null) {
			try {
				Provider provider = (Provider) Class.forName(providerClass).getDeclaredConstructor().newInstance();
				// The provider's name is used as the TerminalFactory type.
				return TerminalFactory.getInstance(provider.getName(), null, provider);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Terminal provider " + providerClass + " not usable", e);
			}
		}
		// Used when the property is unset or the named provider cannot be loaded.
		return TerminalFactory.getDefault();
	}
}
