/*
 * Narrows an inner Filter to equipment whose VIN, VRN, card number or card owner equals a search
 * string exactly. The nested SearchType picks the field and knows which equipment types carry it,
 * in both the EU and Russian type sets. Matching equipment is appended unchanged, containers sort
 * by natural order, and day combining follows the inner filter.
 */
package filter;

import java.util.Comparator;

import app.archive.EquipmentManager;
import app.equipment.EquipmentContainer;
import app.container.ContainerInfo;
import equipment.CardInfo;
import equipment.Equipment;
import equipment.EquipmentInfo;
import equipment.ExportRequest;
import equipment.MassMemoryInfo;

public class SearchFilter implements SortingFilter {

	private String value;
	private Filter filter;
	private SearchType searchType;
	
	public enum SearchType {
		SEARCH_VIN,
		SEARCH_VRN,
		SEARCH_CARD_NUMBER,
		SEARCH_CARD_OWNER,
		;
		
		/**
		 * Returns a separate copy of the constants array, so changes by the caller cannot reach
		 * other callers.
		 */
		public static SearchType[] copyValues() {
			return values().clone();
		}
		
		/**
		 * Comparisons are case-sensitive, with value as the receiver. A null value throws
		 * NullPointerException, while a null field just fails to match.
		 */
		public boolean matches(EquipmentInfo equipmentInfo, String value) {
			if (EquipmentManager.isEuSupported()) {
				switch (equipmentInfo.getEquipmentType()) {
				case MASSMEMORY:
				case QUICKCKECK:
				case SVA_DOWNLOAD:
					// A search type that does not fit this equipment type, such as
					// SEARCH_CARD_NUMBER on MASSMEMORY, reaches default. It then breaks out and
					// falls through to the Russian check and finally to false.
					switch (this) {
					case SEARCH_VIN:
						return value.equals(((MassMemoryInfo) equipmentInfo).getVin());
					case SEARCH_VRN:
						return value.equals(((MassMemoryInfo) equipmentInfo).getVrn());
					default:
					} break;
				case REP_PDF:
				case INSP_PDF:
				case DL_NON_CERT_PDF:
				case DL_CERT_PDF:
					switch (this) {
					case SEARCH_VIN:
						return value.equals(((ExportRequest) equipmentInfo).getVin());
					case SEARCH_VRN:
						return value.equals(((ExportRequest) equipmentInfo).getVrn());
					default:
					} break;
				case COMPANY_CARD:
				case CONTROL_CARD:
				case WORKSHOP_CARD:
				case DRIVER_CARD:
					switch (this) {
					case SEARCH_CARD_NUMBER:
						return value.equals(((CardInfo) equipmentInfo).getCardNumber());
					case SEARCH_CARD_OWNER:
						// The owner is matched as surname, comma, space, first name. Surname A and
						// first name B must be searched as "A, B".
						return value.equals(((CardInfo) equipmentInfo).getSurname() + ", " + ((CardInfo) equipmentInfo).getFirstName());
					default:
					} break;
				}
			}
			// Reached whenever the EU block did not return. An EU type checked here matches no
			// Russian case and ends at false.
			if (EquipmentManager.isRussiaSupported()) {
				switch (equipmentInfo.getEquipmentType()) {
				case MASSMEMORY_RU:
				case QUICKCKECK_RU:
				case SVA_DOWNLOAD_RU:
					switch (this) {
					case SEARCH_VIN:
						return value.equals(((MassMemoryInfo) equipmentInfo).getVin());
					case SEARCH_VRN:
						return value.equals(((MassMemoryInfo) equipmentInfo).getVrn());
					default:
					} break;
				case REP_PDF_RU:
				case INSP_PDF_RU:
				case DL_NON_CERT_PDF_RU:
				case DL_CERT_PDF_RU:
					switch (this) {
					case SEARCH_VIN:
						return value.equals(((ExportRequest) equipmentInfo).getVin());
					case SEARCH_VRN:
						return value.equals(((ExportRequest) equipmentInfo).getVrn());
					default:
					} break;
				case COMPANY_CARD_RU:
				case CONTROL_CARD_RU:
				case WORKSHOP_CARD_RU:
				case DRIVER_CARD_RU:
					switch (this) {
					case SEARCH_CARD_NUMBER:
						return value.equals(((CardInfo) equipmentInfo).getCardNumber());
					case SEARCH_CARD_OWNER:
						return value.equals(((CardInfo) equipmentInfo).getSurname() + ", " + ((CardInfo) equipmentInfo).getFirstName());
					default:
					} break;
				}
			}
			return false;
		}
	}
	
	/**
	 * value is stored verbatim and compared without trimming or case folding.
	 */
	public SearchFilter(Filter filter, String value, SearchType searchType) {
		this.value = value;
		this.filter = filter;
		this.searchType = searchType;
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		boolean ret = false;
		// The inner filter gates the search, so equipment it rejects never reaches the casts in
		// SearchType.matches.
		if (filter.matches(equipmentInfo)) {
			ret = searchType.matches(equipmentInfo, value);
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
