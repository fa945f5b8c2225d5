/*
 * Delegates matching to an inner Filter and collapses each container to the equipment with the
 * latest timestamp. Day combining and newest-only both report false. Its comparator returns 0 for
 * every pair, so a stable sort leaves containers in their input order.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.ContainerInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;

public class NewestEquipmentFilter implements SortingFilter {

	private Filter filter;
	
	public NewestEquipmentFilter(Filter filter) {
		this.filter = filter;
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		return filter.matches(equipmentInfo);
	}
	
	@Override
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
		// Each stored entry is compared with the incoming equipment, not with the running choice.
		// Example: incoming 100 with stored 300 then 200 keeps 200. A stored timestamp equal to
		// the incoming one does not replace it.
		Equipment newest = equipment;
		for (Equipment e : (ArrayList<Equipment>) equipmentContainer.getEquipment()) {
			if (e.getInfo().getTimestamp() > equipment.getInfo().getTimestamp()) {
				newest = e;
			}
		}
		// The container is rebuilt around the single chosen equipment, using container info
		// fetched with combinePerDay true even though isCombinePerDay reports false.
		equipmentContainer.clearEquipment();
		equipmentContainer.setContainer(newest.getInfo().getContainerInfo(true));
		equipmentContainer.addEquipment(newest);
	}
	
	@Override
	public boolean isCombinePerDay() {
		return false;
	}

	@Override
	public Comparator getComparator() {
		return new Comparator<ContainerInfo>() {
			public int compare(ContainerInfo o1, ContainerInfo o2) {
				return 0;
			}
		};
	}

	@Override
	public boolean isNewestOnly() {
		return false;
	}

}
