package tacho.parser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import tacho.data.CardData;

/**
 * Stand-in for the tachograph data-file library (outside code): opens a card download, the
 * sequence of CardFile elements a card read stores (file id 2 bytes, tag 0 data / 1 signature,
 * length 2 bytes, bytes). The reference time is not needed by the data served here.
 */
public class CardDataFactory {
	public static CardData open(String path, long timestamp) throws IOException {
		return new CardData(Files.readAllBytes(Paths.get(path)));
	}
}
