/*
 * Tests the online inspection client against a local inspection server and the KIPAS import on the
 * options dialog's workshop page. startOnline starts the server, a card reader backed by an image
 * file, a drive whose online settings point at the server, the archive and the client. Before each
 * test, serverUpAndWorkshopKnown restarts a stopped server, resets the workshop id and waits until
 * the client is online with both upload queues empty. Tests take the server down and up with
 * stopServer and restartServer, and await polls for the client's background uploads. The static
 * fields are shared by all tests, so one test's leftover state is repaired only by the next test's
 * setup.
 */
package workshop.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.config.ConfigType;
import app.config.Configuration;
import app.config.OnlineConfig;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.data.Calibration;
import app.db3.DbType;
import app.i18n.Translations;
import app.option.OptionDialog;
import com.jidesoft.dialog.JideOptionPane;
import scheduler.TaskScheduler;
import server.InspectionServer;
import support.CardImages;
import support.Ui;
import workshop.report.OnlineReport.OnlineResult;

/**
 * The online inspection client against the server stand-in on a free local port; the KIPAS import
 * of the options' workshop page with a workshop card in the stand-in reader.
 */
public class OnlineReportTest {

	private static final String WORKSHOP_ID = "12345678";
	private static final String SEAL_OK = "9700001";      // 9*1 + 7*3 + 1*1 = 31
	/**
	 * Differs from SEAL_OK only in its last digit; the seal check is expected to reject it.
	 */
	private static final String SEAL_WRONG = "9700002";
	/**
	 * Handed to the server at start; link requests for this card are expected to fail with server
	 * code 10.
	 */
	private static final String INACTIVE_CARD = "INACTIVE0000001";

	private static InspectionServer server;
	/**
	 * Lets the per-test setup restart a server that an earlier test left stopped.
	 */
	private static boolean serverUp;
	private static int port;
	private static OnlineReport online;
	private static Configuration dordalia;
	private static OfflineReportDao offlineQueue;
	private static OfflineReportStore kipasQueue;
	private static Path card;

	@BeforeClass
	public static void startOnline() throws Exception {
		server = new InspectionServer(0, INACTIVE_CARD);
		server.start();
		serverUp = true;
		port = server.getPort();
		String url = "http://127.0.0.1:" + port + "/inspection";

		// Only the path is made here, so the reader starts with no card. chooseOnTheWorkshopPage
		// writes the image, which inserts a card, and removeCardAndClose deletes it.
		card = Files.createTempDirectory("cards").resolve("card.ddd");
		System.setProperty(TaskScheduler.PROVIDER_PROPERTY, "smartcard.ImageCardProvider");
		System.setProperty("smartcard.image", card.toString());
		Files.writeString(card.resolveSibling("card.ddd.pin"), CardImages.PIN);
		Path drive = Ui.startDrive();
		// The URL goes both into the online settings file and into the loaded online
		// configuration.
		Files.write(drive.resolve("config").resolve("OnlineProp.prop"), (OnlineConfig.SERVER_URL_KEY + "=" + url + "\n").getBytes(StandardCharsets.UTF_8));
		DriveManager driveManager = DriveManager.create(drive);
		driveManager.getConfig(ConfigType.ONLINE).setString(OnlineConfig.SERVER_URL_KEY, url);
		Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
		runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
		runtime.save();
		dordalia = driveManager.getConfig(ConfigType.DORDALIA);
		EquipmentManager.initialize(driveManager, true, false);
		driveManager.getArchiveManager().setArchivePath(Files.createTempDirectory("archive"));
		// Services start only after the archive database reports ONLINE.
		await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE);
		driveManager.startServices();

		online = OnlineReport.getInstance();
		OnlineReport.start();
		offlineQueue = new OfflineReportDao();
		kipasQueue = new OfflineReportStore();
	}

	@Before
	public void serverUpAndWorkshopKnown() throws Exception {
		if (!serverUp) {
			restartServer();
		}
		// Several tests change or blank the workshop id, so it is reset before each test.
		dordalia.setString("workshop.id", WORKSHOP_ID);
		// Waiting for empty queues keeps uploads left over from an earlier test out of this test's
		// counts.
		await(() -> online.isOnline() && offlineQueue.countInspections() == 0 && kipasQueue.count() == 0);
	}

	@Test
	public void portalLinkIsGivenForTheCard() throws Exception {
		String link = online.requestBrowserLink("CARD-LINK");

		assertTrue(link, link.startsWith("http://127.0.0.1:" + port + "/portal") && link.contains("CARD-LINK"));
	}

	@Test
	public void linkErrorsCarryTheServerCode() {
		assertEquals(10, linkError(INACTIVE_CARD));
		dordalia.setString("workshop.id", "");
		assertEquals(9, linkError("CARD-LINK"));
	}

	@Test
	public void sealIsCheckedByChecksumAndKnownInspections() {
		assertEquals(OnlineResult.ALL_OK, online.checkSealNo("CARD-SEAL", SEAL_OK, "VINSEAL"));
		assertEquals(OnlineResult.ERROR_SEALNO_WRONG, online.checkSealNo("CARD-SEAL", SEAL_WRONG, "VINSEAL"));

		assertEquals(OnlineResult.ALL_OK, online.saveInspection(inspection("CARD-SEAL", "VINSEAL", "Seal GmbH"), false));
		// Once an inspection for this VIN is stored, the same seal is reported as an update rather
		// than ALL_OK.
		assertEquals(OnlineResult.IS_UPDATE, online.checkSealNo("CARD-SEAL", SEAL_OK, "VINSEAL"));
	}

	@Test
	public void savedOwnerIsFoundByVin() {
		assertEquals(OnlineResult.ALL_OK, online.saveInspection(inspection("CARD-OWNER", "VINOWNER", "Owner AG"), false));

		assertTrue(online.requestOwner("CARD-OWNER", "VINOWNER"));
		assertEquals("Owner AG", online.getCustomer().getCompany());
		assertEquals("B-AB 123", online.getVehicle().getVrn());
		assertFalse(online.requestOwner("CARD-OWNER", "VINUNKNOWN"));
	}

	@Test
	public void workshopIdFromTheServerIsSaved() throws Exception {
		dordalia.setString("workshop.id", "11111111");
		assertEquals(OnlineResult.ALL_OK, online.saveInspection(inspection("CARD-NEWID", "VINNEWID1", "A"), false));
		dordalia.setString("workshop.id", "22222222");

		// The save waits for the user to confirm a differing workshop id, so it runs on its own
		// thread. The test finds the dialog by the id saved before, 11111111, and answers it on
		// the event thread. The expected result is NEW_WORKSHOP_ID with 11111111 kept.
		FutureTask<OnlineResult> save = new FutureTask<>(() -> online.saveInspection(inspection("CARD-NEWID", "VINNEWID2", "A"), false));
		new Thread(save).start();
		JideOptionPane message = Ui.find(JideOptionPane.class, pane -> String.valueOf(pane.getTitle()).contains("11111111"));
		SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));

		assertEquals(OnlineResult.NEW_WORKSHOP_ID, save.get(30, TimeUnit.SECONDS));
		assertEquals("11111111", dordalia.getString("workshop.id"));
	}

	@Test
	public void inspectionSavedOfflineIsUploadedWhenTheServerIsBack() throws Exception {
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		online.addListener(event -> events.add(event.getActionCommand()));
		// Earlier tests may leave offline saves counted, so counts here are compared with this
		// baseline.
		int allowanceUsed = online.getOfflineCount();

		stopServer();
		await(() -> !online.isOnline());
		assertEquals(OnlineResult.ALL_OK, online.saveInspectionOffline(inspection("CARD-OFFLINE", "VINOFFLINE", "Offline KG"), false));
		assertEquals(allowanceUsed + 1, online.getOfflineCount());
		// The tooltip shows used and allowed saves as "%2d/%3d". With a baseline of 0 it must
		// contain " 1/ 10".
		assertTrue(OnlineReport.getStatusLabel().getToolTipText().contains(String.format("%2d/%3d", allowanceUsed + 1, 10)));

		restartServer();
		// The count returns to the baseline once the queued inspection has been uploaded.
		await(() -> online.getOfflineCount() == allowanceUsed);
		assertTrue(online.requestOwner("CARD-OFFLINE", "VINOFFLINE"));
		assertEquals("Offline KG", online.getCustomer().getCompany());
		assertEquals(Arrays.asList(OnlineReport.ONLINE_CMD, OnlineReport.OFFLINE_CMD, OnlineReport.ONLINE_CMD), events);
	}

	@Test
	public void offlineInspectionRefusedByTheServerStaysQueuedAndIsUploadedOnALaterPass() throws Exception {
		stopServer();
		await(() -> !online.isOnline());
		assertEquals(OnlineResult.ALL_OK, online.saveInspectionOffline(inspection("CARD-RETRY", "VINRETRY", "Retry OHG"), false));
		// With this workshop id the upload is refused. The 1.5 s sleep gives the client time for
		// an upload pass before the queue is checked.
		dordalia.setString("workshop.id", "########");

		restartServer();
		await(online::isOnline);
		Thread.sleep(1500);
		assertEquals("inspection left in the offline queue", 1, offlineQueue.countInspections());

		dordalia.setString("workshop.id", WORKSHOP_ID);
		await(() -> offlineQueue.countInspections() == 0);
		assertTrue(online.requestOwner("CARD-RETRY", "VINRETRY"));
		assertEquals("Retry OHG", online.getCustomer().getCompany());
	}

	@Test
	public void offlineSavesPastTheAllowanceAreExpiredUntilOnlineSavesMakeUpForThem() throws Exception {
		int allowanceUsed = online.getOfflineCount();
		stopServer();
		await(() -> !online.isOnline());
		// Fills the allowance to OfflineInspections.LIMIT. The next offline save must then be
		// refused as expired.
		while (online.getOfflineCount() < OfflineInspections.LIMIT) {
			assertEquals(OnlineResult.ALL_OK, online.saveInspectionOffline(inspection("CARD-LIMIT", "VINLIMIT", "Limit"), false));
		}
		assertEquals(OnlineResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED, online.saveInspectionOffline(inspection("CARD-LIMIT", "VINLIMIT", "Limit"), false));

		restartServer();
		await(() -> online.isOnline() && offlineQueue.countInspections() == 0);
		// Each online save is expected to lower the offline count. At most LIMIT + 1 saves are
		// made, so a count that never falls ends the loop, and the assertion below fails. The VIN
		// changes each pass so each save is a distinct inspection.
		for (int i = 0; i <= OfflineInspections.LIMIT && online.getOfflineCount() > allowanceUsed; i++) {
			assertEquals(OnlineResult.ALL_OK, online.saveInspection(inspection("CARD-LIMIT", "VINLIMIT" + i, "Limit"), false));
		}
		assertEquals(allowanceUsed, online.getOfflineCount());
	}

	@Test
	public void kipasFileChosenOnTheWorkshopPageIsQueuedAndUploaded() throws Exception {
		File export = File.createTempFile("kipas", ".txt");
		// The export is written in UTF-16: marker lines, a header row, two data rows of 21
		// columns, then DATAEND and EOF. Company "Acme" and "Ltd" are expected back joined as
		// "AcmeLtd" with an empty name.
		Files.write(export.toPath(), Arrays.asList(
				"KIPASDATAEXPORT", "FILEVERSION\t1", "HEADER_LINE\t4", "DATASTART_LINE\t5",
				row("COLUMN"),
				row("1", "VINKIPAS1", "K-IP 1", "MAN", "TGX", "Acme", "Ltd", "CARARRANGEMENT", "Main St", " 1", "12345",
						"Town", "D", "0123", "0124", "a@b.c", "Tech", "", "2024-03-01 10:00:00", "1234567", "0"),
				row("2", "VINKIPAS2", "K-IP 2", "DAF", "XF", "Beta", "", "Bob", "Side St", "", "54321",
						"City", "D", "", "", "", "Tech", "", "2024-03-02 11:00:00", "7654321", "1"),
				"DATAEND", "EOF"), StandardCharsets.UTF_16);
		stopServer();
		await(() -> !online.isOnline());

		JButton importButton = chooseOnTheWorkshopPage(export);
		await(() -> kipasQueue.count() == 2);
		removeCardAndClose(importButton);

		restartServer();
		await(() -> kipasQueue.count() == 0);
		assertTrue(online.requestOwner("CARD-KIPAS", "VINKIPAS1"));
		assertEquals("AcmeLtd", online.getCustomer().getCompany());
		assertEquals("", online.getCustomer().getName());
		assertTrue(online.requestOwner("CARD-KIPAS", "VINKIPAS2"));
	}

	@Test
	public void fileOfAnotherFormatShowsItsMessageAndQueuesNothing() throws Exception {
		File other = File.createTempFile("other", ".txt");
		Files.write(other.toPath(), Arrays.asList("DATAEXPORT", "FILEVERSION\t1", "HEADER_LINE\t4", "DATASTART_LINE\t5"), StandardCharsets.UTF_16);
		stopServer();
		await(() -> !online.isOnline());

		JButton importButton = chooseOnTheWorkshopPage(other);
		// The format error message must be answered before the dialog can be closed.
		Ui.answer(Translations.translate("WORKSHOP.KIPASIMPORT_ERROR_WRONG_FILE_FORMAT"), JOptionPane.OK_OPTION);
		removeCardAndClose(importButton);
		assertEquals(0, kipasQueue.count());
	}

	@Test(timeout = 10000)
	public void onAFirstRunWithoutItsSettingsFileTheOnlineConfigDoesNotKeepReadersWaiting() throws Exception {
		Path drive = Files.createTempDirectory("firstrun");
		// No settings file exists in the fresh directory, so the read must return null within the
		// test's 10 s timeout.
		assertNull(new OnlineConfig(drive).awaitString(OnlineConfig.SERVER_URL_KEY));
	}

	/**
	 * Opens the options dialog as the modules do, inserts the workshop card, which enables the
	 * workshop page's KIPAS import, and chooses the file with it.
	 */
	private static JButton chooseOnTheWorkshopPage(File file) throws Exception {
		SwingUtilities.invokeLater(() -> OptionDialog.show(null));
		JButton importButton = Ui.find(JButton.class, b -> Translations.translate("WORKSHOP.KIPASIMPORT").equals(b.getText()));
		// Without a workshop card the import button starts disabled.
		assertFalse(importButton.isEnabled());
		Files.write(card, CardImages.workshopCard("D123456789012000", "SCHMIDT", "KARL"));
		Ui.enterPin(CardImages.PIN);
		// Waits until the inserted card and the entered PIN have enabled the import button.
		Ui.find(JButton.class, b -> b == importButton && b.isEnabled());
		// The click opens a modal file chooser, so it is queued on the event thread rather than
		// run and waited for.
		SwingUtilities.invokeLater(importButton::doClick);
		JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return importButton;
	}

	/** Removes the workshop card, which disables the import again, and cancels the options dialog. */
	private static void removeCardAndClose(JButton importButton) throws Exception {
		Files.delete(card);
		// Waits until the removed card has disabled the button again before cancelling the dialog.
		Ui.find(JButton.class, b -> b == importButton && !b.isEnabled());
		OptionDialog dialog = Ui.find(OptionDialog.class, d -> true);
		SwingUtilities.invokeAndWait(() -> dialog.getCancelButton().doClick());
	}

	private static int linkError(String card) {
		try {
			online.requestBrowserLink(card);
		} catch (ServiceException ex) {
			return ex.getErrorCode();
		}
		fail("no error for " + card);
		// Only reached after fail throws; it satisfies the compiler.
		return 0;
	}

	/**
	 * Every inspection carries SEAL_OK and the VRN "B-AB 123", which savedOwnerIsFoundByVin reads
	 * back.
	 */
	private static Calibration inspection(String card, String vin, String company) {
		Calibration calibration = new Calibration();
		calibration.getMeasurementSection().setCardNumber(card);
		calibration.getEnvironmentSection().setVin(vin);
		calibration.getEnvironmentSection().setVrn("B-AB 123");
		calibration.getLimitSection().setSealNo(SEAL_OK);
		calibration.getWeightSection().setCompany(company);
		return calibration;
	}

	/** A fixed-width line of 21 columns, each 20 characters and a tab wide. */
	private static String row(String... columns) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < 21; i++) {
			// With one argument it builds the header: row("COLUMN") yields COLUMN0 to COLUMN20,
			// each padded with underscores, e.g. "COLUMN0" plus 13 "_". Otherwise it needs at
			// least 21 values and pads with spaces. "%-20s" pads but does not cut longer text.
			String text = columns.length == 1 ? columns[0] + i : columns[i];
			line.append(String.format("%-20s", text).replace(' ', columns.length == 1 ? '_' : ' ')).append('\t');
		}
		return line.toString();
	}

	private static void stopServer() {
		server.stop();
		serverUp = false;
	}

	private static void restartServer() throws Exception {
		// A new server on the saved port, so the client's URL reaches it again.
		server = new InspectionServer(port, INACTIVE_CARD);
		server.start();
		serverUp = true;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms and fails the test after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(100);
		}
	}
}
