/*
 * Accepts the PDF, mass-memory, quick-check and download equipment types of each enabled region.
 * The EU and Russian lists are checked independently, so both sets pass when both regions are
 * supported. Combining per day is always on.
 */
package filter;

import app.archive.EquipmentManager;
import equipment.EquipmentInfo;

public class PdfAndDownloadFilter implements Filter {

	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		boolean ret = false;
		// With neither region supported, nothing matches. Types outside a list fall through its
		// switch and leave ret false.
		if (EquipmentManager.isEuSupported()) {
			switch (equipmentInfo.getEquipmentType()) {
			case DL_CERT_PDF:
			case DL_NON_CERT_PDF:
			case INSP_PDF:
			case MASSMEMORY:
			case QUICKCKECK:
			case REP_PDF:
			case SVA_DOWNLOAD:
				ret = true;
				break;
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (equipmentInfo.getEquipmentType()) {
			case DL_CERT_PDF_RU:
			case DL_NON_CERT_PDF_RU:
			case INSP_PDF_RU:
			case MASSMEMORY_RU:
			case QUICKCKECK_RU:
			case REP_PDF_RU:
			case SVA_DOWNLOAD_RU:
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean isCombinePerDay() {
		return true;
	}
}
