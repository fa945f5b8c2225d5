/*
 * Card session without a key that sends two fixed commands, both with instruction byte 0x2A.
 */
package tacho.app;

import tacho.apdu.ApduCommand;
import tacho.apdu.ApduException;
import tacho.apdu.ApduResponse;
import tacho.apdu.ApduTransport;
import tacho.apdu.CardSession;

public class CardRequests extends CardSession{

	public CardRequests(ApduTransport sendRequestIF) {
		super(sendRequestIF);
	}

	@Override
	protected byte[] getKey() {
		// Returns null: this session supplies no key.
		return null;
	}

	public void sendDeviceCommand() throws ApduException{
		ApduCommand request = new ApduCommand((byte) 0x80, (byte) 0x2A, (byte) 0x90, (byte)0);
		send(request);
	}
	
	/**
	 * Returns only the data bytes of the card's response.
	 */
	public byte[] readResponse() throws ApduException{
		ApduCommand request = new ApduCommand((byte) 0, (byte) 0x2A, (byte) 0x9E, (byte)0x9A, 0x80);
		ApduResponse response = send(request);
		return response.getData();
	}
	

	
}
