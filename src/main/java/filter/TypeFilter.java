/*
 * Accepts equipment whose type is one of a given list. Day combining stays false unless the second
 * constructor sets it.
 */
package filter;

import equipment.EquipmentInfo;
import equipment.EquipmentType;

public class TypeFilter implements Filter {

	private EquipmentType[] equipmentTypes;
	private boolean combinePerDay = false;
	
	/**
	 * The varargs array is kept as passed, not copied, so later changes to an array the caller
	 * passed in affect matching.
	 */
	public TypeFilter(EquipmentType... equipmentTypes) {
		this.equipmentTypes = equipmentTypes;
	}
	
	public TypeFilter(boolean combinePerDay, EquipmentType... equipmentTypes) {
		this.equipmentTypes = equipmentTypes;
		this.combinePerDay = combinePerDay;
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		boolean ret = false;
		// The loop ORs over every listed type without stopping early, and an empty list matches
		// nothing. equals is called on the equipment's type, so a null entry in the list never
		// matches.
		for (EquipmentType e : equipmentTypes) {
			ret |= equipmentInfo.getEquipmentType().equals(e);
		}
		return ret;
	}

	@Override
	public boolean isCombinePerDay() {
		return combinePerDay;
	}

}
