package tacho.terminal;

import javax.smartcardio.CardTerminal;

/**
 * A card insert or remove event: the terminal whose card changed.
 */
public class TachoCardData {
	private CardTerminal terminal;

	public TachoCardData(CardTerminal terminal) {
		this.terminal = terminal;
	}

	public CardTerminal getTerminal() {
		return terminal;
	}
}
