/*
 * Company-card task: lists four card files to read and takes the card type and one property from
 * the application identification file. Other file ids are ignored. The card's name is fixed as
 * empty first name and "Company card".
 */
package tacho.app;

import tacho.download.FileDefinition;
import tacho.util.ByteFormat;

public class CompanyCard extends CardBase{
	public CompanyCard(CardBase card) {
		super(card);
		setFirstName("");
		this.setLastName("Company card");
	}
	@Override
	protected void addFileDefinitions(){ 
		fileDefinitions.add(new FileDefinition(0x0501, "ANNEX1B_APPLICATION_IDENTIFICATION", 4, 0, 0, 1, true));
		fileDefinitions.add(new FileDefinition(0xC100, "ANNEX1B_CARD_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0xC108, "ANNEX1B_CA_CERTIFICATE", 194, 0, 0, 0, false));
		fileDefinitions.add(new FileDefinition(0x050D, "ANNEX1B_COMPANY_ACTIVITY_DATA", 2, 8, 46, 0, true));
	}

	@Override
	public void onFileData(int fileId, byte[] data) {
	 	// Only file 0x0501 is handled. Byte 0 is the card type, and bytes 3..4 are formatted as
	 	// property 8.
	 	switch (fileId){	
			case 0x0501:
				cardTypeId = data[0];		
				setProperty(8, ByteFormat.formatBytes(data, 3, 2));
		 		break;
	 	}
	}
	@Override
	protected void onFinished(){
		// Reports success with an empty message.
		setState("", TaskState.STATE_FINISHED_OK);
	}	
}
