/*
 * Tracks a workshop card while Annex1bTask reads it, and keeps a database table of user names.
 * Card callbacks update shared static state and a status bar item, then pass each event on to the
 * registered CardDownloadListener objects. Other code reads that state through static getters on
 * the single instance that getInstance creates. User names are cached in a list and mirrored in a
 * table. The load, insert and delete helpers wait on a semaphore that opens only once
 * onDatabaseReady has run for the download database.
 */
package card.workshop;

import app.i18n.Translation;
import app.i18n.Translations;

import app.core.DbModule;
import app.core.DriveManager;
import app.db3.DbType;
import app.archive.EquipmentManager;
import app.dialog.OptionDialogs;
import equipment.CardInfo;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import identification.Identification;
import calibration.CalibrationRecord;
import parse.ParseException;
import cache.CacheException;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.status.ProgressStatusBarItem;

import de.vdo.dordalia.DordaLia;

import tacho.app.CardCallback;
import tacho.CardListener;
import tacho.app.Annex1bTask;
import tacho.app.TaskState;
import tacho.app.CardType;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class WorkshopCardManager implements CardListener, CardCallback, DbModule {
	/**
	 * Table that holds user names; getName also returns it as this module's name.
	 */
	public static final String USER_CARD_TABLE = "TBL_USER_CARD_DATA_AUTOC";
	
	/**
	 * Schema version reported through getVersion.
	 */
	private static final long version = 0;
	
	/**
	 * Connection to the download database, set by onDatabaseReady and used by all the SQL helpers.
	 */
	private static Connection dbConnection = null;
	/**
	 * Created with zero permits, so the SQL helpers block until onDatabaseReady releases the first
	 * permit.
	 */
	private static Semaphore dbLock = null;
	
	/**
	 * Raw list of CardDownloadListener objects; every access locks on the list itself.
	 */
	static LinkedList listeners = new LinkedList();
	
	static WorkshopCardManager instance;
	/**
	 * Cache of user names. It is null until first use and is reset to null when the database
	 * changes, so the next access reloads it from the table.
	 */
	static ArrayList userNames = null;
	
	private ProgressStatusBarItem progressItem;
	
	
	private static Translation translator = Translations.getTranslation();
	/**
	 * Card state read through the static getters: readStarted sets downloading, cardRead clears it
	 * and sets cardReady and workshopCard, and cardError, onReset and cardRemoved clear the card.
	 */
	static boolean downloading = false;
	static boolean cardReady = false;
	static CardInfo workshopCard = null;
	static Identification identification = null;

	private WorkshopCardManager() {
		dbLock = new Semaphore(0);
		// Registers as a DbModule so that onDatabaseReady is called for each database.
		DriveManager.getInstance().registerModule(this);

		// Setup progress status bar item
		progressItem = new ProgressStatusBarItem();
		progressItem.setProgress(0);
		progressItem.setIndeterminate(false);
		progressItem.setMinimumSize(new Dimension(350, 10));
		IconProvider iconHandling = IconProvider.getInstance();
		ImageIcon user = iconHandling.getIcon(IconKey.WORKSHOPCARD, IconSize.ID_ICON_SIZE_S);
		progressItem.setStatusIcon(user);
		progressItem.setProgressIcon(user);
		progressItem.setToolTipText("Insert Workshop Card");

		// Registers for the card callbacks (readStarted, cardRead and the others below).
		Annex1bTask.addCardListener((CardListener) this);
	}
	
	/**
	 * Creates the single instance lazily on the first call; building it also performs both
	 * registrations in the constructor.
	 */
	public static WorkshopCardManager getInstance() {
		if (instance == null) {
			instance = new WorkshopCardManager();
		}
		return instance;
	}
	
	public static boolean isDownloading() {
		return downloading;
	}
	
	public static boolean hasIdentification() {
		return identification != null;
	}
	
	public static boolean isCardReady() {
		return cardReady;
	}
	
	public static CardInfo getWorkshopCard() {
		return workshopCard;
	}
	
	public static Identification getIdentification() {
		return identification;
	}
	
	public ProgressStatusBarItem getProgressItem() {
		return progressItem;
	}

	/**
	 * Adds a trimmed name unless it is empty or already present, ignoring case. For example, with
	 * "Bob" stored, "  BOB " trims to "BOB", matches, and nothing is added. A new name goes into
	 * the cached list first and then into the table.
	 */
	public static void addUserName(String name) {
		if (userNames == null) {
			userNames = loadUserNames();
		}
		
		String text = name.trim();
		
		// Check if the username can already be found
		boolean contains = false;
		for (int i = 0; i < userNames.size(); i++) {
			if (((String) userNames.get(i)).toLowerCase().equals(
					text.toLowerCase() )) {
				contains = true;
				break;
			}
		}
		
		// Add the new user to the list.
		if (!contains && !text.isEmpty()) {
			userNames.add(text);
			insertUserName(text);
		}
	}
	
	/**
	 * Finds the name ignoring case and removes it from both list and table after the user
	 * confirms; returns true only when it was removed.
	 */
	public static boolean removeUserName(String name) {
		boolean result = false;
		
		if (userNames == null) {
			userNames = loadUserNames();
		}
	
		String text = name.trim();
		
		// Check if the username can already be found
		boolean contains = false;
		for (int i = 0; i < userNames.size(); i++) {
			if (((String) userNames.get(i)).toLowerCase().equals(
					text.toLowerCase() )) {
				contains = true;
				// Takes the stored spelling so that the exact-match list removal and SQL delete
				// both find the entry; for example, "bob" entered removes the stored "Bob".
				text = (String) userNames.get(i);
				break;
			}
		}
		
		if (contains && !text.isEmpty()) {
			int retVal = OptionDialogs.showConfirmDialog(DordaLia.getMainFrame(),
					translator.translate("EQUIPMENT.USER.REMOVE_USER_MSG"),
					translator.translate("EQUIPMENT.USER.REMOVE_USER_TITLE"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			// Remove the user from the list and the database
			if (retVal == 0) {
				userNames.remove(text);
				deleteUserName(text);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns the cached list itself, loading it on first use, so callers see later additions and
	 * removals.
	 */
	public static ArrayList getUserNames() {
		if (userNames == null) {
			userNames = loadUserNames();
		}
		return userNames;
	}
	
	public static void addListener(CardDownloadListener downloadInformer) {
		synchronized (listeners){
			listeners.add(downloadInformer);
		}
	}

	public static void removeListener(CardDownloadListener downloadInformer) {
		synchronized(listeners){
			listeners.remove(downloadInformer);
		}
	}
	
	/**
	 * Each notify method calls its listeners in order while holding the list lock; an exception
	 * from one listener is printed and the remaining listeners are still called.
	 */
	private void notifyCardRemoved(){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onCardRemoved();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyReadStarted(){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onReadStarted();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyCardRead(CardInfo cardInfo){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onCardRead(cardInfo);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyIdentificationRead(Identification identification){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onIdentificationRead(identification);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyCalibrationRecord(CalibrationRecord calibrationRecord, int pos){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onCalibrationRecord(calibrationRecord, pos);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyError(String message, short errorcode){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onError(message);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	private void notifyReset(){
		synchronized (listeners){
			for (int i = 0; i < listeners.size(); i++ ){
				try {
					((CardDownloadListener)listeners.get(i)).onReset();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void cardRemoved() {
		// The removed card's data no longer counts, so callers see no card, as after onReset.
		identification = null;
		cardReady = false;
		workshopCard = null;
		notifyCardRemoved();
	}

	/**
	 * Drops the identification of any earlier card and shows an indeterminate progress bar with a
	 * do-not-unplug tooltip until cardRead, cardError or onReset stops it.
	 */
	@Override
	public void readStarted() {
		identification = null;
		downloading = true;
		cardReady = false;
		
		progressItem.setToolTipText(translator.translate("INFO_TEXT_DO_NOT_UNPLUG"));
		progressItem.setIndeterminate(true);
		
		notifyReadStarted();
	}
	
	/**
	 * Returns to the same idle state and progress display as onReset, but tells listeners through
	 * onError instead of onReset.
	 */
	@Override
	public void cardError(String errorMessage, short errorcode) {
		identification = null;
		downloading = false;
		cardReady = false;
		workshopCard = null;
		
		progressItem.setProgress(0);
		progressItem.setIndeterminate(false);
		progressItem.setToolTipText(translator.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
		
		notifyError(errorMessage, errorcode);
	}

	@Override
	public void onReset() {
		identification = null;
		downloading = false;
		cardReady = false;
		workshopCard = null;
		
		progressItem.setProgress(0);
		progressItem.setIndeterminate(false);
		progressItem.setToolTipText(translator.translate("INFO_TEXT_CHOOSE_ANALOG_USER"));
		
		notifyReset();
	}

	/**
	 * Saves the downloaded bytes to a temporary file, imports that file through EquipmentManager
	 * and stores the result as the workshop card. An IO, cache or SQL failure is turned into
	 * cardError, so listeners get onError and the state is cleared.
	 */
	@Override
	public void cardRead(int equipmentType, byte[] data, String filename) {
		Path filePath = null;
		try {
			// filename serves as the prefix; a null suffix gives the default ".tmp" ending.
			filePath = Files.createTempFile(filename, null);
			Files.write(filePath, data);
			
			int cardType = equipmentType;
			EquipmentType type = EquipmentType.fromCode(cardType);
			EquipmentInfo cardInfo = 
					EquipmentManager.importEquipment(type , filePath, System.currentTimeMillis() / 1000, true);
			downloading = false;
			cardReady = true;
			workshopCard = (CardInfo) cardInfo;
			
			progressItem.setIndeterminate(false);
			progressItem.setStatus(workshopCard.getName() + ", " + workshopCard.getCardNumber());
			progressItem.showStatus();
			
			notifyCardRead(workshopCard);
		} catch (IOException | CacheException | SQLException e) {
			e.printStackTrace();
			cardError(e.toString(), (short) 0);
		}
		
		// Runs after both success and failure so that the temporary file is removed; filePath
		// stays null only if creating the file failed.
		try {
			if (filePath != null) {
				Files.deleteIfExists(filePath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void cardState(String text, TaskState state) {
		// Only logs the state; nothing else changes.
		System.out.println("CardState= " + state.name() + " \"" + text + "\"");
	}

	/**
	 * Parses the whole buffer from offset 0 and stores the result before notifying, so listeners
	 * that call hasIdentification or getIdentification already see the new value.
	 */
	@Override
	public void identificationRead(int equipmentType, byte[] data) {
		Identification ef = new Identification();
		ef.parse(data, 0);
		identification = ef;
		System.out.println("download EFIdentificationCompleate compleate " + ef.getCardNumber() + " " + ef.getHolderName());
		notifyIdentificationRead(identification);
	}

	@Override
	public void calibrationRecordRead(int equipmentType, byte[] data, int pos) {
		System.out.println("download EFCalibrationRecord complete " + pos);
		CalibrationRecord calibrationRecord = new CalibrationRecord();
		try {
			// Parses 105 bytes from offset 0. On a ParseException the error is printed and no
			// listener hears of this record.
			calibrationRecord.parse(data, 0, 105);
			notifyCalibrationRecord(calibrationRecord, pos);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return USER_CARD_TABLE;
	}

	@Override
	public long getVersion() {
		return version;
	}

	/**
	 * Reacts only to the download database. On the first call, acquired is set without taking a
	 * permit, so the release in finally raises the semaphore from 0 to 1 and unblocks the SQL
	 * helpers. On later calls a permit is taken first, so no helper uses the connection while it
	 * is swapped, and the name cache is dropped for reload.
	 */
	@Override
	public void onDatabaseReady(Connection dbConnection, long version, DbType dbTypeId) throws SQLException {
		if (dbTypeId != DbType.DB_TYPE_DOWNLOAD) {
			return;
		}

		synchronized(this){
			boolean acquired = false;
			try{
				if (WorkshopCardManager.dbConnection != null){
					// Database is changed
					dbLock.acquire();
					WorkshopCardManager.dbConnection = null;
					userNames = null;
				}
				acquired = true;

				WorkshopCardManager.dbConnection = dbConnection;
				// Check if table exists
				String sql = "SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = '" + USER_CARD_TABLE + "'";
				Statement statement = WorkshopCardManager.dbConnection.createStatement();
				ResultSet resultSet = statement.executeQuery( sql );

				if (!resultSet.next()) {
					createUserTable();
				}
				
				statement.close();
				resultSet.close();

			} catch(InterruptedException e){
				e.printStackTrace();
			} finally {
				if (acquired) {
					dbLock.release();
				}
			}
		}
	}

	/**
	 * Creates the one-column table with USER_NAME as primary key, so the database rejects exact
	 * duplicates. It is called only from onDatabaseReady. The return value is JDBC's execute
	 * result, which is false for a statement that gives no result set.
	 */
	private boolean createUserTable() throws SQLException {
	
		String sql = "CREATE TABLE " + USER_CARD_TABLE + 
				"(USER_NAME VARCHAR(72) NOT NULL, " +
				"PRIMARY KEY (USER_NAME))";
		Statement statement;

		//Create data table
		statement = dbConnection.createStatement();
		boolean result = statement.execute(sql );
		statement.close();
		return result;
	}
	
	/**
	 * Reads every USER_NAME row into a new list. Any failure is printed, and the list holds
	 * whatever was read before it, possibly nothing.
	 */
	private static ArrayList loadUserNames() {
		ArrayList userNames = new ArrayList();
		boolean acquired = false;
		try {
			dbLock.acquire();
			acquired = true;

			String sql = "SELECT * FROM " + USER_CARD_TABLE;
			Statement statement = dbConnection.createStatement();
			ResultSet resultSet = statement.executeQuery( sql );
			while(resultSet.next()){
				userNames.add(resultSet.getString("USER_NAME"));
			}
			statement.close();
			resultSet.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				dbLock.release();
			}
		}
		return userNames;
	}
	
	/**
	 * If the insert fails for any reason, the name is taken back out of the cached list so that
	 * the list and the table stay in step.
	 */
	private static void insertUserName(String name) {
		boolean acquired = false;
		try {
			dbLock.acquire();
			acquired = true;
	
			String sql2 = "INSERT INTO " + USER_CARD_TABLE + 
					" (USER_NAME)  VALUES ( ? )";
			PreparedStatement pstmt = null;
			pstmt = dbConnection.prepareStatement(sql2);
			pstmt.setString(1, name);
			pstmt.execute();
			pstmt.close();
		} catch(Exception e) {
			e.printStackTrace();
			if (userNames != null) {
				userNames.remove(name);
			}
		} finally {
			if (acquired) {
				dbLock.release();
			}
		}
	}
	
	/**
	 * Deletes by exact match. Failures are only printed; by then the caller has already removed
	 * the name from the list.
	 */
	private static void deleteUserName(String name) {
		boolean acquired = false;
		try {
			dbLock.acquire();
			acquired = true;
	
			String sql2 = "DELETE FROM " + USER_CARD_TABLE + 
					" WHERE USER_NAME = ? ";
			PreparedStatement pstmt = null;
			pstmt = dbConnection.prepareStatement(sql2);
			pstmt.setString(1, name);
			pstmt.execute();
			pstmt.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (acquired) {
				dbLock.release();
			}
		}
	}

	/**
	 * Shows a dialog with a password field and returns its characters when OK is chosen; any other
	 * result, such as Cancel, gives null. The anonymous dialog shows the panel built here through
	 * createContentPanel.
	 */
	@Override
	public char[] requestPin(Annex1bTask card) {
		Translation translation = Translations.getTranslation();
		JPanel contentPanel = new JPanel(new GridBagLayout());

		JLabel label = new JLabel(translation.translate("EQUIPMENT.USER.ENTER_PASSWORD"));
		JPasswordField pass = new JPasswordField(8);

		Insets insets = new Insets(2, 10, 2, 10);
		contentPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, insets, 0, 0));
		contentPanel.add(pass, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));

		StandardDialog standardDialog = new StandardDialog() {
			private static final long serialVersionUID = 2438368441333009730L;

			public JComponent createBannerPanel() {
				Translation translation = Translations.getTranslation();
				String title = translation.translate("EQUIPMENT.USER.INPUT_PIN_TITLE");
				String msg = translation.translate("EQUIPMENT.USER.INPUT_PIN_MSG");
				BannerPanel bannerPanel = new BannerPanel(title, msg);
				return bannerPanel;
			}

			public ButtonPanel createButtonPanel() {
				ButtonPanel buttonPanel = new ButtonPanel();
				JButton okButton = new JButton();
				JButton cancelButton = new JButton();
				okButton.setName("OK");
				cancelButton.setName("CANCEL");

				buttonPanel.addButton(okButton, "AFFIRMATIVE");
				buttonPanel.addButton(cancelButton, "CANCEL");

				// OK and Cancel each record the dialog result before closing the dialog, and
				// requestPin reads that result after setVisible returns.
				okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
					private static final long serialVersionUID = -2180591672876725127L;

					@Override
					public void actionPerformed(ActionEvent e) {
						setDialogResult(RESULT_AFFIRMED);
						setVisible(false);
						dispose();
					}
				});

				cancelButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
					private static final long serialVersionUID = 3580179069322553762L;

					@Override
					public void actionPerformed(ActionEvent e) {
						setDialogResult(RESULT_CANCELLED);
						setVisible(false);
						dispose();
					};
				});

				// Maps the dialog's default and default-cancel actions, and its default button, to
				// OK and Cancel.
				setDefaultCancelAction(cancelButton.getAction());
				setDefaultAction(okButton.getAction());
				getRootPane().setDefaultButton(okButton);
				
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				return buttonPanel;
			}

			@Override
			public JComponent createContentPanel() {
				return contentPanel;
			}

		};

		standardDialog.setPreferredSize(new Dimension(420, 170));
		standardDialog.pack();
		standardDialog.setLocationRelativeTo(contentPanel);
		standardDialog.setVisible(true);

		int result = standardDialog.getDialogResult();

		if( result == StandardDialog.RESULT_AFFIRMED )
			return pass.getPassword();
		else
			return null;
	}

	/**
	 * Reports a failed PIN entry. Only the low four bits of errorcode are appended; for example,
	 * 0x1A shows 10.
	 */
	@Override
	public void onError(String msg, short errorcode) {
		Translation translation = Translations.getTranslation();
		String title = translation.translate("EQUIPMENT.USER.PIN_INPUT_FAILED_TITLE");
		String msg1  = translation.translate("EQUIPMENT.USER.PIN_INPUT_FAILED_MSG") + " " + (errorcode & 0x0F);
		OptionDialogs.showMessageDialog(null, msg1, title, 
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * True for an EU workshop card when EU support is on, or a Russian one when Russia support is
	 * on; every other case gives false.
	 */
	@Override
	public boolean isCardSupported(CardType cardType) {
		boolean ret = false;

		if(EquipmentManager.isEuSupported()){
			if(cardType == CardType.WORKSHOP_CARD_EU)
				ret = true;
		}

		if(EquipmentManager.isRussiaSupported()){
			if(cardType == CardType.WORKSHOP_CARD_RU)
				ret = true;
		}

		return ret;
	}
}
