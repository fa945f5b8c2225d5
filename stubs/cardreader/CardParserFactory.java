package cardreader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import card.ApplicationIdentification;
import card.CardDataInterface;
import card.CardHolderIdentification;
import card.IccIdentification;
import decoding.DecodingException;
import reader.ReaderException;

/**
 * Stand-in for the tachograph data-file library (outside code): opens a card download. The file is
 * the sequence of elementary files a card read stores, each as file id (2 bytes), tag (0 = data,
 * else a signature), length (2 bytes) and the bytes. Only the files whose fields are read here are
 * decoded: 0x0501 (card type), 0x0520 (driver and workshop cards) and 0x0002 (control and company
 * cards).
 */
public class CardParserFactory {

	/**
	 * The reference time is not needed by the data served here.
	 */
	public static CardDataInterface create(String path, long timestamp) throws ReaderException {
		try {
			return new CardFile(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new ReaderException("Card file not readable: " + path, e);
		}
	}

	private static class CardFile implements CardDataInterface {

		private final byte[] data;
		private final HashMap<Integer, byte[]> files = new HashMap<Integer, byte[]>();
		private ApplicationIdentification application;
		private CardHolderIdentification holder;
		private IccIdentification icc;

		CardFile(byte[] data) {
			this.data = data;
		}

		@Override
		public void prepare() throws DecodingException {
			int pos = 0;
			while (pos < data.length) {
				if (pos + 5 > data.length) {
					throw new DecodingException("Truncated file header at " + pos);
				}
				int fid = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
				int length = ((data[pos + 3] & 0xFF) << 8) | (data[pos + 4] & 0xFF);
				if (pos + 5 + length > data.length) {
					throw new DecodingException("Truncated file " + Integer.toHexString(fid));
				}
				if (data[pos + 2] == 0 && !files.containsKey(fid)) {
					byte[] content = new byte[length];
					System.arraycopy(data, pos + 5, content, 0, length);
					files.put(fid, content);
				}
				pos += 5 + length;
			}
			application = new ApplicationIdentification(require(0x0501, 1));
			int type = application.getCardType();
			if (type == 1 || type == 2) {
				holder = new CardHolderIdentification(require(0x0520, type == 1 ? 143 : 211), type == 2);
			} else if (type == 3 || type == 4) {
				icc = new IccIdentification(require(0x0002, 5));
			}
		}

		private byte[] require(int fid, int minLength) throws DecodingException {
			byte[] content = files.get(fid);
			if (content == null || content.length < minLength) {
				throw new DecodingException("File " + Integer.toHexString(fid) + " missing");
			}
			return content;
		}

		@Override
		public boolean isRussian() {
			return holder != null && holder.getNation() == 0x2B;
		}

		@Override
		public ApplicationIdentification getApplication() {
			return application;
		}

		@Override
		public CardHolderIdentification getDriverIdentification() {
			return holder;
		}

		@Override
		public CardHolderIdentification getWorkshopIdentification() {
			return holder;
		}

		@Override
		public IccIdentification getIdentification() {
			return icc;
		}
	}
}
