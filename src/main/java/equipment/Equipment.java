package equipment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import app.db3.DbType;

/**
 * One download, card read or report and the copies of its file on each drive (archive, download
 * key, SD card). It is dirty once files were dropped from it and the registry has to be told.
 */
public class Equipment {

	protected Map<DbType, ArrayList<Path>> files = new TreeMap<DbType, ArrayList<Path>>();
	private EquipmentInfo info;
	private boolean dirty = false;

	public Equipment(EquipmentInfo info) {
		this.info = info;
	}

	public EquipmentInfo getInfo() {
		return info;
	}

	public synchronized boolean isEmpty() {
		return files.isEmpty();
	}

	/**
	 * All copies, archive first, then download key and SD card.
	 */
	public synchronized Path[] getPaths() {
		ArrayList<Path> ret = new ArrayList<Path>();
		for (ArrayList<Path> paths : files.values()) {
			ret.addAll(paths);
		}
		return ret.toArray(new Path[0]);
	}

	/**
	 * True when the drive of this type holds a copy.
	 */
	public synchronized boolean isInDb(DbType dbType) {
		return files.containsKey(dbType);
	}

	public synchronized boolean isDirty() {
		return dirty;
	}

	/**
	 * The scan of this drive is over and its state is in its database: its copies leave the index.
	 */
	public synchronized void markSynced(DbType dbType) {
		if (files.remove(dbType) != null) {
			dirty = true;
		}
	}

	/**
	 * Deletes every copy from its drive.
	 */
	public synchronized void delete() {
		for (Path path : getPaths()) {
			try {
				Files.deleteIfExists(path);
				for (ArrayList<Path> paths : files.values()) {
					paths.remove(path);
				}
				dirty = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		files.values().removeIf(ArrayList::isEmpty);
	}

	/**
	 * Valid while it has a copy and none of them is a download marked as faulty ("ERR_").
	 */
	public synchronized boolean isValid() {
		for (Path path : getPaths()) {
			if (path.getFileName().toString().toUpperCase().startsWith("ERR_")) {
				return false;
			}
		}
		return !files.isEmpty();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(info.toString()).append("\n");
		for (Path path : getPaths()) {
			sb.append("  ").append(path).append("\n");
		}
		return sb.toString();
	}
}
