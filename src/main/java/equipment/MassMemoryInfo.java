package equipment;

import app.container.ContainerInfo;
import app.container.VehicleContainer;

/**
 * A vehicle unit download: full download, quick check or SVA download of one vehicle.
 */
public class MassMemoryInfo extends EquipmentInfo {

	private String vin;
	private String vrn;
	private ContentInfo content;

	public MassMemoryInfo(int id, EquipmentType type, long timestamp, String registrationNation, String vin,
			String vrn, ContentInfo content) {
		super(id, type, timestamp, registrationNation);
		this.vin = vin;
		this.vrn = vrn;
		this.content = content;
	}

	public MassMemoryInfo(EquipmentType type, long timestamp, String registrationNation, String vin, String vrn,
			ContentInfo content) {
		this(-1, type, timestamp, registrationNation, vin, vrn, content);
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public ContentInfo getContent() {
		return content;
	}

	@Override
	public ContainerInfo getContainerInfo(boolean perDay) {
		return new VehicleContainer(vin, vrn, getTimestamp()).truncateToDay(perDay);
	}

	/**
	 * EUR: P_yyyyMMdd_HHmm_VRN_VIN.DDD, FRANCE: P_yyyyMMdd_HHmm_VRN.DDD, SPAIN: P_VRN_yyyyMMddHHmm.TGD,
	 * where P is M (download), Q (quick check) or S (SVA download); "_RUS" before the extension for
	 * Russian downloads.
	 */
	@Override
	public String getFileName(FilenameScheme scheme) {
		String prefix;
		switch (getType()) {
		case QUICKCKECK:
		case QUICKCKECK_RU:
			prefix = "Q_";
			break;
		case SVA_DOWNLOAD:
		case SVA_DOWNLOAD_RU:
			prefix = "S_";
			break;
		default:
			prefix = "M_";
			break;
		}
		if (scheme == FilenameScheme.FILENAME_SCHEME_SPAIN) {
			return prefix + vrn.trim() + "_" + formatTime("yyyyMMddHHmm") + regionSuffix() + ".TGD";
		}
		String name = prefix + formatTime("yyyyMMdd_HHmm") + "_" + vrn.trim();
		if (scheme == FilenameScheme.FILENAME_SCHEME_FRANCE) {
			return name + regionSuffix() + ".DDD";
		}
		return name + "_" + vin.trim() + regionSuffix() + ".DDD";
	}
}
