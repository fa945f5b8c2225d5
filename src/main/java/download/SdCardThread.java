package download;

import java.nio.file.Path;
import java.sql.SQLException;

import app.db3.DbType;
import app.equipment.ProcessGate;

/**
 * Scanner of the SD card; it works like the download key's scanner, on the SD card's own database.
 * The download key's gate is not needed for that.
 */
public class SdCardThread extends DownloadScanThread {

	public SdCardThread(Path path, DownloadCallback storage, DbType dbTypeId, ProcessGate syncArchive,
			ProcessGate syncDownload, ProcessGate syncSdCard) throws SQLException {
		super(path, storage, dbTypeId, syncArchive, syncSdCard);
	}
}
