/*
 * Minimal predicate on equipment info, plus the combine-per-day flag that wrapping filters pass
 * through.
 */
package filter;

import equipment.EquipmentInfo;

public interface Filter {
	
	public boolean matches(EquipmentInfo equipmentInfo);
	
	public boolean isCombinePerDay();

}
