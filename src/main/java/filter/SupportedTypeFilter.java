/*
 * Accepts the mass-memory, quick-check and workshop-card types of each enabled region. The EU and
 * Russian sets are checked independently. Day combining is off.
 */
package filter;

import app.archive.EquipmentManager;
import equipment.EquipmentInfo;

public class SupportedTypeFilter implements Filter {

	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		boolean ret = false;
		// With neither region enabled, every equipment is rejected.
		if (EquipmentManager.isEuSupported()) {
			switch (equipmentInfo.getEquipmentType()) {
			case MASSMEMORY:
			case QUICKCKECK:
			case WORKSHOP_CARD:
				ret = true;
				break;
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (equipmentInfo.getEquipmentType()) {
			case MASSMEMORY_RU:
			case QUICKCKECK_RU:
			case WORKSHOP_CARD_RU:
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean isCombinePerDay() {
		return false;
	}

}
