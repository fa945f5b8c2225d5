package download;

import equipment.EquipmentType;
import equipment.WorkshopCardInfo;
import equipment.Equipment;
import equipment.MassMemoryInfo;
import equipment.CardInfo;
import equipment.EquipmentInfo;
import equipment.ExportRequest;
import equipment.ContentInfo;
import equipment.ContentType;
import cache.CacheException;
import app.db3.DbType;
import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.equipment.EquipmentDatabase;
import app.equipment.ProcessGate;
import app.form.theme.AnnexDescriptions;
import vu.DeviceMasterFactory;
import device.DeviceMaster;
import device.DeviceException;
import blocks.OverviewBlock;
import activity.ActivityRecord;
import card.CardDataInterface;
import cardreader.CardParserFactory;
import decoding.DecodingException;
import reader.ReaderException;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a scanner, that looks for new files on a media and
 * imports them
 */
public class DownloadThread extends Thread {

	/** the file manager service */
	protected DownloadCallback storage;

	// Directories to look into
	/** The base directory of the media */
	private Path basePath;

	// EU folders
	/** The "download" directory */
	private Path downloadDir;
	/** The "quickcheck" directory */
	private Path quickCheckDir;
	/** The "CardDownload" directory */
	private Path cardDownloadDir;
	/** The "Reports" directory */
	private Path reportsDir;

	/** The "quarantine" directory */
	private Path quarantineDir;

	// Scan timing long values
	/** system time millisecond value at begin */
	private long startTime;
	/** system time millisecond value at files list available */
	private long onlineTime;
	/** system time millisecond value at end */
	private long endTime;

	/** ID of the connected data provider */
	protected DbType dbTypeId;

	/**
	 * synchronization with the archive scanner
	 */
	protected ProcessGate syncArchive;

	/**
	 * sync to control the duration and overlap of folder scans
	 */
	private ProcessGate syncScanner;

	protected ArrayList equipments;

	/**
	 * Constructor.
	 *
	 * @param path        The base path of the media to be processed
	 * @param storage     The file manager service
	 * @param dbTypeId    The ID of the connected data provider
	 * @param syncArchive The sync with the archive scanner
	 * @param syncScanner The sync to control the duration and overlap of folder
	 *                    scans
	 */
	public DownloadThread(Path path, DownloadCallback storage, DbType dbTypeId, ProcessGate syncArchive,
			ProcessGate syncScanner) throws SQLException {
		super();
		basePath = path;
		this.dbTypeId = dbTypeId;
		this.syncArchive = syncArchive;
		this.syncScanner = syncScanner;
		equipments = new ArrayList();
		this.storage = storage;
		setName(getClass().getName());
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		onFilesChanged();
	}

	public Path getBasePath() {
		return basePath;
	}

	/**
	 * Start the scan for equipment files.
	 */
	public void run() {
		try {
			// Every path out of run, including early returns and exceptions, reaches signalDone in
			// the finally block, which shutdown waits for.
			syncScanner.enter();

			// set timers for scanning duration
			startTime = System.currentTimeMillis();
			// Status starts as OFFLINE and only moves to SCANNING once the pause check lets the
			// scan proceed.
			storage.setStatus(dbTypeId, ConnectionStatus.OFFLINE);

			if (isScanPaused()) {
				// normal termination
				return;
			}
			// set status to scanning
			storage.setStatus(dbTypeId, ConnectionStatus.SCANNING);

			// scan for folders. If one does not exist create
			createDirectories();

			ArrayList newFiles = new ArrayList();
			ArrayList dadFiles = new ArrayList();

			// ##### First part is to get a list of all files in the folder
			// load all entries from the database
			loadDbEntries();
			// A true result ends the scan here. The finally block still signals completion.
			if (syncScanner.acknowledge()) {
				return;
			}

			// get new files not available in the database
			int count = 0;
			// The count includes known files as well as new ones and is used only for the timing
			// log.
			count += countFiles(downloadDir);
			count += countFiles(quickCheckDir);
			count += countFiles(cardDownloadDir);
			count += countFiles(reportsDir);

			newFiles.addAll(collectNewFiles(downloadDir));
			newFiles.addAll(collectNewFiles(quickCheckDir));
			newFiles.addAll(collectNewFiles(cardDownloadDir));
			newFiles.addAll(collectNewFiles(reportsDir));

			// ##### Second part is to import collected data from the file nodes
			// import found files, move not readable ones to quarantine

			// read data from the file nodes
			dadFiles.addAll(findUnrecognized(newFiles));

			// move unrecognized files to quarantine
			moveUnknownFiles(dadFiles);

			// Importing and quarantining are already done when this check can end the scan early.
			if (syncScanner.openLatch()) {
				// normal termination
				return;
			}

			// ##### Third part is to update DB data and notifications
			storage.setStatus(dbTypeId, ConnectionStatus.ONLINE);
			onlineTime = System.currentTimeMillis();

			// Runs after new files have been inserted, so their rows take part in the sync-state
			// pass.
			syncDatabase();

			onFilesChanged();
			endTime = System.currentTimeMillis();
			// timers of the scan
			System.out.println(
					String.format("Files found on %1$16s %2$3d files in %3$8d ms %4$8d ms %5$8d ms", dbTypeId, count,
							endTime - startTime, onlineTime - startTime, endTime - onlineTime));

			// Blocks until the archive scanner's latch opens before queued equipment is processed.
			if (notifyFinished()) {
				// process the collected equipments
				processNewEquipments();

				// update listener
				onFilesChanged();
				storage.setStatus(dbTypeId, ConnectionStatus.ONLINE);
			}
		} catch (SQLException e) {
			storage.setStatus(dbTypeId, ConnectionStatus.OFFLINE);
			// update listener is not necessary, changing state is enough
			e.printStackTrace();
		} finally {
			// signals the scan is over
			syncScanner.signalDone();
		}
	}

	/**
	 * Resolve the sub directories of the base path and create missing ones.
	 */
	private void createDirectories() {
		downloadDir = basePath.resolve("download");
		quickCheckDir = basePath.resolve("quickcheck");
		cardDownloadDir = basePath.resolve("CardDownload");
		reportsDir = basePath.resolve("Reports");
		quarantineDir = basePath.resolve("quarantine");

		try {
			// Each directory is created independently. A failure is only logged, and listing that
			// directory later yields zero entries.
			if (!Files.exists(downloadDir)) {
				Files.createDirectory(downloadDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(quickCheckDir)) {
				Files.createDirectory(quickCheckDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(cardDownloadDir)) {
				Files.createDirectory(cardDownloadDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(reportsDir)) {
				Files.createDirectory(reportsDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (!Files.exists(quarantineDir)) {
				Files.createDirectory(quarantineDir);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load all data from the database.
	 *
	 * @throws SQLException Unable to access the database
	 */
	protected void loadDbEntries() throws SQLException {
		if (storage.getDatabase(dbTypeId) != null) {
			ArrayList dbValues = storage.getDatabase(dbTypeId).loadEquipment(true);
			Iterator it = dbValues.iterator();
			while (it.hasNext()) {
				EquipmentInfo equipmentInfo = (EquipmentInfo) it.next();
				storage.register(equipmentInfo);
			}
		}
	}

	/**
	 * helper Method; get the number of files in a directory
	 *
	 * @param filePath
	 * @return number of file in the directory
	 */
	private int countFiles(Path filePath) {
		int ret = 0;
		// On an IOException, the count so far is returned.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {
			for (Path entry : stream) {
				if (!Files.isDirectory(entry)) {
					ret++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Find new files that are not yet saved in the database.
	 *
	 * @param filePath The directory that is to be examined
	 * @return The new files
	 */
	private ArrayList collectNewFiles(Path filePath) {
		ArrayList newFiles = new ArrayList();
		// get new files not available in the database
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(filePath)) {
			for (Path entry : stream) {
				if (!Files.isDirectory(entry)) {
					// build a file object only if not a sub folder
					Equipment equipment = storage.findByFile(dbTypeId, entry);
					// Known files are queued for processing right away. Only unknown ones are
					// returned for parsing.
					if (equipment == null) {
						// file is new
						newFiles.add(entry);
					} else {
						// The list is shared with other threads, so additions are made under its
						// lock.
						synchronized (equipments) {
							equipments.add(equipment);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newFiles;
	}

	// ######## Second part is to import collected data from the file nodes

	/**
	 * work list , process the new files read from the directory
	 *
	 * @param newFiles
	 * @return list of files, that caused a problem
	 */
	private ArrayList findUnrecognized(ArrayList newFiles) {
		ArrayList dadFiles = new ArrayList();
		Iterator<Path> it = newFiles.iterator();
		while (it.hasNext()) {
			Path filePath = it.next();
			boolean added = false;
			// Order matters: the first parser that succeeds stops the rest, so a name-based report
			// match is never re-read as a mass memory or card download.
			added = added ? added : tryReportFile(filePath);
			added = added ? added : tryMassMemoryFile(filePath);
			// The one-argument overload passes timestamp 0, so the card's own timestamp is read
			// from the file.
			added = added ? added : tryCardFile(filePath);
			// A file that none of the three parsers accepts goes to quarantine; a parser that
			// accepts it but fails in addFile also lands here.
			if (!added) {
				dadFiles.add(filePath);
			}
		}
		return dadFiles;
	}

	/**
	 * Move unidentified files to quarantine.
	 *
	 * @param dadFiles A list that contains the unidentified files
	 */
	private void moveUnknownFiles(ArrayList dadFiles) {
		Iterator<Path> it = dadFiles.iterator();
		while (it.hasNext()) {
			Path filePath = it.next();
			DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");
			String fileName = filePath.getFileName().toString();
			// The quarantine name is the local time as yyyyMMdd_HHmm placed directly before the
			// original name, with no separator.
			Path destination = quarantineDir.resolve(df.format(new Date(System.currentTimeMillis())) + fileName);

			try {
				moveFile(filePath, destination);
			} catch (CacheException e) {
				e.printStackTrace();
				try {
					if (Files.exists(filePath) && !Files.isWritable(filePath)) {
						filePath.toFile().setWritable(true);
					}
					Files.deleteIfExists(filePath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Logged whether the file was quarantined or deleted.
			System.out.println("Unknown File Type : " + filePath.toString());
		}
	}

	/**
	 * try to parse a mass memory file
	 *
	 * @param filePath file to be tried to be parsed
	 * @return true if was mass Memory file
	 */
	private boolean tryMassMemoryFile(Path filePath) {
		boolean ret = true;
		try {
			EquipmentInfo fileInfo = parseMassMemoryFile(filePath);
			addFile(fileInfo, filePath, false);
		} catch (Exception e) {
			System.err.println("File is no MassMemoryDownload:  " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * try to parse a card file, the timestamp is taken from the file
	 *
	 * @param filePath
	 *
	 * @return true if was card file
	 */
	private boolean tryCardFile(Path filePath) {
		return tryCardFile(filePath, 0);
	}

	/**
	 * try to parse a card file
	 *
	 * @param filePath
	 * @param timestamp
	 *
	 * @return true if was card file
	 */
	private boolean tryCardFile(Path filePath, long timestamp) {
		boolean ret = true;
		try {
			EquipmentInfo fileInfo = parseCardFile(filePath, timestamp);
			addFile(fileInfo, filePath, false);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("File is no CardDownload: " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * try to parse a Report File
	 *
	 * @param filePath
	 * @return true if was Report file
	 */
	private boolean tryReportFile(Path filePath) {
		boolean ret = true;
		try {
			EquipmentInfo fileInfo = parseReportFile(filePath);
			ret = addFile(fileInfo, filePath, false);
		} catch (Exception e) {
			System.err.println("File is nor Report " + filePath.toString());
			ret = false;
		}
		return ret;
	}

	/**
	 * Move or copy a parsed file into its target directory and register it.
	 *
	 * @param fileInfo
	 * @param filePath
	 * @param copy     true to copy the file instead of moving it
	 * @return true if the file was added
	 */
	public boolean addFile(EquipmentInfo fileInfo, Path filePath, boolean copy) {

		boolean ret = true;
		try {
			// Set file name and paths
			Path newFile = resolveTargetPath(fileInfo, (filePath.getFileName().toString().toUpperCase().startsWith("ERR_")));

			// move the file to the right directory with its new name
			Path newPath=null;
			if (copy)
				newPath= copyFile(filePath, newFile);
			else
				newPath= moveFile(filePath, newFile);
			
			System.out.println("Add " + fileInfo.getType() + " Download: " + newPath.toString()); // show name

			// register new file with file manager
			Equipment equipment = storage.register(fileInfo);
			// Membership is tested on the equipment built from the parsed info, before the
			// reference is replaced by the one found under the new path.
			boolean addEntry = !equipments.contains(equipment);

			// get new data from file
			equipment = storage.findByFile(dbTypeId, newPath);
			addEquipment(equipment);

			// Only equipment not yet queued is added to the list and inserted into the database. A
			// known one is still reported through addEquipment.
			if (addEntry) {
				// add unknown file to processing queue
				synchronized (equipments) {
					equipments.add(equipment);
				}

				EquipmentInfo equipmentInfo = equipment.getInfo();
				EquipmentDatabase equipmentSQL = storage.getDatabase(dbTypeId);
				if (equipmentSQL != null) {
					// Skipped when no database is connected for this type. The file is then moved
					// and queued, but it has no row.
					equipmentSQL.insertEquipment(equipmentInfo, true);

					// update listener
					onFilesChanged();
				}
			}
			ret = true;
		} catch (CacheException e) {
			e.printStackTrace();
			System.err.println("addFile 1 " + filePath.toString());
			ret = false;
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("addFile 2 " + filePath.toString());
			ret = false;
		}

		return ret;
	}

	/**
	 * insert new equipment to queue
	 *
	 * @param fileInfo
	 */
	public void addFileInfo(EquipmentInfo fileInfo) {
		// The default sync value is 1, the same as addEquipment uses without one.
		addFileInfo(fileInfo, 1);
	}

	/**
	 * insert new equipment to queue
	 *
	 * @param fileInfo
	 * @param sync
	 */
	public void addFileInfo(EquipmentInfo fileInfo, int sync) {
		Equipment equipment = storage.register(fileInfo);
		addEquipment(equipment, sync);
	}

	/**
	 * insert new equipment to queue
	 *
	 * @param equipment
	 */
	private void addEquipment(Equipment equipment) {
		addEquipment(equipment, 1);
	}

	/**
	 * insert new equipment to queue
	 *
	 * @param equipment
	 * @param sync
	 */
	private void addEquipment(Equipment equipment, int sync) {
		onEquipmentAdded(equipment, sync);
		onFilesChanged();
	}

	/**
	 * Hook for subclasses. The base class ignores added equipment.
	 */
	protected void onEquipmentAdded(Equipment equipment, int sync) {
	}

	protected void onFilesChanged() {
	}

	/**
	 * The base scanner never asks for a stop.
	 */
	protected boolean isStopRequested() {
		return false;
	}

	// ######## Convenience methods

	/**
	 * build the file content info from the parsed device data
	 *
	 * @param deviceMaster data parser
	 * @return content info containing content ids and activity range
	 */
	private static ContentInfo buildContentInfo(DeviceMaster deviceMaster) {
		ContentInfo ret = new ContentInfo();
		if (deviceMaster.hasOverview()) {
			ret.addContent(ContentType.OVERVIEW);
		}
		if (deviceMaster.hasActivity()) {
			ret.addContent(ContentType.ACTIVITY);
			try {
				ActivityRecord[] activities = deviceMaster.getActivities();
				// Start at the extremes so any activity narrows them. With null or no activities,
				// first stays Long.MAX_VALUE and last stays Long.MIN_VALUE.
				long min = Long.MAX_VALUE;
				long max = Long.MIN_VALUE;
				if (activities != null) {
					for (ActivityRecord activity : activities) {
						long l = activity.getTime();
						min = min < l ? min : l;
						max = max > l ? max : l;
					}
				}
				ret.setFirstActivity(min);
				ret.setLastActivity(max);
			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		if (deviceMaster.hasEventsAndFaults()) {
			ret.addContent(ContentType.EVENTS_AND_FAULTS);
		}
		if (deviceMaster.hasDetailedSpeed()) {
			ret.addContent(ContentType.DETAILED_SPEED);
		}
		if (deviceMaster.hasTechnicalData()) {
			ret.addContent(ContentType.TECHNICAL_DATA);
		}
		if (deviceMaster.hasSva()) {
			ret.addContent(ContentType.SVA);
		}
		return ret;
	}

	// ######## File manipulation

	/**
	 * move a file from source to dest In case of success delete the source
	 *
	 * @param source
	 * @param destination
	 * @throws CacheException
	 */
	private static Path moveFile(Path source, Path destination) throws CacheException {
		// ensure absolute paths
		Path ret = source.toAbsolutePath();
		// get working destination
		Path ziel = destination.toAbsolutePath();
		// if destination already exists, find unused destination name
		try {
			if (!Files.exists(ziel)) {
				// destination does not exist
				// move it
				String sourceDrive = source.toAbsolutePath().getRoot().toString();
				String destDrive = destination.toAbsolutePath().getRoot().toString();
				// Roots are compared case-insensitively, so "C:\" and "c:\" count as one drive. On
				// a file system with a single root, every move takes the atomic branch.
				if (sourceDrive.equalsIgnoreCase(destDrive)) {
					// move file on the same drive
					ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
				} else {
					// move file across drives
					ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
					// A move across drives is a copy followed by a delete of the source, so it is
					// not atomic.
					Files.deleteIfExists(source);
				}
			} else if (!Files.isSameFile(source, ziel)) {
				// destination exists but target is not a clone yet
				// find key data
				Path parent = ziel.getParent();
				String fileName = ziel.getFileName().toString();
				int index = fileName.lastIndexOf('.');
				if (index < 0) {
					index = fileName.length();
				}
				String prefix = fileName.substring(0, index);
				String suffix = fileName.substring(index);
				// find new file name
				int i = 1;
				// Appends _1, _2, ... before the extension until the name is free or already
				// points at the source. For example, REPORT.PDF becomes REPORT_1.PDF, then
				// REPORT_2.PDF.
				while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
					ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
					i++;
				}
				// move only if no clone already exists
				if (!Files.exists(ziel)) {
					String sourceDrive = source.toAbsolutePath().getRoot().toString();
					String destDrive = destination.toAbsolutePath().getRoot().toString();
					if (sourceDrive.equalsIgnoreCase(destDrive)) {
						// move file on the same drive
						ret = Files.move(source, ziel, StandardCopyOption.ATOMIC_MOVE);
					} else {
						// move file across drives
						ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
						Files.deleteIfExists(source);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new CacheException("file can't be moved: " + source.toString() + " " + destination.toString(), e);
		}
		return ret;
	}

	/**
	 * Copy a file from source to dest
	 *
	 * @param source
	 * @param destination
	 * @throws CacheException
	 */
	private static Path copyFile(Path source, Path destination) throws CacheException {
		// ensure absolute paths
		Path ret = source.toAbsolutePath();
		// get clones destination
		Path ziel = destination.toAbsolutePath();
		// if destination already exists, find unused destination name
		try {
			if (!Files.exists(ziel)) {
				// destination does not exist
				// copy it
				ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
			} else if (!Files.isSameFile(source, ziel)) {
				// destination exists but target is not a clone yet
				// find key data
				Path parent = ziel.getParent();
				String fileName = ziel.getFileName().toString();
				int index = fileName.lastIndexOf('.');
				String prefix = fileName.substring(0, index);
				String suffix = fileName.substring(index);
				// find new file name
				int i = 1;
				while (Files.exists(ziel) && !Files.isSameFile(source, ziel)) {
					ziel = parent.resolve(prefix + "_" + Integer.toString(i) + suffix);
					i++;
				}
				// copy only if no clone already exists
				if (!Files.exists(ziel)) {
					// Copy keeps the source in place. If a clone is found, the source's absolute
					// path is returned unchanged.
					ret = Files.copy(source, ziel, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		} catch (Exception e) {
			System.out.println(source);
			System.out.println(destination);
			e.printStackTrace();
			throw new CacheException("file can't be copied: " + source.toString() + " " + destination.toString(), e);
		}
		return ret;
	}

	/**
	 * get the target path of a parsed file with a name built from the parsed infos
	 *
	 * @param equipmentInfo
	 * @param errorFile     true to prefix the name with "ERR_"
	 * @return the target path
	 */
	private Path resolveTargetPath(EquipmentInfo equipmentInfo, boolean errorFile) {
		// Quarantine is the fallback. A type not handled by an enabled region's switch is filed
		// there.
		Path path = quarantineDir;
		if (EquipmentManager.isEuSupported()) {
			switch (equipmentInfo.getType()) {
			case MASSMEMORY:
			case SVA_DOWNLOAD:
				path = downloadDir;
				break;
			case QUICKCKECK:
				path = quickCheckDir;
				break;
			case WORKSHOP_CARD:
			case COMPANY_CARD:
			case DRIVER_CARD:
			case CONTROL_CARD:
				path = cardDownloadDir;
				break;
			case REP_PDF:
			case INSP_PDF:
			case DL_NON_CERT_PDF:
			case DL_CERT_PDF:
				path = reportsDir;
				break;
			default:
				break;
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (equipmentInfo.getType()) {
			case MASSMEMORY_RU:
			case SVA_DOWNLOAD_RU:
				path = downloadDir;
				break;
			case QUICKCKECK_RU:
				path = quickCheckDir;
				break;
			case WORKSHOP_CARD_RU:
			case COMPANY_CARD_RU:
			case DRIVER_CARD_RU:
			case CONTROL_CARD_RU:
				path = cardDownloadDir;
				break;
			case REP_PDF_RU:
			case INSP_PDF_RU:
			case DL_NON_CERT_PDF_RU:
			case DL_CERT_PDF_RU:
				path = reportsDir;
				break;
			default:
				break;
			}
		}
		// Only the prefix depends on the source. The rest of the name comes from the parsed info
		// and the configured scheme.
		String fineName = (errorFile?"ERR_":"") + equipmentInfo.getFileName(EquipmentManager.getFilenameScheme());
		return path.resolve(fineName);
	}

	// ######## file parser

	/**
	 * parse a file of the given type
	 *
	 * @param type
	 * @param path
	 * @param timestamp
	 * @return the parsed file info
	 * @throws CacheException
	 */
	public static EquipmentInfo parseFile(EquipmentType type, Path path, long timestamp) throws CacheException {
		// EU types are tried first. A type belonging to a disabled region, or no region at all,
		// ends in "Unknown Type".
		if (EquipmentManager.isEuSupported()) {
			switch (type) {
			case SVA_DOWNLOAD:
			case MASSMEMORY:
			case QUICKCKECK:
				return parseMassMemoryFile(path);
			case REP_PDF:
			case INSP_PDF:
			case DL_NON_CERT_PDF:
			case DL_CERT_PDF:
				return parseReportFile(path);
			case DRIVER_CARD:
			case WORKSHOP_CARD:
			case COMPANY_CARD:
			case CONTROL_CARD:
				return parseCardFile(path, timestamp);
			default:
				break;
			}
		}
		if (EquipmentManager.isRussiaSupported()) {
			switch (type) {
			case SVA_DOWNLOAD_RU:
			case MASSMEMORY_RU:
			case QUICKCKECK_RU:
				return parseMassMemoryFile(path);
			case REP_PDF_RU:
			case INSP_PDF_RU:
			case DL_NON_CERT_PDF_RU:
			case DL_CERT_PDF_RU:
				return parseReportFile(path);
			case DRIVER_CARD_RU:
			case WORKSHOP_CARD_RU:
			case COMPANY_CARD_RU:
			case CONTROL_CARD_RU:
				return parseCardFile(path, timestamp);
			default:
				break;
			}
		}
		throw new CacheException("Unknown Type");
	}

	private static EquipmentInfo parseMassMemoryFile(Path filePath) throws CacheException {
		EquipmentInfo fileInfo = null;
		EquipmentType eType = EquipmentType.UNKNOWN;

		try {
			// parsing the mass memory download
			DeviceMaster deviceMaster = DeviceMasterFactory.create(filePath.toFile().toString());
			deviceMaster.configure();
			// run parser
			deviceMaster.run();
			// check for complete parsing
			if (!deviceMaster.isParsed()) {
				// An incomplete parse rejects the file and keeps the parser's error as the cause.
				throw new CacheException("No DataParsed!", deviceMaster.getError());
			} else {
				if (deviceMaster.isRussian()) {
					if (!EquipmentManager.isRussiaSupported()) {
						throw new CacheException("RUS downloads not supported");
					}
				} else {
					if (!EquipmentManager.isEuSupported()) {
						throw new CacheException("EU downloads not supported");
					}
				}
				// An SVA download takes precedence. Quick check versus full download is only
				// decided when there is no SVA.
				if (deviceMaster.hasSva()) {
					if (deviceMaster.hasOverview()) {
						OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();
						long timestamp = overviewBlock.getTimestamp();
						String vrn = overviewBlock.getVrn();
						String vin = overviewBlock.getVin();
						String registrationNation = AnnexDescriptions.nationCode(overviewBlock.getRegistrationNation());

						// Assemble content info data
						ContentInfo content = buildContentInfo(deviceMaster);

						// Assemble Info Object
						eType = deviceMaster.isRussian() ? EquipmentType.SVA_DOWNLOAD_RU : EquipmentType.SVA_DOWNLOAD;
						fileInfo = new MassMemoryInfo(eType, timestamp, registrationNation, vin, vrn, content);
					} else {
						throw new CacheException("No overview block found!");
					}
				} else {
					if (deviceMaster.hasOverview()) {
						OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();
						long timestamp = overviewBlock.getTimestamp();
						String vrn = overviewBlock.getVrn();
						String vin = overviewBlock.getVin();
						String registrationNation = AnnexDescriptions.nationCode(overviewBlock.getRegistrationNation());

						// Assemble content info data
						ContentInfo content = buildContentInfo(deviceMaster);

						// Assemble Info Object
						if (content.isQuickCheck()) {
							eType = deviceMaster.isRussian() ? EquipmentType.QUICKCKECK_RU : EquipmentType.QUICKCKECK;
							fileInfo = new MassMemoryInfo(eType, timestamp, registrationNation, vin, vrn, content);
						} else {
							eType = deviceMaster.isRussian() ? EquipmentType.MASSMEMORY_RU : EquipmentType.MASSMEMORY;
							fileInfo = new MassMemoryInfo(eType, timestamp, registrationNation, vin, vrn, content);
						}
					} else {
						throw new CacheException("No overview block found!");
					}
				}
			}
		} catch (IOException e) {
			throw new CacheException("Parsing failed!", e);
		}
		return fileInfo;
	}

	/**
	 * @param filePath
	 * @param timestamp download time, 0 to read it from the file
	 * @return the parsed card info
	 * @throws CacheException
	 */
	private static EquipmentInfo parseCardFile(Path filePath, long timestamp) throws CacheException {
		EquipmentInfo fileInfo = null;
		try {
			// 0 is the marker for "read the timestamp from the file". A caller-supplied non-zero
			// value is used as given.
			if (timestamp == 0) {
				timestamp = CardInfo.readTimestamp(filePath);
			}
			CardDataInterface deviceMaster = CardParserFactory.create(filePath.toFile().toString(), timestamp);
			deviceMaster.prepare();

			// card holder data, filled depending on the card type
			String cardHolderID = "";
			String forname = "";
			String surname = "";
			long issue = 0;
			long expiry = 0;
			// 255 until the card provides a nation
			int nationNumeric = 255;
			String registrationNation = AnnexDescriptions.nationCode(nationNumeric);
			EquipmentType eType = EquipmentType.UNKNOWN;
			// The region check runs before the card type is examined, so a card from a disabled
			// region fails even with a valid type.
			if (deviceMaster.isRussian()) {
				if (!EquipmentManager.isRussiaSupported()) {
					throw new CacheException("RUS downloads not supported");
				}
			} else {
				if (!EquipmentManager.isEuSupported()) {
					throw new CacheException("EU downloads not supported");
				}
			}
			switch (deviceMaster.getApplication().getCardType()) {
			case 1:
				// Driver card: contains card holder data
				eType = deviceMaster.isRussian() ? EquipmentType.DRIVER_CARD_RU : EquipmentType.DRIVER_CARD;
				cardHolderID = deviceMaster.getDriverIdentification().getCardNumber();
				forname = deviceMaster.getDriverIdentification().getFirstName();
				surname = deviceMaster.getDriverIdentification().getSurname();
				nationNumeric = deviceMaster.getDriverIdentification().getNation();
				registrationNation = AnnexDescriptions.nationCode(nationNumeric);
				// milliseconds to seconds
				expiry = deviceMaster.getDriverIdentification().getExpiry() / 1000;
				issue = deviceMaster.getDriverIdentification().getIssue() / 1000;
				fileInfo = new CardInfo(eType, timestamp, registrationNation, forname, surname, cardHolderID, expiry,
						issue);
				break;
			case 2:
				// Workshop card: contains card holder and workshop data
				eType = deviceMaster.isRussian() ? EquipmentType.WORKSHOP_CARD_RU : EquipmentType.WORKSHOP_CARD;
				cardHolderID = deviceMaster.getWorkshopIdentification().getCardNumber();
				forname = deviceMaster.getWorkshopIdentification().getFirstName();
				surname = deviceMaster.getWorkshopIdentification().getSurname();
				nationNumeric = deviceMaster.getWorkshopIdentification().getNation();
				registrationNation = AnnexDescriptions.nationCode(nationNumeric);
				// milliseconds to seconds
				expiry = deviceMaster.getWorkshopIdentification().getExpiry() / 1000;
				issue = deviceMaster.getWorkshopIdentification().getIssue() / 1000;
				String companyName = deviceMaster.getWorkshopIdentification().getCompanyName();
				String companyAddress = deviceMaster.getWorkshopIdentification().getCompanyAddress();
				fileInfo = new WorkshopCardInfo(eType,
						timestamp, registrationNation, forname, surname,
						cardHolderID, expiry, issue, companyName, companyAddress);
				break;
			case 3:
				// Control card: contains no card holder data
				eType = deviceMaster.isRussian() ? EquipmentType.CONTROL_CARD_RU : EquipmentType.CONTROL_CARD;
				forname = "";
				surname = "Authority card";
				// The holder ID is the serial in lowercase hex with no padding. For example,
				// serial 255 gives "ff".
				cardHolderID = Long.toHexString(deviceMaster.getIdentification().getSerialNumber());
				fileInfo = new CardInfo(eType, timestamp, registrationNation, forname, surname, cardHolderID, expiry,
						issue);
				break;
			case 4:
				// company card: contains no card holder data
				eType = deviceMaster.isRussian() ? EquipmentType.COMPANY_CARD_RU : EquipmentType.COMPANY_CARD;
				forname = "";
				surname = "Company card";
				cardHolderID = Long.toHexString(deviceMaster.getIdentification().getSerialNumber());
				fileInfo = new CardInfo(eType, timestamp, registrationNation, forname, surname, cardHolderID, expiry,
						issue);
				break;
			// Card types other than 1 to 4 reject the file as a card download.
			default:
				throw new CacheException("Unknown cardType");
			}
		} catch (DecodingException | ReaderException e) {
			throw new CacheException("Parsing error", e);
		}
		return fileInfo;
	}

	/**
	 * @param filePath
	 * @return the parsed report info
	 * @throws CacheException
	 */
	private static EquipmentInfo parseReportFile(Path filePath) throws CacheException {
		// fileName pattern:
		// Prefix vrn_date_time_vin(_owner)(_rus).pdf
		EquipmentInfo fileInfo = null;
		// Russians suffix
		boolean isRussian = false;

		// Patterns
		// Filename prefix
		Pattern pPrefix;
		// Date time info
		Pattern pDateTime;
		// Separator between vin and owner
		Pattern pOwner;
		// Filename part behind the date time info
		String vinOwner;
		// Matchers
		Matcher mPrefix;
		Matcher mDateTime;
		Matcher mOwner;
		// Date time info
		String dateTime;
		// TimeStamp from filenames
		long timestamp;
		String filename = filePath.getFileName().toString().toUpperCase();
		// The name was upper-cased above, so ".pdf", "_rus" and the prefixes match in any case,
		// and the parsed vrn and vin come out upper-case.
		if (filename.endsWith(".PDF")) {
			String str = filename.substring(0, filename.length() - 4);
			// strip the Russian suffix
			if (str.endsWith("_RUS")) {
				isRussian = true;
				str = str.substring(0, str.length() - 4);
			}
			// check for prefix
			pPrefix = Pattern.compile("(RPT_|DL_CERT_|NON_DL_CERT_|INS_)");
			mPrefix = pPrefix.matcher(str);
			if (mPrefix.find()) {
				String prefix = str.substring(mPrefix.start(), mPrefix.end());
				str = str.substring(mPrefix.end());
				// get date time information
				pDateTime = Pattern.compile("_[12][09][0-9][0-9][01][0-9][0-3][0-9]_[0-2][0-9][0-5][0-9]_");
				mDateTime = pDateTime.matcher(str);
				if (mDateTime.find()) {
					// Extract date and time information
					String vrn = str.substring(0, mDateTime.start());
					dateTime = str.substring(mDateTime.start(), mDateTime.end());
					vinOwner = str.substring(mDateTime.end());
					EquipmentType eType = EquipmentType.UNKNOWN;
					if (prefix.startsWith("RPT_")) {
						eType = isRussian ? EquipmentType.REP_PDF_RU : EquipmentType.REP_PDF;
					} else if (prefix.startsWith("DL_CERT_")) {
						eType = isRussian ? EquipmentType.DL_CERT_PDF_RU : EquipmentType.DL_CERT_PDF;
					} else if (prefix.startsWith("NON_DL_CERT_")) {
						eType = isRussian ? EquipmentType.DL_NON_CERT_PDF_RU : EquipmentType.DL_NON_CERT_PDF;
					} else if (prefix.startsWith("INS_")) {
						eType = isRussian ? EquipmentType.INSP_PDF_RU : EquipmentType.INSP_PDF;
					} else {
						throw new CacheException("Unkonw file prefix!");
					}
					// get date and time
					DateFormat df = new SimpleDateFormat("_yyyyMMdd_HHmm_");
					// Set UTC time zone
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
					timestamp = 0;
					try {
						Date dtObject = df.parse(dateTime);
						// get data in milliseconds
						long lTimestamp = dtObject.getTime();
						// timestamps are second values
						timestamp = lTimestamp / 1000;
					} catch (ParseException e1) {
						e1.printStackTrace();
						throw new CacheException("Unknown filename format!");
					}
					// get owner info, only download certificates may carry one
					if ((eType == EquipmentType.DL_CERT_PDF) || (eType == EquipmentType.DL_CERT_PDF_RU)) {
						pOwner = Pattern.compile("_");
						mOwner = pOwner.matcher(vinOwner);
						// Searching from index 1 means an underscore in the first position is
						// never taken as the vin/owner separator.
						if (mOwner.find(1)) {
							// Extract vin and owner
							String vin = vinOwner.substring(0, mOwner.start());
							String owner = vinOwner.substring(mOwner.end());
							// The vin may be at most 17 characters. Longer text rejects the file
							// as a report.
							if (vin.length() <= 17) {
								fileInfo = new ExportRequest(eType, timestamp, vin, vrn, owner);
							} else {
								throw new CacheException("No Vin to long!");
							}
						} else {
							if (vinOwner.length() <= 17) {
								String vin = vinOwner;
								// no owner in the file name
								fileInfo = new ExportRequest(eType, timestamp, vin, vrn);
							} else {
								throw new CacheException("No Vin to long!");
							}
						}
					} else {
						// For reports other than download certificates, any underscore stays part
						// of the vin and counts toward the 17 characters.
						if (vinOwner.length() <= 17) {
							String vin = vinOwner;
							// other reports do not get the owner
							fileInfo = new ExportRequest(eType, timestamp, vin, vrn);
						} else {
							throw new CacheException("No Vin to long!");
						}
					}
				} else {
					throw new CacheException("No DateTime found!");
				}
			} else {
				throw new CacheException("No Prefix found!");
			}
		} else {
			throw new CacheException("Unknown filename format!");
		}
		return fileInfo;
	}

	// ######## interface for inheritance

	/**
	 * process the collected equipments
	 */
	protected void processNewEquipments() {
		Equipment[] equipmentArray = null;
		// A snapshot is taken under the lock and processed outside it, so additions made by the
		// hooks during processing do not disturb the iteration.
		synchronized (equipments) {
			if (!equipments.isEmpty()) {
				equipmentArray = (Equipment[]) equipments.toArray(new Equipment[0]);
			}
		}
		if (equipmentArray != null) {
			for (Equipment equipment : equipmentArray) {
				if (!equipment.isInDb(DbType.DB_TYPE_ARCHIVE)) {
					// Clean equipment not in the archive is moved using its first path. Dirty
					// equipment is only reported, with sync value 4.
					if (!equipment.isDirty()) {
						storage.setStatus(dbTypeId, ConnectionStatus.SCANNING);
						storage.scanFile(equipment.getInfo(), equipment.getPaths()[0]);
						addEquipment(equipment);
					} else {
						addEquipment(equipment, 4);
					}
				} else {
					// equipment in archive DB
					addEquipment(equipment);
				}
			}
		}
	}

	/**
	 * Match processing queue loaded from database and update the sync states.
	 */
	protected void syncDatabase() throws SQLException {
		// As in loadDbEntries, nothing is done when no database is connected.
		if (storage.getDatabase(dbTypeId) == null) {
			return;
		}
		ArrayList dbValues = storage.getDatabase(dbTypeId).loadEquipment(true);
		Iterator it = dbValues.iterator();
		while (it.hasNext()) {
			EquipmentInfo equipmentInfo = (EquipmentInfo) it.next();
			Equipment equipment = storage.getEquipment(equipmentInfo);
			if (equipment != null) {
				// Rows whose equipment is not flagged in this DB get sync state 2. Rows whose id
				// differs from the in-memory entry get state 3.
				if (!equipment.isInDb(dbTypeId)) {
					// set sync state
					storage.getDatabase(dbTypeId).updateSync(equipmentInfo.getId(), 2);
				} else {
					if (equipment.getInfo().getId() != equipmentInfo.getId()) {
						// link file to database entry
						storage.getDatabase(dbTypeId).updateSync(equipmentInfo.getId(), 3);
					}
				}
			}
		}
	}

	/**
	 * Synchronize with the archive before finishing the scan.
	 *
	 * @return true if all went fine
	 */
	protected boolean notifyFinished() {
		syncArchive.awaitLatch();
		return true;
	}

	/**
	 * @return true if the scanner is ready
	 */
	public boolean isScannerReady() {
		return syncScanner.isLatchOpen();
	}

	/**
	 * check whether the scan is to be paused
	 *
	 * @return true if the scan is to be skipped
	 */
	protected boolean isScanPaused() {
		// A true result skips the whole scan.
		return syncScanner.awaitReady();
	}

	// ######## DB synchronization

	/**
	 * stop the scanner: release the scanner sync, mark the equipments in the DB as
	 * synced and save dirty equipments
	 */
	public void shutdown() {
		// The gate is activated before waiting, so a running scan can reach signalDone and
		// awaitDone returns.
		syncScanner.activate();
		syncScanner.awaitDone();
		// Runs only after the scan has finished, so the list is no longer filled by run.
		synchronized (equipments) {
			if (!equipments.isEmpty()) {
				for (Equipment equipment : (ArrayList<Equipment>) equipments) {
					if (equipment.isInDb(dbTypeId)) {
						equipment.markSynced(dbTypeId);
					}
					// Every dirty equipment is saved, whether or not it is in this database.
					if (equipment.isDirty()) {
						storage.saveEquipment(equipment);
					}
				}
			}
		}
		storage.setStatus(dbTypeId, ConnectionStatus.OFFLINE);
		// The gate is reset last, after the status has gone OFFLINE, so a new scan starts from a
		// clean state.
		syncScanner.reset();
	}
}
