/*
 * Starts one local inspection server, points the online URL at it, sets a workshop id, and waits
 * until OnlineReport reports online. Each test fills a calibration with its own VIN and runs the
 * wizard to Finish. It then checks the wizard's result against what checkSealNo answers for that
 * VIN, so the two tests never affect each other's server records.
 */
package app.calibration3;

import static app.calibration3.Wizards.W;
import static app.calibration3.Wizards.answer;
import static app.calibration3.Wizards.filled;
import static app.calibration3.Wizards.finish;
import static app.calibration3.Wizards.show;
import static app.calibration3.Wizards.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

import app.config.ConfigType;
import app.config.OnlineConfig;
import app.core.DriveManager;
import app.data.Calibration;
import app.i18n.Translations;
import server.InspectionServer;
import support.Ui;
import workshop.report.OnlineReport;
import workshop.report.OnlineReport.OnlineResult;

/**
 * Finishing the calibration wizard with the online service up: the server stand-in on a free
 * local port checks the seal number and keeps the inspection.
 */
public class CalibrationDialogsTest {

	@BeforeClass
	public static void startOnline() throws Exception {
		// Port 0 makes the system pick a free port, which getPort reads back for the URL.
		InspectionServer server = new InspectionServer(0);
		server.start();
		DriveManager driveManager = Wizards.startDrive();
		driveManager.getConfig(ConfigType.ONLINE).setString(OnlineConfig.SERVER_URL_KEY,
				"http://127.0.0.1:" + server.getPort() + "/inspection");
		driveManager.getConfig(ConfigType.DORDALIA).setString("workshop.id", "12345678");
		OnlineReport.start();
		// Neither test may open the wizard before the service is online.
		waitFor(() -> OnlineReport.getInstance().isOnline());
	}

	@Test
	public void wrongSealNumberIsFlaggedAndTheCalibrationKeptUnconfirmed() throws Exception {
		Calibration calibration = filled();
		calibration.getEnvironmentSection().setVin("WDB9066351S000003");
		// Differs from the seal number 9700001 that the server is asked about below.
		calibration.getLimitSection().setSealNo("9700002");
		FutureTask<Calibration> run = show(calibration);
		finish(Ui.find(CalibrationWizard.class, w -> true));
		answer(Translations.getDefault().translate(W + "MOD_CAL_PLOMBE_WRONG_MSG"), JOptionPane.YES_OPTION);

		// Fails with TimeoutException if the wizard has not returned within 30 seconds.
		Calibration result = run.get(30, TimeUnit.SECONDS);
		assertFalse(result.isSealNumberOK());
		// For this VIN the server answers ALL_OK. For the VIN saved in the other test it answers
		// IS_UPDATE.
		assertEquals(OnlineResult.ALL_OK, OnlineReport.getInstance().checkSealNo("DF00001234567800", "9700001", "WDB9066351S000003"));
	}

	@Test
	public void acceptedSealNumberIsSavedOnline() throws Exception {
		Calibration calibration = filled();
		calibration.getEnvironmentSection().setVin("WDB9066351S000004");
		FutureTask<Calibration> run = show(calibration);
		finish(Ui.find(CalibrationWizard.class, w -> true));

		Calibration result = run.get(30, TimeUnit.SECONDS);
		assertTrue(result.isSealNumberOK());
		assertEquals(OnlineResult.IS_UPDATE, OnlineReport.getInstance().checkSealNo("DF00001234567800", "9700001", "WDB9066351S000004"));
	}
}
