package smartcard;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for a smart-card reader with a card in it (a device, not rebuilt): a
 * java.security.Provider whose TerminalFactory "ImageCard" shows one terminal per card image
 * named by the system property smartcard.image (several joined by the path separator). A card
 * is present while its image file exists. The image is a card download: CardFile elements (file
 * id 2 bytes, tag 0 data / 1 signature, length 2 bytes, bytes). The card answers
 * <ul>
 * <li>SELECT by file id (A4): P1 01 a DF, there when an EF with the DF's high byte is; P1 02 an EF;</li>
 * <li>READ BINARY (B0), UPDATE BINARY (D6) of the selected EF; updates stay in memory and void
 * the file's signature;</li>
 * <li>VERIFY (20) against the PIN stored with the image, in the text file &lt;image&gt;.pin (without
 * it the card has no PIN): 63Cx when wrong (x tries left of 3), 6983 when blocked;</li>
 * <li>PERFORM HASH OF FILE (80 2A 90 00), then COMPUTE DIGITAL SIGNATURE (2A 9E 9A): the signature
 * the image holds for the hashed file;</li>
 * <li>GET CHALLENGE (84): random bytes; EXTERNAL AUTHENTICATE (82): always refused (6300), so the
 * licence card never opens and no licence is granted.</li>
 * </ul>
 * The program selects it with -Dscheduler.terminal.provider=smartcard.ImageCardProvider.
 */
public class ImageCardProvider extends Provider {
	private static final long serialVersionUID = 1L;
	public static final String IMAGE_PROPERTY = "smartcard.image";

	public ImageCardProvider() {
		super("ImageCard", "1.0", "Card image files as smart-card terminals");
		put("TerminalFactory.ImageCard", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {
		private final Terminals terminals = new Terminals();

		public Factory(Object parameter) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			return terminals;
		}
	}

	static class Terminals extends CardTerminals {
		private final Map<String, ImageTerminal> known = new LinkedHashMap<String, ImageTerminal>();

		@Override
		public synchronized List<CardTerminal> list(State state) {
			List<CardTerminal> ret = new ArrayList<CardTerminal>();
			for (String name : System.getProperty(IMAGE_PROPERTY, "").split(File.pathSeparator)) {
				if (!name.isEmpty()) {
					ImageTerminal terminal = known.computeIfAbsent(name, ImageTerminal::new);
					if (state == State.ALL || (state == State.CARD_PRESENT) == terminal.isCardPresent()
							&& (state == State.CARD_PRESENT || state == State.CARD_ABSENT)) {
						ret.add(terminal);
					}
				}
			}
			return ret;
		}

		@Override
		public boolean waitForChange(long timeout) throws CardException {
			try {
				Thread.sleep(timeout == 0 ? 1000 : timeout);
			} catch (InterruptedException e) {
				throw new CardException(e);
			}
			return false;
		}
	}

	static class ImageTerminal extends CardTerminal {
		private final Path image;
		private int triesLeft = 3;

		ImageTerminal(String image) {
			this.image = Paths.get(image);
		}

		@Override
		public String getName() {
			return "Card image " + image.getFileName();
		}

		@Override
		public Card connect(String protocol) throws CardException {
			try {
				return new ImageCard(this, Files.readAllBytes(image));
			} catch (IOException e) {
				throw new CardNotPresentException("No card in " + getName(), e);
			}
		}

		@Override
		public boolean isCardPresent() {
			return Files.isRegularFile(image);
		}

		@Override
		public boolean waitForCardPresent(long timeout) throws CardException {
			return waitFor(true, timeout);
		}

		@Override
		public boolean waitForCardAbsent(long timeout) throws CardException {
			return waitFor(false, timeout);
		}

		private boolean waitFor(boolean present, long timeout) throws CardException {
			long end = System.currentTimeMillis() + timeout;
			while (isCardPresent() != present) {
				if (timeout != 0 && System.currentTimeMillis() >= end) {
					return false;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new CardException(e);
				}
			}
			return true;
		}

		byte[] readPin() throws IOException {
			Path file = image.resolveSibling(image.getFileName() + ".pin");
			return Files.exists(file) ? Files.readString(file).trim().getBytes(StandardCharsets.US_ASCII) : null;
		}
	}

	static class ImageCard extends Card {
		private final ImageTerminal terminal;
		private final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
		private final Map<Integer, byte[]> signatures = new HashMap<Integer, byte[]>();
		private final byte[] pin;
		private Integer selected = null;
		private Integer hashed = null;
		private final CardChannel channel = new CardChannel() {
			@Override
			public Card getCard() {
				return ImageCard.this;
			}

			@Override
			public int getChannelNumber() {
				return 0;
			}

			@Override
			public ResponseAPDU transmit(CommandAPDU command) {
				return process(command);
			}

			@Override
			public int transmit(ByteBuffer command, ByteBuffer response) {
				byte[] in = new byte[command.remaining()];
				command.get(in);
				byte[] out = process(new CommandAPDU(in)).getBytes();
				response.put(out);
				return out.length;
			}

			@Override
			public void close() {
				throw new IllegalStateException("The basic channel cannot be closed");
			}
		};

		ImageCard(ImageTerminal terminal, byte[] image) throws CardException {
			this.terminal = terminal;
			for (int pos = 0; pos + 5 <= image.length;) {
				int fid = ((image[pos] & 0xff) << 8) | (image[pos + 1] & 0xff);
				int length = ((image[pos + 3] & 0xff) << 8) | (image[pos + 4] & 0xff);
				(image[pos + 2] == 0 ? files : signatures).put(fid, Arrays.copyOfRange(image, pos + 5, pos + 5 + length));
				pos += 5 + length;
			}
			try {
				pin = terminal.readPin();
			} catch (IOException e) {
				throw new CardException(e);
			}
		}

		private ResponseAPDU process(CommandAPDU command) {
			int p1 = command.getP1();
			int p2 = command.getP2();
			byte[] in = command.getData();
			switch (command.getINS()) {
			case 0xA4:
				int fid = in.length == 2 ? ((in[0] & 0xff) << 8) | (in[1] & 0xff) : -1;
				if (p1 == 1 && files.keySet().stream().anyMatch(f -> (f & 0xff00) == fid)) {
					selected = null;
					return answer(0x9000);
				}
				if (p1 == 2 && files.containsKey(fid)) {
					selected = fid;
					return answer(0x9000);
				}
				return answer(0x6A82);
			case 0xB0:
			case 0xD6:
				if (selected == null) {
					return answer(0x6986);
				}
				byte[] file = files.get(selected);
				int offset = (p1 << 8) | p2;
				if (command.getINS() == 0xB0) {
					if (offset > file.length) {
						return answer(0x6B00);
					}
					return answer(0x9000, Arrays.copyOfRange(file, offset, Math.min(file.length, offset + command.getNe())));
				}
				if (offset + in.length > file.length) {
					return answer(0x6B00);
				}
				System.arraycopy(in, 0, file, offset, in.length);
				signatures.remove(selected);
				return answer(0x9000);
			case 0x20:
				if (pin == null) {
					return answer(0x6A88);
				}
				if (terminal.triesLeft == 0) {
					return answer(0x6983);
				}
				byte[] padded = Arrays.copyOf(pin, 8);
				Arrays.fill(padded, pin.length, 8, (byte) 0xFF);
				boolean verified = Arrays.equals(padded, in);
				terminal.triesLeft = verified ? 3 : terminal.triesLeft - 1;
				return answer(verified ? 0x9000 : 0x63C0 | terminal.triesLeft);
			case 0x2A:
				if (p1 == 0x90 && p2 == 0x00 && selected != null) {
					hashed = selected;
					return answer(0x9000);
				}
				if (p1 == 0x9E && p2 == 0x9A && hashed != null && signatures.containsKey(hashed)) {
					return answer(0x9000, signatures.get(hashed));
				}
				return answer(0x6985);
			case 0x84:
				byte[] challenge = new byte[command.getNe()];
				new SecureRandom().nextBytes(challenge);
				return answer(0x9000, challenge);
			case 0x82:
				return answer(0x6300);
			default:
				return answer(0x6D00);
			}
		}

		private static ResponseAPDU answer(int statusWord) {
			return answer(statusWord, new byte[0]);
		}

		private static ResponseAPDU answer(int statusWord, byte[] data) {
			byte[] out = Arrays.copyOf(data, data.length + 2);
			out[data.length] = (byte) (statusWord >> 8);
			out[data.length + 1] = (byte) statusWord;
			return new ResponseAPDU(out);
		}

		@Override
		public ATR getATR() {
			return new ATR(new byte[] {0x3B, 0x00});
		}

		@Override
		public String getProtocol() {
			return "T=1";
		}

		@Override
		public CardChannel getBasicChannel() {
			return channel;
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("No logical channels");
		}

		@Override
		public void beginExclusive() {
		}

		@Override
		public void endExclusive() {
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("No control commands");
		}

		@Override
		public void disconnect(boolean reset) {
		}
	}
}
