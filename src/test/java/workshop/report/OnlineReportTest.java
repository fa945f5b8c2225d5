package workshop.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.config.ConfigType;
import app.config.Configuration;
import app.config.OnlineConfig;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.data.Calibration;
import com.jidesoft.dialog.JideOptionPane;
import card.workshop.WorkshopCardManager;
import server.InspectionServer;
import support.Ui;
import workshop.report.OnlineReport.OnlineResult;

/**
 * The online inspection client against the server stand-in on a free local port.
 */
public class OnlineReportTest {

	private static final String WORKSHOP_ID = "12345678";
	private static final String SEAL_OK = "9700001";      // 9*1 + 7*3 + 1*1 = 31
	private static final String SEAL_WRONG = "9700002";
	private static final String INACTIVE_CARD = "INACTIVE0000001";

	private static InspectionServer server;
	private static boolean serverUp;
	private static int port;
	private static OnlineReport online;
	private static Configuration dordalia;
	private static OfflineReportDao offlineQueue;
	private static OfflineReportStore kipasQueue;

	@BeforeClass
	public static void startOnline() throws Exception {
		server = new InspectionServer(0, INACTIVE_CARD);
		server.start();
		serverUp = true;
		port = server.getPort();
		String url = "http://127.0.0.1:" + port + "/inspection";

		Path drive = Ui.startDrive();
		Files.write(drive.resolve("config").resolve("OnlineProp.prop"), (OnlineConfig.SERVER_URL_KEY + "=" + url + "\n").getBytes(StandardCharsets.UTF_8));
		DriveManager driveManager = DriveManager.create(drive);
		driveManager.getConfig(ConfigType.ONLINE).setString(OnlineConfig.SERVER_URL_KEY, url);
		Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
		runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
		runtime.save();
		dordalia = driveManager.getConfig(ConfigType.DORDALIA);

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
		dordalia.setString("workshop.id", WORKSHOP_ID);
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
		int allowanceUsed = online.getOfflineCount();

		stopServer();
		await(() -> !online.isOnline());
		assertEquals(OnlineResult.ALL_OK, online.saveInspectionOffline(inspection("CARD-OFFLINE", "VINOFFLINE", "Offline KG"), false));
		assertEquals(allowanceUsed + 1, online.getOfflineCount());
		assertTrue(OnlineReport.getStatusLabel().getToolTipText().contains(String.format("%2d/%3d", allowanceUsed + 1, 10)));

		restartServer();
		await(() -> online.getOfflineCount() == allowanceUsed);
		assertTrue(online.requestOwner("CARD-OFFLINE", "VINOFFLINE"));
		assertEquals("Offline KG", online.getCustomer().getCompany());
		assertEquals(Arrays.asList(OnlineReport.ONLINE_CMD, OnlineReport.OFFLINE_CMD, OnlineReport.ONLINE_CMD), events);
	}

	@Test
	public void offlineSavesPastTheAllowanceAreExpiredUntilOnlineSavesMakeUpForThem() throws Exception {
		int allowanceUsed = online.getOfflineCount();
		stopServer();
		await(() -> !online.isOnline());
		while (online.getOfflineCount() < OfflineInspections.LIMIT) {
			assertEquals(OnlineResult.ALL_OK, online.saveInspectionOffline(inspection("CARD-LIMIT", "VINLIMIT", "Limit"), false));
		}
		assertEquals(OnlineResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED, online.saveInspectionOffline(inspection("CARD-LIMIT", "VINLIMIT", "Limit"), false));

		restartServer();
		await(() -> online.isOnline() && offlineQueue.countInspections() == 0);
		for (int i = 0; i <= OfflineInspections.LIMIT && online.getOfflineCount() > allowanceUsed; i++) {
			assertEquals(OnlineResult.ALL_OK, online.saveInspection(inspection("CARD-LIMIT", "VINLIMIT" + i, "Limit"), false));
		}
		assertEquals(allowanceUsed, online.getOfflineCount());
	}

	@Test
	public void kipasExportIsQueuedAndUploaded() throws Exception {
		WorkshopCardManager.getInstance().identificationRead(0, workshopCardIdentification("TESTCARD00000001"));
		File export = File.createTempFile("kipas", ".txt");
		Files.write(export.toPath(), Arrays.asList(
				"KIPASDATAEXPORT", "FILEVERSION\t1", "HEADER_LINE\t4", "DATASTART_LINE\t5",
				row("COLUMN"),
				row("1", "VINKIPAS1", "K-IP 1", "MAN", "TGX", "Acme", "Ltd", "CARARRANGEMENT", "Main St", " 1", "12345",
						"Town", "D", "0123", "0124", "a@b.c", "Tech", "", "2024-03-01 10:00:00", "1234567", "0"),
				row("2", "VINKIPAS2", "K-IP 2", "DAF", "XF", "Beta", "", "Bob", "Side St", "", "54321",
						"City", "D", "", "", "", "Tech", "", "2024-03-02 11:00:00", "7654321", "1"),
				"DATAEND", "EOF"), StandardCharsets.UTF_16);
		stopServer();

		DordaLiaExporter exporter = new DordaLiaExporter(null);
		assertEquals(DordaLiaExporter.ParseResult.PARSING_OK, exporter.parseFile(export));
		exporter.start();
		assertEquals(2, kipasQueue.count());

		restartServer();
		await(() -> kipasQueue.count() == 0);
		assertTrue(online.requestOwner("CARD-KIPAS", "VINKIPAS1"));
		assertEquals("AcmeLtd", online.getCustomer().getCompany());
		assertEquals("", online.getCustomer().getName());
		assertTrue(online.requestOwner("CARD-KIPAS", "VINKIPAS2"));
	}

	private static int linkError(String card) {
		try {
			online.requestBrowserLink(card);
		} catch (ServiceException ex) {
			return ex.getErrorCode();
		}
		fail("no error for " + card);
		return 0;
	}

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
			String text = columns.length == 1 ? columns[0] + i : columns[i];
			line.append(String.format("%-20s", text).replace(' ', columns.length == 1 ? '_' : ' ')).append('\t');
		}
		return line.toString();
	}

	/** EF Identification of a workshop card: card identification, then the holder's. */
	private static byte[] workshopCardIdentification(String cardNumber) {
		byte[] ef = new byte[211];
		Arrays.fill(ef, (byte) ' ');
		ef[0] = 1;
		System.arraycopy(cardNumber.getBytes(StandardCharsets.ISO_8859_1), 0, ef, 1, 16);
		for (int[] name : new int[][] { { 17, 0 }, { 65, 1 }, { 101, 2 }, { 137, 3 }, { 173, 4 } }) {
			ef[name[0]] = 1;
			byte[] text = ("NAME " + name[1]).getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(text, 0, ef, name[0] + 1, text.length);
		}
		return ef;
	}

	private static void stopServer() {
		server.stop();
		serverUp = false;
	}

	private static void restartServer() throws Exception {
		server = new InspectionServer(port, INACTIVE_CARD);
		server.start();
		serverUp = true;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(100);
		}
	}
}
