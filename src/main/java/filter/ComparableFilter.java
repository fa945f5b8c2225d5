/*
 * Contract pairing an equipment-matching test with a raw Comparator whose element type is chosen
 * by each implementation.
 */
package filter;

import java.util.Comparator;

import equipment.EquipmentInfo;

public interface ComparableFilter {

	public boolean matches(EquipmentInfo equipmentInfo);
	
	public Comparator getComparator();
}
