package equipment;

import app.container.ContainerInfo;
import app.container.VehicleContainer;

/**
 * A report PDF of one vehicle (report, inspection, download certificate); a download certificate
 * may name the vehicle's owner.
 */
public class ExportRequest extends EquipmentInfo {

	private String vin;
	private String vrn;
	private String owner;

	public ExportRequest(int id, EquipmentType type, long timestamp, String vin, String vrn, String owner) {
		super(id, type, timestamp, "");
		this.vin = vin;
		this.vrn = vrn;
		this.owner = owner;
	}

	public ExportRequest(int id, EquipmentType type, long timestamp, String vin, String vrn) {
		this(id, type, timestamp, vin, vrn, "");
	}

	public ExportRequest(EquipmentType type, long timestamp, String vin, String vrn, String owner) {
		this(-1, type, timestamp, vin, vrn, owner);
	}

	public ExportRequest(EquipmentType type, long timestamp, String vin, String vrn) {
		this(-1, type, timestamp, vin, vrn, "");
	}

	public String getVin() {
		return vin;
	}

	public String getVrn() {
		return vrn;
	}

	public String getOwner() {
		return owner;
	}

	@Override
	public ContainerInfo getContainerInfo(boolean perDay) {
		return new VehicleContainer(vin, vrn, getTimestamp()).truncateToDay(perDay);
	}

	/**
	 * PREFIX + VRN_yyyyMMdd_HHmm_VIN[_OWNER][_RUS].PDF in every scheme, PREFIX being RPT_, INS_,
	 * DL_CERT_ or NON_DL_CERT_; the form DownloadThread reads back from a report's name.
	 */
	@Override
	public String getFileName(FilenameScheme scheme) {
		String prefix;
		switch (getType()) {
		case INSP_PDF:
		case INSP_PDF_RU:
			prefix = "INS_";
			break;
		case DL_CERT_PDF:
		case DL_CERT_PDF_RU:
			prefix = "DL_CERT_";
			break;
		case DL_NON_CERT_PDF:
		case DL_NON_CERT_PDF_RU:
			prefix = "NON_DL_CERT_";
			break;
		default:
			prefix = "RPT_";
			break;
		}
		String ownerPart = owner.trim().isEmpty() ? "" : "_" + owner.trim();
		return prefix + vrn.trim() + "_" + formatTime("yyyyMMdd_HHmm") + "_" + vin.trim() + ownerPart
				+ regionSuffix() + ".PDF";
	}
}
