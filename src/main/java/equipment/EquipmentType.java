package equipment;

/**
 * Kind of a file found on a drive. The code is stored in TBL_EQUIPMENT.TYPE and must stay stable;
 * the card codes 1 to 4 are the tachograph card type ids (driver, workshop, control, company).
 */
public enum EquipmentType {
	UNKNOWN(0),
	DRIVER_CARD(1),
	WORKSHOP_CARD(2),
	CONTROL_CARD(3),
	COMPANY_CARD(4),
	MASSMEMORY(5),
	QUICKCKECK(6),
	SVA_DOWNLOAD(7),
	REP_PDF(8),
	INSP_PDF(9),
	DL_CERT_PDF(10),
	DL_NON_CERT_PDF(11),
	DRIVER_CARD_RU(101),
	WORKSHOP_CARD_RU(102),
	CONTROL_CARD_RU(103),
	COMPANY_CARD_RU(104),
	MASSMEMORY_RU(105),
	QUICKCKECK_RU(106),
	SVA_DOWNLOAD_RU(107),
	REP_PDF_RU(108),
	INSP_PDF_RU(109),
	DL_CERT_PDF_RU(110),
	DL_NON_CERT_PDF_RU(111);

	private final int code;

	private EquipmentType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * An unknown code gives UNKNOWN.
	 */
	public static EquipmentType fromCode(int code) {
		for (EquipmentType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
