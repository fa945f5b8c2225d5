/*
 * Restricts an inner Filter to equipment dated on a single day, with day boundaries at multiples
 * of 86400 seconds. Matching equipment is appended unchanged, and containers sort by their natural
 * order.
 */
package filter;

import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.ContainerInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;

public class DaySpanFilter implements SortingFilter {

	private Filter filter;
	private long dayStart;

	/**
	 * Example: date 90000 gives 90000 % 86400 = 3600, so dayStart = 86400. For a negative date,
	 * Java's remainder is negative, so -100 yields dayStart 0.
	 */
	public DaySpanFilter(long date, Filter filter) {
		this.filter = filter;
		// start of the day in seconds
		dayStart = date - (date % 86400L);
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		boolean ret = false;
		// This is an exact equality, not a range check. Only equipment whose getDate equals
		// dayStart passes, so dates must already be day-aligned. The inner filter is skipped for
		// every other date.
		if (equipmentInfo.getDate() == dayStart) {
			ret = filter.matches(equipmentInfo);
		}
		return ret;
	}

	@Override
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
		equipmentContainer.addEquipment(equipment);
	}
	
	@Override
	public boolean isCombinePerDay() {
		return filter.isCombinePerDay();
	}

	@Override
	public Comparator getComparator() {
		return new Comparator<ContainerInfo>() {
			public int compare(ContainerInfo o1, ContainerInfo o2) {
				return o1.compareTo(o2);
			}
		};
	}

	@Override
	public boolean isNewestOnly() {
		return false;
	}

}
