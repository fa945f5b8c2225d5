/*
 * Tests card reading through an image-file card provider chosen by system properties: writing a
 * card image into the watched file inserts a card, and deleting it removes the card. Three
 * recorders registered once in the class setup collect manager events, task card states and
 * licence reader callbacks into shared Vectors. The tests compare these lists with expected
 * sequences and poll with Downloads.await, since the callbacks arrive on other threads. A volatile
 * flag lets one test make the state recorder accept company cards. Archived card downloads are
 * found by file name in the archive's card folder.
 */
package card.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.JideOptionPane;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.core.DriveManager;
import app.db3.DbType;
import app.i18n.Translations;
import calibration.CalibrationRecord;
import equipment.CardInfo;
import identification.Identification;
import scheduler.TaskScheduler;
import support.CardImages;
import support.Downloads;
import support.Ui;
import tacho.CardListener;
import tacho.app.Annex1bTask;
import tacho.app.CardFileReader;
import tacho.app.CardType;
import tacho.app.TaskState;
import tacho.card.CardReader;
import tacho.card.LicenseEntry;
import tacho.card.ReaderListener;
import tacho.card.Uid;

/**
 * Cards in the stand-in reader (smartcard.ImageCardProvider), read by the services the start
 * registers: the workshop card after its PIN, imported into the archive; a wrong PIN; a card
 * image file; the region gate; the licence card; the technician names.
 */
public class WorkshopCardManagerTest {

    private static final String CARD_NUMBER = "D123456789012000";
    /**
     * Vector, since listener callbacks add entries from reader threads while the test thread reads
     * and clears the list.
     */
    private static final List<String> events = new Vector<>();
    private static final List<String> states = new Vector<>();
    private static final List<String> licenceEvents = new Vector<>();
    /**
     * volatile so that a change made on the test thread is seen by whichever thread calls
     * isCardSupported.
     */
    private static volatile boolean companyCardsSupported = false;
    private static Path cards;
    private static Path archive;

    @BeforeClass
    public static void startServices() throws Exception {
        cards = Files.createTempDirectory("cards");
        // The provider and both image paths, card first and licence second, are set before any
        // service starts. The two paths are joined with the platform path separator.
        System.setProperty(TaskScheduler.PROVIDER_PROPERTY, "smartcard.ImageCardProvider");
        System.setProperty("smartcard.image", card() + File.pathSeparator + cards.resolve("licence.ddd"));
        // A PIN file next to the card image holds CardImages.PIN, the same PIN the first test
        // enters as the correct one.
        Files.writeString(cards.resolve("card.ddd.pin"), CardImages.PIN);
        DriveManager driveManager = DriveManager.create(Ui.startDrive());
        EquipmentManager.initialize(driveManager, true, false);
        archive = Files.createTempDirectory("archive");
        // The archive is attached and must be online before the services start, so imported cards
        // have a place to go.
        driveManager.getArchiveManager().setArchivePath(archive);
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));
        driveManager.startServices();
        WorkshopCardManager.addListener(new Recorder());
        Annex1bTask.addCardListener(new StateRecorder());
        CardReader.addListener(new LicenceRecorder());
    }

    private static Path card() {
        return cards.resolve("card.ddd");
    }

    @Test
    public void anInsertedWorkshopCardIsReadAfterItsPinAndImported() throws Exception {
        events.clear();
        // Writing the image inserts the card; the PIN entered next lets the read go on.
        Files.write(card(), CardImages.workshopCard(CARD_NUMBER, "SCHMIDT", "KARL"));
        Ui.enterPin(CardImages.PIN);
        assertTrue(Downloads.await(() -> events.contains("read " + CARD_NUMBER)));
        assertCardNotifications();
        assertTrue(WorkshopCardManager.isCardReady());
        assertTrue(Downloads.await(() -> archived(CARD_NUMBER)));
        removeCard();
    }

    @Test
    public void aWrongPinShowsPinFailedAndTheCardIsNotRead() throws Exception {
        events.clear();
        Files.write(card(), CardImages.workshopCard(CARD_NUMBER, "SCHMIDT", "KARL"));
        Ui.enterPin("9999");
        // The failure dialog's title must equal the translated message followed by " 2" exactly.
        answer(Translations.translate("EQUIPMENT.USER.PIN_INPUT_FAILED_MSG") + " 2", JOptionPane.OK_OPTION);
        assertTrue(Downloads.await(() -> events.stream().anyMatch(e -> e.startsWith("error"))));
        assertFalse(events.contains("read " + CARD_NUMBER));
        assertFalse(WorkshopCardManager.hasIdentification());
        removeCard();
    }

    @Test
    public void aCardImageFileGivesTheNotificationsOfAnInsertedCard() throws Exception {
        events.clear();
        Path file = Files.createTempFile("workshop", ".ddd");
        Files.write(file, CardImages.workshopCard(CARD_NUMBER, "SCHMIDT", "KARL"));
        // Reads the image straight from a file, without the reader. It must report success and
        // produce the same notification sequence as an inserted card.
        assertTrue(new CardFileReader(file).handleEvent(null));
        assertCardNotifications();
    }

    @Test
    public void theRegionGateLeavesADriverCardUnreadAndLetsASupportedCompanyCardBeImported() throws Exception {
        events.clear();
        Files.write(card(), CardImages.driverCard("D900000000000000", "MEIER", "HANS"));
        // With the flag off, isCardSupported refuses the driver card. The task reports a not-OK
        // finish for that card type, and the manager sees only a reset.
        assertTrue(Downloads.await(() -> states.contains(TaskState.STATE_FINISHED_NOK + " " + CardType.DRIVER_CARD_EU)));
        assertEquals(List.of("reset"), events);
        removeCard();

        // The flag is set only while the company card is read, then cleared again so every card
        // type is refused afterwards.
        companyCardsSupported = true;
        Files.write(card(), CardImages.companyCard("D800000000000000", "SPEDITION"));
        assertTrue(Downloads.await(() -> events.stream().anyMatch(e -> e.startsWith("read "))));
        companyCardsSupported = false;
        assertTrue(Downloads.await(() -> archived("_12345a.")));
        removeCard();
    }

    @Test
    public void theLicenceCardRefusesTheBlankKeySoNoLicenceIsOffered() throws Exception {
        // Writing the licence image inserts a card at the second watched path.
        Files.write(cards.resolve("licence.ddd"), CardImages.licenceCard());
        assertTrue(Downloads.await(() -> licenceEvents.stream().anyMatch(e -> e.startsWith("error"))));
        // The exact sequence is ready, connected and then one error, formatted by LicenceRecorder;
        // no licences event may appear.
        assertEquals(List.of("ready", "connected", "error 6300"), licenceEvents);
    }

    @Test
    public void technicianNamesAreStoredOnceAndRemovedWhateverTheirCase() throws Exception {
        Path db = Files.createTempDirectory("download").resolve("db");
        // Hands a fresh embedded Derby connection to the manager as a ready download database
        // before any user name is added.
        WorkshopCardManager.getInstance().onDatabaseReady(DriverManager.getConnection("jdbc:derby:" + db + ";create=true"), 0,
                DbType.DB_TYPE_DOWNLOAD);
        WorkshopCardManager.addUserName("Karl Schmidt");
        // This name differs only by case and surrounding spaces, so it must not add a second
        // entry.
        WorkshopCardManager.addUserName(" KARL SCHMIDT ");
        assertEquals(List.of("Karl Schmidt"), WorkshopCardManager.getUserNames());

        Vector<Boolean> removed = new Vector<>();
        // removeUserName asks for confirmation, so it runs on its own thread while this thread
        // answers the dialog.
        new Thread(() -> removed.add(WorkshopCardManager.removeUserName("karl schmidt"))).start();
        answer(Translations.translate("EQUIPMENT.USER.REMOVE_USER_MSG"), JOptionPane.YES_OPTION);
        assertTrue(Downloads.await(() -> !removed.isEmpty()));
        // The lower-case name still removes the stored entry and reports true.
        assertTrue(removed.get(0));
        assertTrue(WorkshopCardManager.getUserNames().isEmpty());
    }

    private static void assertCardNotifications() {
        // Expected order: reset, read start, identification, the two calibration records at
        // positions 5 then 4, and finally the read itself.
        assertEquals(List.of("reset", "started", "identification " + CARD_NUMBER + " SCHMIDT, KARL",
                "calibration 5 WDB9634031L123451", "calibration 4 WDB9634031L123450", "read " + CARD_NUMBER), events);
    }

    private static boolean archived(String namePart) {
        // A card folder that does not exist yet makes Files.list throw, which returns false, so
        // the caller's await keeps polling instead of failing.
        try (Stream<Path> files = Files.list(archive.resolve("CardDownload"))) {
            return files.anyMatch(p -> p.getFileName().toString().contains(namePart));
        } catch (Exception e) {
            return false;
        }
    }

    /** Answers the program's option dialog (its message stands in the pane's title). */
    private static void answer(String message, int value) throws Exception {
        JideOptionPane pane = Ui.find(JideOptionPane.class, p -> String.valueOf(p.getTitle()).equals(message));
        Ui.settle();
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    }

    private static void removeCard() throws Exception {
        // Cleared first so the wait below sees only the removal caused by this deletion.
        events.clear();
        Files.delete(card());
        assertTrue(Downloads.await(() -> events.contains("removed")));
    }

    private static class Recorder implements CardDownloadListener {
        public void onCardRemoved() {
            events.add("removed");
        }

        public void onReadStarted() {
            events.add("started");
        }

        public void onCardRead(CardInfo cardInfo) {
            events.add("read " + cardInfo.getCardNumber());
        }

        public void onIdentificationRead(Identification identification) {
            events.add("identification " + identification.getCardId() + " " + identification.getHolderName());
        }

        public void onCalibrationRecord(CalibrationRecord calibrationRecord, int pos) {
            events.add("calibration " + pos + " " + calibrationRecord.getVin());
        }

        public void onError(String message) {
            events.add("error " + message);
        }

        public void onReset() {
            events.add("reset");
        }
    }

    private static class StateRecorder implements CardListener {
        public void cardState(String text, TaskState state) {
            states.add(state + " " + text);
        }

        public boolean isCardSupported(CardType cardType) {
            // Accepts only company cards, and only while the flag is set; every other card type is
            // refused.
            return companyCardsSupported && cardType == CardType.COMPANY_CARD_EU;
        }

        public void cardRemoved() {
        }

        public void readStarted() {
        }

        public void cardError(String errorMessage, short errorcode) {
        }

        public void onReset() {
        }

        public void cardRead(int equipmentType, byte[] data, String filename) {
        }

        public void identificationRead(int equipmentType, byte[] data) {
        }

        public void calibrationRecordRead(int equipmentType, byte[] data, int pos) {
        }
    }

    private static class LicenceRecorder implements ReaderListener {
        public Uid getUid() {
            return new Uid((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        }

        public boolean matchesLicense(LicenseEntry licenseEntry) {
            // Accepts every licence entry.
            return true;
        }

        public void setLicenses(Vector licenses) {
            licenceEvents.add("licences " + licenses.size());
        }

        public void setLogStatus(int index, int recNo, int i) {
        }

        public boolean hasLogEntry(int index, int recNo) {
            return false;
        }

        public void onReady() {
            licenceEvents.add("ready");
        }

        public void onConnected() {
            licenceEvents.add("connected");
        }

        public void onError(String message, short errorCode) {
            // Masks the short to its unsigned value and prints four upper-case hex digits; for
            // example, a code of -1 becomes FFFF.
            licenceEvents.add(String.format("error %04X", errorCode & 0xffff));
        }

        public void onDisconnected() {
        }
    }
}
