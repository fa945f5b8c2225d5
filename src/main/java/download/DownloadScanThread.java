package download;

import java.nio.file.Path;
import java.sql.SQLException;

import app.db3.DbType;
import app.equipment.ProcessGate;
import equipment.Equipment;

/**
 * Scanner of the download key. It files the key's files, then copies those the archive lacks into
 * the archive; the drive counts as out of sync while one of its files has no copy there.
 */
public class DownloadScanThread extends DownloadThread {

	public DownloadScanThread(Path path, DownloadCallback storage, DbType dbTypeId, ProcessGate syncArchive,
			ProcessGate syncScanner) throws SQLException {
		super(path, storage, dbTypeId, syncArchive, syncScanner);
	}

	@Override
	protected void onFilesChanged() {
		boolean outOfSync = false;
		synchronized (equipments) {
			for (Object equipment : equipments) {
				outOfSync |= !((Equipment) equipment).isInDb(DbType.DB_TYPE_ARCHIVE);
			}
		}
		storage.setSync(dbTypeId, outOfSync);
	}
}
