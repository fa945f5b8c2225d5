/*
 * Matches WORKSHOP_CARD equipment and keeps, per container, the one with the latest timestamp. Day
 * combining and newest-only are on. The comparator orders containers by type first. Card
 * containers then go by full card number, first name and surname. Vehicle containers go by
 * trimmed, upper-cased VIN, then VRN.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.CardContainer;
import app.container.ContainerInfo;
import app.container.VehicleContainer;
import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;

public class NewestWorkshopCardFilter implements SortingFilter {

	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		// Only WORKSHOP_CARD passes; WORKSHOP_CARD_RU does not match here.
		return equipmentInfo.getEquipmentType() == EquipmentType.WORKSHOP_CARD;
	}
	
	@Override
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
		// Each stored entry is compared with the incoming equipment, not with the running choice.
		// The last stored entry with a later timestamp wins, and on ties the incoming one stays.
		Equipment newest = equipment;
		for (Equipment e : (ArrayList<Equipment>) equipmentContainer.getEquipment()) {
			if (e.getInfo().getTimestamp() > equipment.getInfo().getTimestamp()) {
				newest = e;
			}
		}
		// The container is emptied and rebound to the chosen equipment's container info, so it
		// holds exactly one equipment.
		equipmentContainer.clearEquipment();
		equipmentContainer.setContainer(newest.getInfo().getContainerInfo(true));
		equipmentContainer.addEquipment(newest);
	}
	
	@Override
	public boolean isCombinePerDay() {
		return true;
	}
	
	@Override
	public Comparator getComparator() {
		return new Comparator<ContainerInfo>() {
			public int compare(ContainerInfo o1, ContainerInfo o2) {
				int ret = 0;
				if (o1.getType() == o2.getType()) {
					switch (o1.getType()) {
					case CONTAINER_CARD:
						CardContainer info1 = (CardContainer) o1;
						CardContainer info2 = (CardContainer) o2;
						// Unlike NewestCardFilter, the whole card number is compared, so numbers
						// differing after the fourteenth character stay distinct.
						ret = ret != 0 ? ret : info1.getCardNumber().compareTo(info2.getCardNumber());
						ret = ret != 0 ? ret : info1.getFirstName().compareTo(info2.getFirstName());
						ret = ret != 0 ? ret : info1.getSurname().compareTo(info2.getSurname());
						break;
					case CONTAINER_VEHICLE:
						VehicleContainer vehicleInfo1 = (VehicleContainer) o1;
						VehicleContainer vehicleInfo2 = (VehicleContainer) o2;
						ret = ret != 0 ? ret : vehicleInfo1.getVin().trim().toUpperCase().compareTo(vehicleInfo2.getVin().trim().toUpperCase());
						ret = ret != 0 ? ret : vehicleInfo1.getVrn().trim().toUpperCase().compareTo(vehicleInfo2.getVrn().trim().toUpperCase());
						break;
					default:
						break;
					}
				}
				else {
					// Containers of different types order by the declaration order of their type
					// enum.
					ret = o1.getType().compareTo(o2.getType());
				}
				return ret;
			}
		};
	}
	
	@Override
	public boolean isNewestOnly() {
		return true;
	}

}
