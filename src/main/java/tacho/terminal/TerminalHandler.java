package tacho.terminal;

/**
 * A card service registered with the TaskScheduler. It answers true when the card is its own;
 * the scheduler then asks no further handler.
 */
public interface TerminalHandler {
	public boolean onConnect(TachoCardData event);

	public boolean onDisconnect(TachoCardData event);
}
