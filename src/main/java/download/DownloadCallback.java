package download;

import java.nio.file.Path;

import app.archive.ConnectionStatus;
import app.db3.DbType;
import app.equipment.EquipmentDatabase;
import equipment.Equipment;
import equipment.EquipmentInfo;

/**
 * The file index the scanners fill (EquipmentRegistry): one Equipment per download, found by the
 * name of any of its files.
 */
public interface DownloadCallback {

	/**
	 * The registered equipment a file on the drive of this type belongs to (the file is added to
	 * it), or null.
	 */
	public Equipment findByFile(DbType dbTypeId, Path file);

	/**
	 * Registers the equipment of this info, or returns the one already registered.
	 */
	public Equipment register(EquipmentInfo equipmentInfo);

	/**
	 * Drops an equipment that has no files left.
	 */
	public void unregister(Equipment equipment);

	public Equipment getEquipment(EquipmentInfo equipmentInfo);

	/**
	 * Hands a file to the archive scanner, which files a copy.
	 */
	public void scanFile(EquipmentInfo equipmentInfo, Path file);

	public EquipmentDatabase getDatabase(DbType dbTypeId);

	public void setStatus(DbType dbTypeId, ConnectionStatus status);

	public void setSync(DbType dbTypeId, boolean sync);

	public boolean isSync(DbType dbTypeId);

	/**
	 * Takes over the changes of a dirty equipment.
	 */
	public void saveEquipment(Equipment equipment);
}
