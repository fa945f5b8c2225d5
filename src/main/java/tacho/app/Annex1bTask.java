package tacho.app;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.Consumer;

import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;

import tacho.CardListener;
import tacho.apdu.ApduCommand;
import tacho.apdu.ApduException;
import tacho.apdu.ApduTransport;
import tacho.terminal.TachoCardData;
import tacho.terminal.TerminalHandler;

/**
 * Reads an inserted tachograph card (Annex 1B): selects the tachograph application, reads the
 * card type, and when a CardListener supports that type reads the card's files (a workshop
 * card after its PIN, asked from the CardCallback among the listeners) and hands the
 * identification, the calibration records and the whole card download to the listeners.
 */
public class Annex1bTask implements TerminalHandler, ApduTransport {
	private static final int WORKSHOP_CARD = 2;
	private static final int CONTROL_CARD = 3;
	private static final int COMPANY_CARD = 4;
	private static Vector listeners = new Vector();
	protected CardCallback callback = null;
	private CardTerminal terminal = null;
	private CardChannel channel = null;
	private javax.smartcardio.Card connection = null;

	public static void addCardListener(CardListener listener) {
		listeners.addElement(listener);
	}

	@Override
	public boolean onConnect(TachoCardData event) {
		return handleEvent(event);
	}

	@Override
	public boolean onDisconnect(TachoCardData event) {
		if (terminal != null && event.getTerminal().equals(terminal)) {
			terminal = null;
			channel = null;
			disconnect();
			notifyListeners(l -> l.cardRemoved());
			return true;
		}
		return false;
	}

	/**
	 * Answers false, and tells nobody, when the card holds no tachograph application. A control
	 * card, having no file list here, is not read.
	 */
	public boolean handleEvent(TachoCardData event) {
		CardRequests session = new CardRequests(this);
		CardBase card;
		try {
			disconnect();
			connection = event.getTerminal().connect("*");
			channel = connection.getBasicChannel();
			card = new CardBase(this, session);
		} catch (CardException | ApduException e) {
			channel = null;
			disconnect();
			return false;
		}
		terminal = event.getTerminal();
		callback = findCallback();
		setState(terminal.getName(), TaskState.STATE_SELECTING_READER);
		notifyCardReady();
		try {
			CardType type = getCardType(card.getCardTypeId(), card.isRussian());
			if (type == null || card.getCardTypeId() == CONTROL_CARD || !isSupported(type)) {
				setState(String.valueOf(type), TaskState.STATE_FINISHED_NOK);
			} else {
				notifyCardConnected();
				if (card.getCardTypeId() == WORKSHOP_CARD) {
					card = verifyPin(session) ? new WorkshopCard(card) : null;
				} else if (card.getCardTypeId() == COMPANY_CARD) {
					card = new CompanyCard(card);
				} else {
					card = new DriverCard(card);
				}
				if (card != null) {
					card.read();
					String fileName = ("C_" + card.getLastName() + "_" + card.getFirstName() + "_" + card.getCardNumber() + "_")
							.replaceAll("[^\\w-]", "_");
					saveCardData(card.getCardTypeId(), card.getImage(), fileName);
					setState(fileName, TaskState.STATE_FILE_WRITTEN_TO_DISK);
				}
			}
		} catch (ApduException e) {
			reportError(e.getMessage(), e.getErrorCode());
			setState(e.getMessage(), TaskState.STATE_FINISHED_NOK);
		}
		callback = null;
		return true;
	}

	/**
	 * Asks the callback for the PIN and verifies it (VERIFY, padded with FF to 8 bytes). A wrong
	 * PIN goes to callback.onError with the card's status word 63Cx (x tries left) and ends the
	 * read; no PIN (cancelled, or no callback) resets the listeners.
	 */
	private boolean verifyPin(CardRequests session) throws ApduException {
		char[] pin = callback != null ? callback.requestPin(this) : null;
		if (pin == null) {
			setState("PIN", TaskState.STATE_FINISHED_NOK);
			notifyCardReady();
			return false;
		}
		byte[] data = new byte[8];
		Arrays.fill(data, (byte) 0xFF);
		for (int i = 0; i < pin.length && i < data.length; i++) {
			data[i] = (byte) pin[i];
		}
		try {
			session.send(new ApduCommand((byte) 0, (byte) 0x20, (byte) 0, (byte) 0, data));
		} catch (ApduException e) {
			if (callback != null) {
				callback.onError(e.getMessage(), e.getErrorCode());
			}
			throw e;
		}
		return true;
	}

	/**
	 * Card type ids of the application identification: 1 driver, 2 workshop, 3 control, 4 company;
	 * the Russian types follow the four EU types.
	 */
	private static CardType getCardType(int cardTypeId, boolean russian) {
		return cardTypeId >= 1 && cardTypeId <= 4 ? CardType.values()[cardTypeId - 1 + (russian ? 4 : 0)] : null;
	}

	private static boolean isSupported(CardType type) {
		for (Object listener : listeners.toArray()) {
			if (((CardListener) listener).isCardSupported(type)) {
				return true;
			}
		}
		return false;
	}

	private void disconnect() {
		if (connection != null) {
			try {
				connection.disconnect(false);
			} catch (CardException e) {
				// the card may already be gone
			}
			connection = null;
		}
	}

	private static CardCallback findCallback() {
		for (Object listener : listeners.toArray()) {
			if (listener instanceof CardCallback) {
				return (CardCallback) listener;
			}
		}
		return null;
	}

	@Override
	public byte[] transmit(byte[] data) throws ApduException {
		try {
			return channel.transmit(new CommandAPDU(data)).getBytes();
		} catch (CardException e) {
			throw new ApduException(e);
		}
	}

	private static void notifyListeners(Consumer<CardListener> call) {
		for (Object listener : listeners.toArray()) {
			call.accept((CardListener) listener);
		}
	}

	protected void setState(String text, TaskState state) {
		notifyListeners(l -> l.cardState(text, state));
	}

	protected void notifyCardReady() {
		notifyListeners(l -> l.onReset());
	}

	protected void notifyCardConnected() {
		notifyListeners(l -> l.readStarted());
	}

	protected void setCardIdentification(int cardTypeId, byte[] identification) {
		notifyListeners(l -> l.identificationRead(cardTypeId, identification));
	}

	protected void addCalibrationRecord(int cardTypeId, byte[] record, int number) {
		notifyListeners(l -> l.calibrationRecordRead(cardTypeId, record, number));
	}

	protected void saveCardData(int cardTypeId, byte[] image, String fileName) {
		notifyListeners(l -> l.cardRead(cardTypeId, image, fileName));
	}

	protected void reportError(String message, short errorCode) {
		notifyListeners(l -> l.cardError(message, errorCode));
	}
}
