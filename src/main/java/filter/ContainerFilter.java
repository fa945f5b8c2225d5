/*
 * Narrows an inner Filter to equipment that belongs to one container. Containers are compared at
 * day granularity when the inner filter combines per day. Matching equipment is appended
 * unchanged, and containers sort by their natural order.
 */
package filter;

import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.ContainerInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;

public class ContainerFilter implements SortingFilter {

	private Filter filter;
	private ContainerInfo container;
	
	/**
	 * When the inner filter combines per day, the stored container is truncated to the day, so it
	 * lines up with the per-day container info that matches requests from each equipment.
	 * Otherwise the container is kept as passed.
	 */
	public ContainerFilter(Filter filter, ContainerInfo containerInfo) {
		this.filter = filter;
		container = containerInfo;
		if (isCombinePerDay()) {
			container = containerInfo.truncateToDay(isCombinePerDay());
		}
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		// The inner filter runs first, and the container comparison happens only for equipment it
		// accepts.
		if (filter.matches(equipmentInfo)) {
			return container.equals(equipmentInfo.getContainerInfo(isCombinePerDay()));
		}
		return false;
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
