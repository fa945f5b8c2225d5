package download;

import java.nio.file.Path;
import java.sql.SQLException;

import app.db3.DbType;
import app.equipment.ProcessGate;

/**
 * Scanner of the archive. Its gate is both the wait for the archive database and the latch the
 * other scanners wait for before they copy their files into the archive.
 */
public class ArchiveThread extends DownloadThread {

	public ArchiveThread(Path path, DownloadCallback storage, DbType dbTypeId, ProcessGate syncArchive)
			throws SQLException {
		super(path, storage, dbTypeId, syncArchive, syncArchive);
	}
}
