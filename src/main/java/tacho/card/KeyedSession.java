/*
 * KeyedSession is the session CardReader uses for its file selects, reads, updates and
 * authenticate call. getKey builds a new 24-byte array on each call.
 */
package tacho.card;

import tacho.apdu.ApduTransport;
import tacho.apdu.CardSession;

public class KeyedSession extends CardSession {

	public KeyedSession(ApduTransport sendRequestIF) {
		super(sendRequestIF);
	}

	@Override
	protected byte[] getKey() {
		// placeholder for the 24-byte card key
		byte keyValue[] = new byte[24];
		return keyValue;
	}

}
