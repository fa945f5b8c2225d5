/*
 * Contract for filters that decide which equipment is accepted, how an accepted item is placed
 * into its container, how containers are ordered, and whether day combining and newest-only apply.
 */
package filter;

import java.util.Comparator;

import app.equipment.EquipmentContainer;
import equipment.Equipment;
import equipment.EquipmentInfo;

public interface SortingFilter {
	
	public boolean matches(EquipmentInfo equipmentInfo);
	
	public boolean isCombinePerDay();
	
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equpment);
	
	public Comparator getComparator();
	
	public boolean isNewestOnly();
}
