/*
 * Accepts equipment whose container info, fetched with the combinePerDay flag, equals a fixed
 * container. There is no inner filter. Matching equipment is appended unchanged, and containers
 * sort by their natural order.
 */
package filter;

import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.ContainerInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;

public class ContainerMatchFilter implements SortingFilter {

	private boolean combinePerDay;
	private ContainerInfo container;
	
	/**
	 * Unlike ContainerFilter, the container is stored as given and is never truncated to the day.
	 */
	public ContainerMatchFilter(ContainerInfo containerInfo, boolean combinePerDay) {
		this.combinePerDay = combinePerDay;
		container = containerInfo;
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		// The same flag that isCombinePerDay reports is passed to getContainerInfo, so the
		// comparison granularity and the reported flag always agree.
		return equipmentInfo.getContainerInfo(combinePerDay).equals(container);
	}

	@Override
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
		equipmentContainer.addEquipment(equipment);
	}
	
	@Override
	public boolean isCombinePerDay() {
		return combinePerDay;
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
