/*
 * Keeps an in-memory index of equipment, keyed by the upper-cased EUR-scheme file name, with
 * France and Spain scheme names held as aliases. It also owns one database table wrapper, one
 * scanner thread, one status and one sync flag per DbType. onConfigChanged starts scanner threads
 * for the configured archive, download and SD-card paths, passing this object as their callback.
 * onDatabaseReady creates TBL_EQUIPMENT if it is missing, stores the table wrapper and opens the
 * ProcessGate for that type. Both methods share gates through tableLocks under the scanners
 * monitor, while equipments and aliases are guarded together by the equipments monitor.
 */
package app.equipment;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.archive.StatusListener;
import app.config.AbstractConfig;
import app.config.ConfigEvent;
import app.config.RuntimeConfig;
import app.config.ConfigListener;
import app.config.ConfigType;
import app.container.ContainerInfo;
import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;
import cache.CacheException;
import filter.ComparableFilter;
import filter.Filter;
import filter.SortingFilter;
import equipment.CardInfo;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.Equipment;
import equipment.FilenameScheme;
import equipment.MassMemoryInfo;
import equipment.ExportRequest;
import download.ArchiveThread;
import download.DownloadCallback;
import download.DownloadScanThread;
import download.DownloadThread;
import download.SdCardThread;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class EquipmentRegistry implements ConfigListener,DbModule,DownloadCallback {
	/**
	 * DbType to EquipmentDatabase, filled by onDatabaseReady; an archive entry here is what lets
	 * scanFile forward files.
	 */
	protected TreeMap tablesByType;
	/**
	 * DbType to DownloadThread, with at most one scanner per type; its monitor also guards
	 * tableLocks.
	 */
	protected TreeMap scanners;
	protected TreeMap statuses;
	/**
	 * DbType to Boolean; setSync writes it under this object's monitor, while isSync reads it
	 * without a lock.
	 */
	protected TreeMap syncFlags;
	/**
	 * Upper-cased EUR-scheme file name to DbFileIndex; entries stay even when empty until
	 * unregister removes them.
	 */
	protected TreeMap equipments;
	/**
	 * Upper-cased file name in any of the three schemes to the EUR key of its equipment; the EUR
	 * name maps to itself.
	 */
	protected TreeMap aliases=new TreeMap();
	/**
	 * One ProcessGate per DbType, created by whichever of onDatabaseReady or onConfigChanged runs
	 * first, so database setup and scanners wait on the same gate object.
	 */
	protected TreeMap tableLocks;
	/**
	 * Static, so listeners are shared by every registry instance; it is created lazily in
	 * addListener and may be null until then.
	 */
	private static Vector listeners;
	
	/**
	 * All maps are created before registering as a config listener, so a config callback finds
	 * them initialised.
	 */
	public EquipmentRegistry(){
		this.equipments=new TreeMap();
		this.tablesByType=new TreeMap();
		this.scanners=new TreeMap();
		this.tableLocks=new TreeMap();
		this.statuses=new TreeMap();
		this.syncFlags=new TreeMap();
		DriveManager.getInstance().getConfig(app.config.ConfigType.RUNTIME).addListener(this);
	}
	
	@Override
	public String getName() {return "TBL_EQUIPMENT";}
	@Override
	public long getVersion() {return 1;}
	
	
	@Override
	public void onDatabaseReady(Connection dbConnection,long version,DbType dbTypeId)throws SQLException{
		ProcessGate gate;
		synchronized (this.scanners) {
			if(!this.tableLocks.containsKey(dbTypeId)) this.tableLocks.put(dbTypeId, new ProcessGate());
			gate=(ProcessGate)this.tableLocks.get(dbTypeId);
		}
		synchronized (this) {
			// Each database type gets its own wrapper with a single-permit semaphore.
			EquipmentDatabase equipmentTBL=new EquipmentDatabase(dbConnection,new Semaphore(1));
			try (Statement stmSelect=dbConnection.createStatement();
			ResultSet resultSet=stmSelect.executeQuery("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = 'TBL_EQUIPMENT'")) {
			// No row in the system table catalog means the table does not exist yet, so it is
			// created with an identity ID column.
			if(!resultSet.next()){
				stmSelect.execute("CREATE table TBL_EQUIPMENT ("+					
						"ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), "+
						" SYNC INTEGER " +
						" NOT NULL, "+
						" TYPE INTEGER " +
						" NOT NULL, "+
						"TIMESTAMP BIGINT NOT NULL, "+
						"VIN VARCHAR(17), "+
						"VRN VARCHAR(14), "+
						"CONTENT BIGINT, "+
						"REGISTRATINNATION VARCHAR(3), "+
						" CARDNO VARCHAR(16), "+
						"FIRSTNAME VARCHAR(36), "+
						"SURENAME VARCHAR(36), "+
						"COMPANYNAME VARCHAR(36), "+
						"EXPIRY BIGINT, "+
						"ISSUE BIGINT)");
			}			
			}
			synchronized (this.tablesByType) {
				this.tablesByType.put(dbTypeId,equipmentTBL);
			}
			// The gate opens only after the wrapper is in tablesByType, so anything released by
			// the gate already finds it through getDatabase.
			gate.notifyReady();
		}		
	}	
	
	@Override
	public Equipment findByFile(DbType dbTypeId,Path file) {
		app.equipment.DbFileIndex equipment=null;
		synchronized (this.equipments) {
			String fileName=file.getFileName().toString();
			
			String addon="";
			
			// A leading "ERR_" is ignored in any case, so error copies attach to the same
			// equipment.
			if(fileName.toUpperCase().startsWith("ERR_")){
				fileName=fileName.substring(4);
			}
			
			String key1=fileName.toUpperCase();
			String key2=(String) aliases.get(key1);
			if(key2!=null) equipment=(app.equipment.DbFileIndex) this.equipments.get(key2);
			if(equipment!=null){
				equipment.addFile(dbTypeId,file);
			}else{
				// retry without the trailing "_XXX" part of the name, unless it is "_RUS"
				int index=fileName.lastIndexOf('.');
				// Names without a dot, or with a dot only at the start, get no second attempt.
				if(index>0){
					String prefix1=fileName.substring(0, index);
					String suffix=fileName.substring(index);
					index=prefix1.lastIndexOf('_');
					// With no underscore the addon stays empty and the same name is looked up
					// again.
					if(index!=-1) {
						addon=prefix1.substring(index);
						prefix1=prefix1.substring(0, index);
					}
															
					// Files whose trailing part is exactly "_RUS" are never matched by the
					// shortened name.
					if(addon.equals("_RUS")){
						return null;
					}
					
					fileName=prefix1+suffix;
					key1=fileName.toUpperCase();
					key2=(String) aliases.get(key1);
					if(key2!=null) equipment=(app.equipment.DbFileIndex) this.equipments.get(key2);				
					if(equipment!=null){
						equipment.addFile(dbTypeId,file);
					}				
				}
			}
		}
		return equipment;
	}
	
	@Override
	public Equipment register(EquipmentInfo equipmentInfo) {
		app.equipment.DbFileIndex equipment=new app.equipment.DbFileIndex(equipmentInfo);
		String key1=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_EUR);
		String key2=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_FRANCE);
		String key3=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_SPAIN);
		synchronized (this.equipments) {			
			if(!this.equipments.containsKey(key1.toUpperCase())){
				// Existing aliases are never overwritten, so a France or Spain name keeps pointing
				// at the first equipment that claimed it.
				if(!this.aliases.containsKey(key1.toUpperCase())) this.aliases.put(key1.toUpperCase(), key1.toUpperCase());
				if(!this.aliases.containsKey(key2.toUpperCase())) this.aliases.put(key2.toUpperCase(), key1.toUpperCase());
				if(!this.aliases.containsKey(key3.toUpperCase())) this.aliases.put(key3.toUpperCase(), key1.toUpperCase());
				this.equipments.put(key1.toUpperCase(), equipment);
			}else{
				equipment=(app.equipment.DbFileIndex) this.equipments.get(key1.toUpperCase());
				// Only an unset id (-1) is filled in from the new info; a known id is never
				// replaced.
				if(equipment.getInfo().getId()==-1 && equipmentInfo.getId()!=-1){
					equipment.getInfo().setId(equipmentInfo.getId());
				}
			}
		}
		return equipment;
	}
	
	@Override
	public void unregister(Equipment equipment) {
		// Equipment that still has files stays indexed.
		if(!equipment.isEmpty()) return;
		String key1=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_EUR);
		String key2=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_FRANCE);
		String key3=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_SPAIN);
		
		synchronized (this.equipments) {			
			// Each alias is removed only if it points at this equipment, so names claimed by
			// another equipment survive.
			if(key1.toUpperCase().equals(this.aliases.get(key1.toUpperCase()))) this.aliases.remove(key1.toUpperCase());
			if(key1.toUpperCase().equals(this.aliases.get(key2.toUpperCase()))) this.aliases.remove(key2.toUpperCase());
			if(key1.toUpperCase().equals(this.aliases.get(key3.toUpperCase()))) this.aliases.remove(key3.toUpperCase());
			this.equipments.remove(key1.toUpperCase());
		}	
	}
	
	@Override
	public void saveEquipment(Equipment equipment) {
		// A dirty equipment has lost files; once it has none left it leaves the index.
		unregister(equipment);
	}
	
	@Override
	public Equipment getEquipment(EquipmentInfo equipmentInfo) {
		app.equipment.DbFileIndex equipment=new app.equipment.DbFileIndex(equipmentInfo);
		String key=equipment.getInfo().getFileName(FilenameScheme.FILENAME_SCHEME_EUR);
		synchronized (this.equipments) {
			if(this.equipments.containsKey(key.toUpperCase())){
				equipment=(app.equipment.DbFileIndex) this.equipments.get(key.toUpperCase());
			}else{
				equipment=null;
			}
		}
		return equipment;
	}
	
	
	
	
	@Override
	public void scanFile(EquipmentInfo equipmentInfo,Path file) {
		boolean addFiletoArchive=false;
		synchronized (this.tablesByType) {
			addFiletoArchive=this.tablesByType.containsKey(DbType.DB_TYPE_ARCHIVE);
		}
		if(addFiletoArchive){
			DownloadThread scaner=null;
			synchronized (this.scanners) {
				scaner=(DownloadThread) this.scanners.get(DbType.DB_TYPE_ARCHIVE);
			}
			if(scaner!=null && scaner.isScannerReady()){
				scaner.addFile(equipmentInfo,file,true);
			}
		}
	}
	
	
	
	@Override
	public app.equipment.EquipmentDatabase getDatabase(DbType dbTypeId) {
		app.equipment.EquipmentDatabase ret=null;
		synchronized (this.tablesByType) {
			ret=(app.equipment.EquipmentDatabase) this.tablesByType.get(dbTypeId);
		}
		return ret;
	}
	
	
	public Collection listInfos(ComparableFilter filter) {
		// Summaries that the filter comparator treats as equal collapse into one entry of the set.
		TreeSet ret=new TreeSet(filter.getComparator());
		synchronized (this.equipments) {
			for (Equipment equipment:(Collection<Equipment>)this.equipments.values()) {
				// Equipment whose files are all gone is left out of the listing.
				if(equipment.isEmpty()) continue;
				EquipmentInfo eInfo=equipment.getInfo();
				if(filter.matches(eInfo)){
					ret.add(eInfo.getSummary());
				}
			}
		}
		return ret;		
	}
	
	public Collection groupEquipment(SortingFilter filter) {
		// Containers are keyed by ContainerInfo, per day when the filter combines per day, and
		// come back in the comparator order of those keys.
		TreeMap ret=new TreeMap(filter.getComparator());
		ArrayList ret2=new ArrayList();
		synchronized (this.equipments) {
			for (Equipment equipment:(Collection<Equipment>)this.equipments.values()) {
				// Empty equipment takes part only when the filter asks for the newest entries.
				if(equipment.isEmpty() && !filter.isNewestOnly()) continue;
				EquipmentInfo eInfo=equipment.getInfo();

				if(filter.matches(eInfo)){
					ContainerInfo cInfo=eInfo.getContainerInfo(filter.isCombinePerDay());
					if(!ret.containsKey(cInfo)){
						ret.put(cInfo, new EquipmentContainer(cInfo));
					}
					EquipmentContainer container=(EquipmentContainer) ret.get(cInfo);
					filter.addEquipment(container, equipment);
				}				
			}
		}		
		ret2.addAll(ret.values());
		return ret2;
	}
	
	
	public boolean hasEquipment(EquipmentInfo equipmentInfo) {
		// True only when the equipment is indexed and still has files.
		boolean ret=false;
		String key=equipmentInfo.getFileName(FilenameScheme.FILENAME_SCHEME_EUR).toUpperCase();
		synchronized (this.equipments) {
			ret=this.equipments.containsKey(key);
			if(ret){
				ret=!((DbFileIndex)this.equipments.get(key)).isEmpty();
			}
		}		
		return ret;
	}
	
	
	/**
	 * Adds the VIN and VRN of matching equipment to the given sets, depending on type and the
	 * regions enabled; card and other types add nothing.
	 */
	public void collectVinVrn(Filter filter,TreeSet vinList,TreeSet vrnList) {
		synchronized (this.equipments) {
			for (Equipment equipment:(Collection<Equipment>)this.equipments.values()) {
				if(filter.matches(equipment.getInfo())){
					if(EquipmentManager.isEuSupported()){
						switch (equipment.getInfo().getType()) {
							case DL_CERT_PDF:
							case REP_PDF:
							case INSP_PDF:
							case DL_NON_CERT_PDF: {
								// The cast follows the type: PDF exports are read as
								// ExportRequest, while downloads and quick checks are read as
								// MassMemoryInfo.
								vinList.add((((ExportRequest)equipment.getInfo()).getVin()));
								vrnList.add((((ExportRequest)equipment.getInfo()).getVrn()));
								break;
							}
							case SVA_DOWNLOAD:						
							case MASSMEMORY: 
							case QUICKCKECK:{
								vinList.add((((MassMemoryInfo)equipment.getInfo()).getVin()));
								vrnList.add((((MassMemoryInfo)equipment.getInfo()).getVrn()));
								break;
							}
						}
					}	
					if(EquipmentManager.isRussiaSupported()){
						switch (equipment.getInfo().getType()) {
							case SVA_DOWNLOAD_RU: 
							case MASSMEMORY_RU: 
							case QUICKCKECK_RU: {
								vinList.add((((MassMemoryInfo)equipment.getInfo()).getVin()));
								vrnList.add((((MassMemoryInfo)equipment.getInfo()).getVrn()));		
								break;
							}
							case INSP_PDF_RU: 
							case DL_NON_CERT_PDF_RU: 
							case REP_PDF_RU: 
							case DL_CERT_PDF_RU: {
								vinList.add((((ExportRequest)equipment.getInfo()).getVin()));
								vrnList.add((((ExportRequest)equipment.getInfo()).getVrn()));
								break;
							}
						}
					}	
					
				}
			}
		}
	}
	
	/**
	 * Adds the card number and a "surname, first name" owner string for each matching card of an
	 * enabled region; other types add nothing.
	 */
	public void collectCardNumbers(Filter filter,TreeSet cardNumberList,TreeSet cardOwnerList) {
		synchronized (this.equipments) {
			for (Equipment equipment:(Collection<Equipment>)this.equipments.values()) {
				if(filter.matches(equipment.getInfo())){
					if(EquipmentManager.isEuSupported()){
						switch (equipment.getInfo().getType()) {
							case COMPANY_CARD:
							case WORKSHOP_CARD:
							case CONTROL_CARD:
							case DRIVER_CARD: {
								cardNumberList.add((((CardInfo)equipment.getInfo()).getCardNumber()));
								cardOwnerList.add((((CardInfo)equipment.getInfo()).getSurname()+", "+
										((CardInfo)equipment.getInfo()).getFirstName()));
								break;
							}
						}
					}
					if(EquipmentManager.isRussiaSupported()){
						switch (equipment.getInfo().getType()) {
							case DRIVER_CARD_RU:
							case WORKSHOP_CARD_RU:
							case CONTROL_CARD_RU:
							case COMPANY_CARD_RU: {
								cardNumberList.add((((CardInfo)equipment.getInfo()).getCardNumber()));
								cardOwnerList.add((((CardInfo)equipment.getInfo()).getSurname()+", "+
										((CardInfo)equipment.getInfo()).getFirstName()));	
								break;
							}
						}
					}
				}
			}
		}
	}
	
	public EquipmentInfo parseInfo(EquipmentType type, java.nio.file.Path path, long timestamp) throws CacheException {
		return DownloadThread.parseFile(type,path,timestamp);
	}
	
	
	/**
	 * Copies the scanners under the lock and calls them outside it, so slow scanners do not block
	 * config changes. An SQLException from one scanner stops the remaining calls.
	 */
	public void notifyScanners(EquipmentInfo equipmentInfo,Path file) throws SQLException {
		DownloadThread[] list=null;
		synchronized (this.scanners) {
			list=(DownloadThread[]) this.scanners.values().toArray(new DownloadThread[0]);
		}
		// The first pass hands the file only to ready scanners.
		for (DownloadThread scanner :list) {
			if(scanner.isScannerReady()){
				scanner.addFile(equipmentInfo,file,true);
			}
		}
		// The second pass gives the info to every scanner, ready or not.
		for (DownloadThread scanner :list) {
			scanner.addFileInfo(equipmentInfo);
		}
	}
	

	@Override
	public void onConfigChanged(ConfigEvent event) {
		synchronized (this.scanners) {
			// Only runtime config events are handled; events of other types change nothing.
			if(event.getType()==ConfigType.RUNTIME) {
				Path path=((AbstractConfig)event.getSource()).getPath(RuntimeConfig.ARCHIVE_STORAGE_PATH_KEY);
				if(path!=null){
					// An existing archive scanner is kept as is; the archive scanner is shut down
					// and removed only when its path is cleared.
					if(!this.scanners.containsKey(DbType.DB_TYPE_ARCHIVE)) try{
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_ARCHIVE)) this.tableLocks.put(DbType.DB_TYPE_ARCHIVE, new ProcessGate());
						DownloadThread scanner=new ArchiveThread(path, this, DbType.DB_TYPE_ARCHIVE,(ProcessGate)this.tableLocks.get(DbType.DB_TYPE_ARCHIVE));
						scanner.start();
						// The scanner is recorded only after it started, so after an SQLException
						// nothing is stored and a later event tries again.
						this.scanners.put(DbType.DB_TYPE_ARCHIVE, scanner);
					}catch(SQLException e1){
						e1.printStackTrace();
					}
				}else{
					DownloadThread oldScanner=(DownloadThread) this.scanners.remove(DbType.DB_TYPE_ARCHIVE);
					if(oldScanner!=null) oldScanner.shutdown();
				}
				path=((AbstractConfig)event.getSource()).getPath(RuntimeConfig.DOWNLOAD_PATH_KEY);
				if(path!=null){
					// Download and SD-card scanners are started here but never stopped when their
					// path is cleared.
					if(!this.scanners.containsKey(DbType.DB_TYPE_DOWNLOAD)) try{
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_ARCHIVE)) this.tableLocks.put(DbType.DB_TYPE_ARCHIVE, new ProcessGate());
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_DOWNLOAD)) this.tableLocks.put(DbType.DB_TYPE_DOWNLOAD, new ProcessGate());
						// The download scanner gets both the archive gate and its own gate.
						DownloadThread scanner=new DownloadScanThread(path,this, DbType.DB_TYPE_DOWNLOAD,(ProcessGate)this.tableLocks.get(DbType.DB_TYPE_ARCHIVE), (ProcessGate)this.tableLocks.get(DbType.DB_TYPE_DOWNLOAD));
						scanner.start();
						this.scanners.put(DbType.DB_TYPE_DOWNLOAD, scanner);
					}catch(SQLException e1){
						e1.printStackTrace();
					}
				}
				
				path=((AbstractConfig)event.getSource()).getPath(RuntimeConfig.SDCARD_PATH_KEY);
				if(path!=null){
					if(!this.scanners.containsKey(DbType.DB_TYPE_SDCARD)) try{
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_ARCHIVE)) this.tableLocks.put(DbType.DB_TYPE_ARCHIVE, new ProcessGate());
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_DOWNLOAD)) this.tableLocks.put(DbType.DB_TYPE_DOWNLOAD, new ProcessGate());
						if(!this.tableLocks.containsKey(DbType.DB_TYPE_SDCARD)) this.tableLocks.put(DbType.DB_TYPE_SDCARD, new ProcessGate());
						// The SD-card scanner gets all three gates: archive, download and its own.
						DownloadThread scanner=new SdCardThread(path,this,DbType.DB_TYPE_SDCARD,(ProcessGate)this.tableLocks.get(DbType.DB_TYPE_ARCHIVE),(ProcessGate)this.tableLocks.get(DbType.DB_TYPE_DOWNLOAD), (ProcessGate)this.tableLocks.get(DbType.DB_TYPE_SDCARD));
						scanner.start();
						this.scanners.put(DbType.DB_TYPE_SDCARD, scanner);
					}catch(SQLException e1){
						e1.printStackTrace();
					}
				}				
			}
		}
	}


	@Override
	public void setStatus(DbType dbType,ConnectionStatus status) {
		synchronized (this.statuses) {
			this.statuses.put(dbType, status);
		}
		this.notifyStatus(dbType, status);
	}
	
	
	public ConnectionStatus getStatus(DbType id) {
		synchronized (this.statuses) {
			if(this.statuses.containsKey(id)) return (ConnectionStatus) this.statuses.get(id);
		}
		// Types that have never reported a status count as offline.
		return app.archive.ConnectionStatus.OFFLINE;
	}
	
	

	/**
	 * Listeners are copied under the lock and called outside it, so a listener can register others
	 * during the callback.
	 */
	public void notifyError(EquipmentInfo equipmentInfo,Throwable e) {
		if(listeners!=null && !listeners.isEmpty()){
			StatusListener[] list=null;
			synchronized (listeners) {
				list=(StatusListener[]) listeners.toArray(new StatusListener[0]);
			}
			for (StatusListener listener :list) {
				listener.onError(equipmentInfo, e);		
			}
		}
	}	
	
	
	
	protected void notifyStatus(DbType dbTypeId,ConnectionStatus status) {
		if(listeners!=null && !listeners.isEmpty()){
			StatusListener[] list=null;
			synchronized (listeners) {
				list=(StatusListener[]) listeners.toArray(new StatusListener[0]);
			}
			for (StatusListener listener :list) {
				listener.onStatusChanged(dbTypeId, status);		
			}
		}
	}

	public static void addListener(StatusListener l){
		// The null check runs outside any lock.
		if(listeners==null) listeners=new Vector();
		synchronized (listeners) {
			listeners.addElement(l);
		}
	}
	
	
	
	
	
	@Override
	public synchronized void setSync(DbType dbType, boolean sync) {
		this.syncFlags.put(dbType, sync);
	}
	
	@Override
	public boolean isSync(DbType dbType) {
		// A type with no flag set counts as not syncing.
		Boolean sync=(Boolean) this.syncFlags.get(dbType);
		if(sync==null) sync=false;
		return sync;
	}
	
	
	/**
	 * Returns true if any type is syncing, and false when no flags exist.
	 */
	public synchronized boolean anySync(){
		boolean ret=false;
		for (Boolean sync:(Collection<Boolean>)this.syncFlags.values()) {
			ret=ret || sync;
		}
		return ret;
	}
	
	
}
