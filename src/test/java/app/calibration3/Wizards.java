/*
 * Helpers shared by the calibration wizard tests. They split work between the test thread and the
 * Swing event thread: show runs the blocking dialog call on its own thread, press queues clicks
 * with invokeLater, and answer and onEdt wait with invokeAndWait. waitFor polls a condition for up
 * to 30 seconds; finish combines press and waitFor to step through every page. startDrive has to
 * run before AutoCompletion2 is used, and show before press, answer or finish.
 */
package app.calibration3;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.PageList;

import app.config.ConfigType;
import app.config.Configuration;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.data.Calibration;
import app.form.swing.AutoCompletion2;
import app.i18n.Translations;
import support.Ui;

/**
 * Test helpers for the calibration wizard: the start drive with its download database, a filled
 * calibration, and running the wizard as the user does.
 */
final class Wizards {

	/**
	 * Prefix of every wizard translation key used by the tests.
	 */
	static final String W = "WORKSHOP.CALIBRATION.WIZARD.";

	private Wizards() {
	}

	/** A copy of the start drive, with the download database the autocompletion lists live in. */
	static DriveManager startDrive() throws Exception {
		// Works on a copy of the start drive. The runtime config gets a fresh temporary download
		// folder and is saved so the drive's later readers see that path.
		Path drive = Ui.startDrive();
		DriveManager driveManager = DriveManager.create(drive);
		Configuration runtime = driveManager.getConfig(ConfigType.RUNTIME);
		runtime.setPath(RuntimeConfig.DOWNLOAD_PATH_KEY, Files.createTempDirectory("downloadkey"));
		runtime.save();
		return driveManager;
	}

	/** A digital calibration with every field the shipped settings make mandatory. */
	static Calibration filled() {
		// Calibration(false), the same flag the tests use for their digital cases, is the base for
		// every field set below.
		Calibration c = new Calibration(false);
		c.setNextCalibrationDate(1700000000L);
		c.getMeasurementSection().setCompany("Tacho Service GmbH");
		c.getMeasurementSection().setAddress("Hauptstr. 1, D-12345 Berlin");
		c.getMeasurementSection().setSeal("D123");
		c.getMeasurementSection().setPhone("030 1234");
		c.getMeasurementSection().setTechnicianName("Max Meier");
		c.getMeasurementSection().setTechnicianAuthorisationNo("A-77");
		c.getMeasurementSection().setCardNumber("DF00001234567800");
		c.getWeightSection().setCompany("Spedition Nord");
		c.getWeightSection().setName("Erika Muster");
		c.getWeightSection().setCity("Hamburg");
		c.getWeightSection().setCountry("D");
		c.getEnvironmentSection().setVin("WDB9066351S000001");
		c.getEnvironmentSection().setVrn("HH-AB 123");
		c.getEnvironmentSection().setManufacturer("Mercedes-Benz");
		c.getEnvironmentSection().setVehicleType("Actros");
		c.getEnvironmentSection().setGrossWeight(18.0);
		c.getEnvironmentSection().setImmatriculationDate(new Date(1500000000000L));
		// The method, measuring method, tyre type and IMS answer are stored as translated texts,
		// so they match the entries the wizard offers in the default translation.
		c.getEnvironmentSection().setMethode(Translations.getDefault().translate(W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_RECALIBR"));
		c.getEnvironmentSection().setVehicleTypeCode(1);
		c.getEnvironmentSection().getTacho().setTachoType("DTCO 1381");
		c.getEnvironmentSection().getTacho().setBrand("VDO");
		c.getEnvironmentSection().getTacho().setTachoNumber("1234567");
		c.getEnvironmentSection().getTacho().setTachoManufacturingDate("03/2019");
		c.getEnvironmentSection().getTacho().setOdometerBefore(120000);
		c.getEnvironmentSection().getTacho().setOdometer(120005);
		c.getEnvironmentSection().getTacho().setSpeedRange(125);
		c.getEnvironmentSection().getSensor().setSerialNo("S-998");
		c.getEnvironmentSection().getSensor().setHall(true);
		c.getStatisticsSection().setTyreSize("315/70 R 22.5");
		c.getStatisticsSection().setWidthAndK(3100, 3100);
		c.getStatisticsSection().setL(3255);
		c.getStatisticsSection().setPlombering(4);
		c.getStatisticsSection().setMeasuringMethod(Translations.getDefault().translate(W + "MOD_CAL_TYRE_LBL_METHODE_ROLL"));
		c.getStatisticsSection().setTyreType(Translations.getDefault().translate(W + "MOD_CAL_TYRE_LBL_TYRE_TYPE_DIAGONAL"));
		c.getAdjustmentSection().setIndependentMovement(Translations.getDefault().translate(W + "MOD_CAL_IMS_NOK"));
		c.getLimitSection().setSealNo("9700001");
		c.getLimitSection().setReportSerialNo("R-1");
		c.getLimitSection().setRemarks("Checked on the roller bench");
		// Report detail checked again after a text round trip.
		c.getReportDetails().setValue("WC_SEALS_REMOVED", "17");
		return c;
	}

	static FutureTask<Calibration> show(Calibration calibration) {
		// The dialog call returns only when the wizard is closed, so it runs on a new thread;
		// tests read its result with get after finishing or cancelling.
		FutureTask<Calibration> run = new FutureTask<Calibration>(
				() -> CalibrationDialogs.showCalibrationWizard(null, calibration, AutoCompletion2.getInstance(), false));
		new Thread(run).start();
		return run;
	}

	/** Answers the message the program shows with the text as its title. */
	static void answer(String message, int value) throws Exception {
		// Matches any option pane whose title contains the text, waits through Ui.settle, then
		// sets the answer on the event thread.
		JideOptionPane pane = Ui.find(JideOptionPane.class, p -> String.valueOf(p.getTitle()).contains(message));
		Ui.settle();
		SwingUtilities.invokeAndWait(() -> pane.setValue(value));
	}

	static void press(String name) throws Exception {
		// Buttons are found by component name such as "NEXT", "CANCEL" or "FINISH", not by their
		// translated text.
		JButton button = Ui.find(JButton.class, b -> name.equals(b.getName()));
		// invokeLater rather than invokeAndWait: the click may open a modal pane, which would
		// otherwise hold the test thread until someone answers it.
		SwingUtilities.invokeLater(button::doClick);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so a condition already true returns at
		// once; otherwise it is polled every 50 ms until 30 seconds have passed.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		// invokeAndWait runs the task on the event thread; get then returns its value or rethrows
		// its failure wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}

	/** Goes on with Next to the last page and presses Finish there. */
	static void finish(CalibrationWizard wizard) throws Exception {
		PageList pages = wizard.getPageList();
		// Stops once the current page index reaches the last one, pageCount - 1.
		while (onEdt(() -> pages.getIndexOf(wizard.getCurrentPage())) < pages.getPageCount() - 1) {
			int index = onEdt(() -> pages.getIndexOf(wizard.getCurrentPage()));
			press("NEXT");
			// Waits for the index to grow before the next click, because press only queues it.
			waitFor(() -> onEdt(() -> pages.getIndexOf(wizard.getCurrentPage())) > index);
		}
		// Finish is pressed on the last page only after the loop has confirmed the wizard got
		// there.
		press("FINISH");
	}
}
