package card;

import decoding.DecodingException;

/**
 * Stand-in for the tachograph data-file library (outside code): the data of a card download, made
 * by cardreader.CardParserFactory. prepare() decodes the file before the getters are used.
 */
public interface CardDataInterface {

	public void prepare() throws DecodingException;

	/**
	 * True for a card issued by the Russian Federation (nation code 0x2B).
	 */
	public boolean isRussian();

	public ApplicationIdentification getApplication();

	public CardHolderIdentification getDriverIdentification();

	public CardHolderIdentification getWorkshopIdentification();

	public IccIdentification getIdentification();
}
