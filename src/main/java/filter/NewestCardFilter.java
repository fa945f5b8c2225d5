/*
 * Keeps only WORKSHOP_CARD equipment and reduces each container to a single card, favouring a
 * higher generation. Day combining and newest-only are both on. The comparator orders containers
 * by type first. Card containers then go by card number cut to 14 characters, first name and
 * surname. Vehicle containers go by trimmed, upper-cased VIN, then VRN.
 */
package filter;

import java.util.ArrayList;
import java.util.Comparator;

import app.equipment.EquipmentContainer;
import app.container.CardContainer;
import app.container.ContainerInfo;
import app.container.VehicleContainer;
import equipment.CardInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.EquipmentType;

public class NewestCardFilter implements SortingFilter {

	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		return equipmentInfo.getEquipmentType() == EquipmentType.WORKSHOP_CARD;
	}
	
	@Override
	public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
		// Starts with the incoming equipment and switches to any stored entry whose generation
		// exceeds the incoming one. Each stored entry is compared with the incoming equipment, not
		// with the running choice. Example: incoming generation 1 with stored generations 3 then 2
		// ends on the generation-2 entry.
		Equipment newest = equipment;
		for (Equipment e : (ArrayList<Equipment>) equipmentContainer.getEquipment()) {
			// Both casts throw ClassCastException for any info that is not a CardInfo.
			CardInfo info1 = (CardInfo) e.getInfo();
			CardInfo info2 = (CardInfo) equipment.getInfo();
			if (info1.getGeneration() > info2.getGeneration()) {
				newest = e;
			}
		}
		// The container is emptied and bound to the chosen equipment's container info, fetched
		// with combinePerDay true, so it ends holding exactly one equipment.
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
						String cardNumber1 = info1.getCardNumber();
						String cardNumber2 = info2.getCardNumber();
						// Only the first 14 characters of each card number count. Two 16-character
						// numbers sharing their first 14 compare as 0 and fall through to the name
						// checks.
						if (cardNumber1.length() > 14) {
							cardNumber1 = cardNumber1.substring(0, 14);
						}
						if (cardNumber2.length() > 14) {
							cardNumber2 = cardNumber2.substring(0, 14);
						}
						// Each step runs only while every earlier key tied, giving the key order
						// number, first name, surname.
						ret = ret != 0 ? ret : cardNumber1.compareTo(cardNumber2);
						ret = ret != 0 ? ret : info1.getFirstName().compareTo(info2.getFirstName());
						ret = ret != 0 ? ret : info1.getSurname().compareTo(info2.getSurname());
						break;
					case CONTAINER_VEHICLE:
						VehicleContainer vehicleInfo1 = (VehicleContainer) o1;
						VehicleContainer vehicleInfo2 = (VehicleContainer) o2;
						// trim and toUpperCase make the VIN and VRN comparisons ignore surrounding
						// spaces and letter case.
						ret = ret != 0 ? ret : vehicleInfo1.getVin().trim().toUpperCase().compareTo(vehicleInfo2.getVin().trim().toUpperCase());
						ret = ret != 0 ? ret : vehicleInfo1.getVrn().trim().toUpperCase().compareTo(vehicleInfo2.getVrn().trim().toUpperCase());
						break;
					// Same-type containers of any other type compare as equal.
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
