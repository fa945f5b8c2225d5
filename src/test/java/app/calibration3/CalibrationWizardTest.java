/*
 * Drives the calibration wizard on the Swing event thread, in two ways. Some tests build it
 * directly to inspect its page list and fields; others open it through the dialog on a worker
 * thread (Wizards.show) and steer it with named buttons and answered option panes. Class setup
 * prepares the start drive once, then caches the autocompletion lists and the default translation
 * used to build every expected page title. The tests cover page order after ticks, the next date
 * per method under the UK locale, blocking and cancelling, the tyre consistency question, text
 * round trips and an offline finish. The find helpers walk the component tree of each page in the
 * wizard's page list.
 */
package app.calibration3;

import static app.calibration3.Wizards.W;
import static app.calibration3.Wizards.answer;
import static app.calibration3.Wizards.filled;
import static app.calibration3.Wizards.finish;
import static app.calibration3.Wizards.onEdt;
import static app.calibration3.Wizards.press;
import static app.calibration3.Wizards.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jidesoft.dialog.JideOptionPane;

import app.data.Calibration;
import app.form.swing.AutoCompletion2;
import app.form.swing.CollatedString;
import app.i18n.Translation;
import app.i18n.Translations;
import support.Ui;
import workshop.report.OnlineReport;

/**
 * The calibration wizard on the shipped field settings, with the online service offline.
 */
public class CalibrationWizardTest {

	/**
	 * Shared by every wizard built in this class; the offline finish test later checks that the
	 * edited remark was added to these lists.
	 */
	private static AutoCompletion2 lists;
	/**
	 * Default translation used to turn keys into the exact texts the wizard shows, so expectations
	 * follow the shipped language.
	 */
	private static Translation text;

	@BeforeClass
	public static void startDrive() throws Exception {
		// The drive must be prepared before the lists are fetched, because the lists are read from
		// the download database that this call sets up.
		Wizards.startDrive();
		lists = AutoCompletion2.getInstance();
		text = Translations.getDefault();
	}

	@Test
	public void pagesFollowTheFieldSettingsAndTheVehicleChoices() throws Exception {
		// Built on the event thread because the constructor creates the Swing pages; with
		// Calibration(true) the list has the device calibration page and no IMS page.
		CalibrationWizard analog = onEdt(() -> new CalibrationWizard(null, new Calibration(true), lists));
		// The plombering title comes from its own key rather than the banner pattern of title(),
		// and the checks page is compared as literal text, so neither goes through title().
		assertEquals(Arrays.asList(title("WORKSHOP"), title("VEHICLE"), title("CUSTOMER"), title("DEV_CALIBRATION"),
				title("TYRE"), text.translate(W + "MOD_CAL_DLG_PLOMBERING_TITLE"), "Additional checks", title("MANIPULATION")),
				titles(analog));

		// This second calibration differs from the first by the constructor flag and by IMS being
		// set: it gains the IMS page after plombering and loses the device calibration page.
		Calibration digital = new Calibration(false);
		digital.getEnvironmentSection().setIms(true);
		CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, digital, lists));
		assertEquals(Arrays.asList(title("WORKSHOP"), title("VEHICLE"), title("CUSTOMER"), title("TYRE"),
				text.translate(W + "MOD_CAL_DLG_PLOMBERING_TITLE"), title("IMS"), "Additional checks", title("MANIPULATION")),
				titles(wizard));

		// ticking M1N1 adds its page after the IMS page; leaving only 57d drops the tyre and
		// manipulation pages and ends with the 57d page
		click(wizard, W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_M1N1");
		// Index 6 was the checks page before the click: 0 workshop, 1 vehicle, 2 customer, 3 tyre,
		// 4 plombering, 5 IMS, so the new page takes slot 6.
		assertEquals(title("M1N1"), titles(wizard).get(6));
		// After this click the expected list also lacks the IMS and M1N1 pages, not only the tyre
		// and manipulation pages.
		click(wizard, W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_57B");
		assertEquals(Arrays.asList(title("WORKSHOP"), title("VEHICLE"), title("CUSTOMER"),
				text.translate(W + "MOD_CAL_DLG_PLOMBERING_TITLE"), "Additional checks", title("57D")), titles(wizard));
	}

	@Test
	public void nextCalibrationDateFollowsTheMethodInGreatBritain() throws Exception {
		// The default locale is kept here and restored in the finally block, so later tests in the
		// same JVM do not run under the UK locale.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			Calibration calibration = new Calibration(true);
			// Base time from which the wizard derives the next date; both expected values below
			// depend on it and on the selected method.
			calibration.setOldTimeValue(1000000000L);
			CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, calibration, lists));
			// The method combo has no name, so it is recognised by its first item being the
			// six-year method; find fails with an AssertionError if no page holds such a combo.
			JComboBox<?> methods = find(wizard, JComboBox.class, c -> c.getItemCount() > 0
					&& text.translate(W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR").equals(c.getItemAt(0)));

			// The read right after this call relies on the wizard recalculating the date within
			// the same event-thread call that changes the selection.
			onEdt(() -> { methods.setSelectedItem(text.translate(W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_2YEAR")); return null; });
			assertEquals(1063072000L, wizard.getCalibrationData().getNextCalibrationDate());
			assertTrue(titles(wizard).contains(title("DEV_CALIBRATION")));

			onEdt(() -> { methods.setSelectedItem(text.translate(W + "MOD_CAL_DEV_CAL_LBL_VEHICLE_METHODE_6YEAR")); return null; });
			assertEquals(1189302400L, wizard.getCalibrationData().getNextCalibrationDate());
			// Switching to the six-year method also removes the device calibration page that the
			// two-year method left in the list.
			assertFalse(titles(wizard).contains(title("DEV_CALIBRATION")));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void missingMandatoryFieldBlocksNextAndCancelReturnsNothing() throws Exception {
		// show returns at once; the wizard runs on its own thread, and the FutureTask later yields
		// what the dialog returned.
		FutureTask<Calibration> run = show(new Calibration(false));
		CalibrationWizard wizard = Ui.find(CalibrationWizard.class, w -> true);
		assertEquals(title("WORKSHOP"), wizard.getCurrentPage().getTitle());

		// press only queues the click, and answer waits until the mandatory-fields pane appears
		// before answering it.
		press("NEXT");
		answer(text.translate(W + "MANDATORY_FIELDS_NOT_FILLED_MSG"), JOptionPane.OK_OPTION);
		// OK on the warning leaves the wizard on the first page; the title is read on the event
		// thread after the pane has closed.
		assertEquals(title("WORKSHOP"), onEdt(() -> wizard.getCurrentPage().getTitle()));

		press("CANCEL");
		// Cancel asks whether to drop unsaved data; YES closes the wizard, and the dialog then
		// returns null. get fails the test if that takes over 30 seconds.
		answer(text.translate(W + "MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"), JOptionPane.YES_OPTION);
		assertNull(run.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void inconsistentTyreValuesAskBeforeGoingOn() throws Exception {
		Calibration calibration = filled();
		// W 3100 and K 3200 differ by 100, about 3.2 % of W. The previous K was 3100, and L stays
		// at the 3255 set by filled(), equal to the previous L, so K changed while L did not.
		calibration.getStatisticsSection().setWidthAndK(3100, 3200);
		calibration.getStatisticsSection().setOldK(3100);
		calibration.getStatisticsSection().setOldL(3255);
		FutureTask<Calibration> run = show(calibration);
		CalibrationWizard wizard = Ui.find(CalibrationWizard.class, w -> true);
		// Steps forward until the tyre page. Each step waits for the title to change, since press
		// only queues the click and a second click could otherwise land on the same page.
		while (!title("TYRE").equals(onEdt(() -> wizard.getCurrentPage().getTitle()))) {
			String before = onEdt(() -> wizard.getCurrentPage().getTitle());
			press("NEXT");
			Wizards.waitFor(() -> !before.equals(onEdt(() -> wizard.getCurrentPage().getTitle())));
		}

		// Leaving the tyre page runs the input check, which shows a question pane titled with the
		// verification message.
		press("NEXT");
		JideOptionPane question = Ui.find(JideOptionPane.class,
				p -> String.valueOf(p.getTitle()).startsWith(text.translate(W + "INPUT_VERIFICATION_MSG1")));
		// The whole question text sits in the pane's title, which is also what Wizards.answer
		// matches on.
		String message = String.valueOf(question.getTitle());
		// K is 3 % off W, and L stayed as it was while K changed
		assertTrue(message, message.contains(String.format(text.translate(W + "INPUT_VERIFICATION_ONE_VALUE_MSG"),
				text.translate(W + "MOD_CAL_TYRE_LBL_WWAlt"))));
		assertTrue(message, message.contains(String.format(text.translate(W + "INPUT_VERIFICATION_TWO_VALUE_MSG"),
				text.translate(W + "MOD_CAL_TYRE_LBL_KKAlt"), text.translate(W + "MOD_CAL_TYRE_LBL_LLAlt"))));
		Ui.settle();
		// Answering NO keeps the wizard on the tyre page so the values can be corrected.
		onEdt(() -> { question.setValue(JOptionPane.NO_OPTION); return null; });
		assertEquals(title("TYRE"), onEdt(() -> wizard.getCurrentPage().getTitle()));

		press("CANCEL");
		answer(text.translate(W + "MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"), JOptionPane.YES_OPTION);
		assertNull(run.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void pagesGiveBackWhatTheyWereLoadedWithAndTheTextReloadsEqual() throws Exception {
		Calibration filled = filled();
		CalibrationWizard wizard = onEdt(() -> new CalibrationWizard(null, filled, lists));
		// Loads the filled calibration into the pages, then writes the pages back. Serialized text
		// equal to the input's shows that no page loses or alters a field.
		onEdt(() -> { wizard.saveToCalibration(); return null; });
		String text = wizard.getCalibrationData().serialize();
		assertEquals(filled.serialize(), text);

		Calibration reloaded = new Calibration();
		// A second round trip through the text form must reproduce it exactly; the report detail
		// set in filled() reappears in the data map under its key.
		reloaded.deserialize(text);
		assertEquals(text, reloaded.serialize());
		assertEquals("17", reloaded.getData().get("WC_SEALS_REMOVED"));
	}

	@Test
	public void tyreRemarksWithALineBreakAndABackslashReloadEqual() throws Exception {
		// The newline and backslash are the characters the text form has to escape.
		String remarks = "Line 1\nLine 2 C:\\dir";
		Calibration filled = filled();
		filled.getStatisticsSection().setRemarks(remarks);

		Calibration reloaded = new Calibration();
		reloaded.deserialize(filled.serialize());
		assertEquals(remarks, reloaded.getStatisticsSection().getRemarks());

		// Reloading from the already reloaded object catches escaping that would grow with every
		// save.
		Calibration again = new Calibration();
		again.deserialize(reloaded.serialize());
		assertEquals(remarks, again.getStatisticsSection().getRemarks());
	}

	@Test
	public void finishingOfflineStoresTheInspectionAndReturnsTheCalibration() throws Exception {
		Calibration filled = filled();
		filled.getEnvironmentSection().setVin("WDB9066351S000002");
		// Count taken before the run, so the final assertion checks that exactly one inspection
		// was stored offline.
		int stored = OnlineReport.getInstance().getOfflineCount();
		FutureTask<Calibration> run = show(filled);
		CalibrationWizard wizard = Ui.find(CalibrationWizard.class, w -> true);
		// With the filled calibration the wizard opens on the vehicle page, not on the workshop
		// page where the empty one starts.
		assertEquals(title("VEHICLE"), wizard.getCurrentPage().getTitle());

		// The limit remarks field is found by the text it was loaded with.
		JTextComponent remarks = find(wizard, JTextComponent.class, c -> "Checked on the roller bench".equals(c.getText()));
		onEdt(() -> { remarks.setText("Sealed again"); return null; });
		finish(wizard);
		// Only the part before the first '%' is matched, because the rest of the shown message is
		// filled with values.
		answer(text.translate(W + "MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_MSG").split("%")[0], JOptionPane.OK_OPTION);
		Calibration result = run.get(30, TimeUnit.SECONDS);

		assertTrue(result.isSealNumberOK());
		assertEquals("Sealed again", result.getLimitSection().getRemarks());
		assertEquals(stored + 1, OnlineReport.getInstance().getOfflineCount());
		// Finishing adds the new remark to the autocompletion lists, compared as a CollatedString.
		assertTrue(lists.getRemarks().contains(new CollatedString("Sealed again")));
	}

	/**
	 * Builds the banner title key from the page name, e.g. "TYRE" gives W +
	 * "MOD_CAL_DLG_TYRE_BANNER_TITLE", and translates it.
	 */
	private static String title(String page) {
		return text.translate(W + "MOD_CAL_DLG_" + page + "_BANNER_TITLE");
	}

	/**
	 * Reads every page title on the event thread, in page-list order, so lists compare position by
	 * position.
	 */
	private static List<String> titles(CalibrationWizard wizard) throws Exception {
		return onEdt(() -> {
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < wizard.getPageList().getPageCount(); i++) {
				titles.add(wizard.getPageList().getPage(i).getTitle());
			}
			return titles;
		});
	}

	/**
	 * Clicks the first button on any page whose text equals the translated label; the click runs
	 * on the event thread, so its page changes are complete when this returns.
	 */
	private static void click(CalibrationWizard wizard, String label) throws Exception {
		AbstractButton box = find(wizard, AbstractButton.class, b -> text.translate(label).equals(b.getText()));
		onEdt(() -> { box.doClick(); return null; });
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(CalibrationWizard wizard, Class<T> type, Predicate<T> match) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		onEdt(() -> {
			for (int i = 0; i < wizard.getPageList().getPageCount(); i++)
				search(wizard.getPageList().getPage(i), type, match, found);
			return null;
		});
		if (found.get() == null)
			throw new AssertionError("no " + type.getSimpleName());
		return found.get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> void search(Container c, Class<T> type, Predicate<T> match, AtomicReference<T> found) {
		for (Component child : c.getComponents()) {
			// The null check keeps the first match in depth-first order; the walk still continues
			// into all children, but later matches are ignored.
			if (found.get() == null && type.isInstance(child) && match.test((T) child))
				found.set((T) child);
			if (child instanceof Container)
				search((Container) child, type, match, found);
		}
	}
}
