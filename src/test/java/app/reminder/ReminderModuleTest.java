/*
 * Starts the whole program once for the class, answers its licence prompt and attaches an empty
 * temporary archive. It then imports four workshop card reads with chosen read times and expiry
 * dates, and drives the reminder module through its buttons and dialogs on the event thread. All
 * tests share that frame and archive, and each one reopens the module so its lists are built from
 * the current archive data. The tests expect the download list to take cards read more than two
 * weeks ago and the renewal list to take cards expiring within four weeks.
 */
package app.reminder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.card.CardNumbers;
import app.core.DriveManager;
import app.db3.DbType;
import app.i18n.Translations;
import app.option.OptionDialog;
import de.vdo.dordalia.DordaLia;
import dordalia.ui.DordaLiaFrame;
import equipment.EquipmentType;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;
import support.CardImages;
import support.Downloads;
import support.Ui;

/**
 * The reminder module, started with the program and opened through module switching, on workshop
 * card reads in the archive.
 */
public class ReminderModuleTest {

    private static final long DAY = 86400L;
    /**
     * Taken once when the class loads, in epoch seconds, so every read time and expiry date below
     * is relative to the same instant.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * DUE is read 25 days ago, RECENT 10 days ago, EXPIRING 10 days ago with expiry in 20 days,
     * and HIDDEN like DUE but reserved for the escape test.
     */
    private static final String DUE = "D100000000000000";
    private static final String RECENT = "D200000000000000";
    private static final String EXPIRING = "D300000000000000";
    private static final String HIDDEN = "D400000000000000";
    private static DordaLiaFrame frame;

    @BeforeClass
    public static void startWithAnArchive() throws Exception {
        DordaLia.main(new String[] {Ui.startDrive().toString()});
        // The start shows an invalid-licence message, and answering OK lets the start continue.
        Ui.answer(Translations.translate("DORDALIA.LICENSE_INVALID"), JOptionPane.OK_OPTION);
        frame = (DordaLiaFrame) DordaLia.getMainFrame();
        // The cards are imported only after the archive database reports ONLINE, polled through
        // Downloads.await.
        DriveManager.getInstance().getArchiveManager().setArchivePath(Files.createTempDirectory("archive"));
        assertTrue(Downloads.await(() -> EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE) == ConnectionStatus.ONLINE));

        importCard(DUE, NOW - 25 * DAY, NOW + 400 * DAY);
        importCard(RECENT, NOW - 10 * DAY, NOW + 400 * DAY);
        importCard(EXPIRING, NOW - 10 * DAY, NOW + 20 * DAY);
        importCard(HIDDEN, NOW - 25 * DAY, NOW + 400 * DAY);
    }

    /** A workshop card read at the given time, its expiry date set in the card's identification. */
    private static void importCard(String cardNumber, long time, long expiry) throws Exception {
        byte[] image = CardImages.workshopCard(cardNumber, "SCHMIDT", "KARL");
        // Walks the image record by record: a 3-byte tag, a 2-byte big-endian length, then the
        // data, so each step is 5 + length. For example, length bytes 0x00 0x41 advance the
        // position by 70.
        for (int pos = 0; pos < image.length; pos += 5 + ((image[pos + 3] & 0xFF) << 8 | image[pos + 4] & 0xFF)) {
            if (image[pos] == 0x05 && image[pos + 1] == 0x20 && image[pos + 2] == 0) {
                // In the record tagged 05 20 00, the expiry is written as a 4-byte int at offset
                // 61 of its data.
                ByteBuffer.wrap(image, pos + 5 + 61, 4).putInt((int) expiry);
            }
        }
        Path read = Files.createTempFile("Card", ".ddd");
        Files.write(read, image);
        // The given time is passed as the import's read time, which is what the reminder lists
        // measure against.
        EquipmentManager.importEquipment(EquipmentType.WORKSHOP_CARD, read, time, true);
    }

    private static void openModule() throws Exception {
        // invokeAndWait lets the module's panels exist before any lookup runs.
        SwingUtilities.invokeAndWait(() -> frame.newModuleButtonSelected("REMINDER"));
    }

    private static void press(String command) throws Exception {
        JButton button = Ui.find(JButton.class, b -> command.equals(b.getActionCommand()));
        // invokeLater keeps the test thread free, because the click can open a modal dialog that
        // the test must then find and answer.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The card numbers the list under the title shows. */
    private static List<String> listed(String titleKey) throws Exception {
        String title = Translations.translate(titleKey);
        // The panel is chosen by its translated border title. Its table is read on the event
        // thread, and column 1 holds the formatted card number.
        ReminderScrollPanel panel = Ui.find(ReminderScrollPanel.class,
                p -> title.equals(((TitledBorder) p.getBorder()).getTitle()));
        JTable table = Ui.find(JTable.class, t -> SwingUtilities.isDescendingFrom(t, panel));
        List<String> numbers = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                numbers.add((String) table.getValueAt(row, 1));
            }
        });
        return numbers;
    }

    private static String shown(String cardNumber) {
        // The lists show numbers in CardNumbers format, so every comparison uses that form.
        return CardNumbers.formatCardNumber(cardNumber);
    }

    @Test
    public void aCardIsDueForDownloadAfterTwoWeeksAndForRenewalFourWeeksBeforeExpiry() throws Exception {
        openModule();
        List<String> download = listed("REMINDER.DOWNLOAD_DISPLAY_TITLE");
        assertTrue(download.contains(shown(DUE)));
        assertFalse(download.contains(shown(RECENT)));
        assertFalse(download.contains(shown(EXPIRING)));
        List<String> renewal = listed("REMINDER.RENEWAL_DISPLAY_TITLE");
        assertTrue(renewal.contains(shown(EXPIRING)));
        assertFalse(renewal.contains(shown(DUE)));
    }

    @Test
    public void thePrintedListHoldsTheDueCards() throws Exception {
        openModule();
        press(ReminderModule.PRINT_ACTION);
        JRViewer viewer = Ui.find(JRViewer.class, v -> true);
        // The JasperPrint on show is reached through the viewer's private viewerContext field. The
        // text of all pages is gathered, and the window is disposed before the asserts run.
        Field shownReport = JRViewer.class.getDeclaredField("viewerContext");
        shownReport.setAccessible(true);
        StringBuilder text = new StringBuilder();
        for (JRPrintPage page : ((JRViewerController) shownReport.get(viewer)).getJasperPrint().getPages()) {
            collect(page.getElements(), text);
        }
        SwingUtilities.invokeAndWait(() -> ((JasperViewer) SwingUtilities.getWindowAncestor(viewer)).dispose());
        assertTrue(text.toString(), text.indexOf(shown(DUE)) >= 0);
        assertTrue(text.indexOf(shown(EXPIRING)) >= 0);
        assertFalse(text.indexOf(shown(RECENT)) >= 0);
    }

    private static void collect(List<JRPrintElement> elements, StringBuilder text) {
        // Text elements can be nested in frames, so frames are searched recursively. Each text
        // goes on its own line.
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                text.append(((JRPrintText) element).getFullText()).append('\n');
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), text);
            }
        }
    }

    @Test
    public void aHiddenCardIsLeftOutUntilItIsDownloadedAfterItsEscapeDate() throws Exception {
        openModule();
        assertTrue(listed("REMINDER.DOWNLOAD_DISPLAY_TITLE").contains(shown(HIDDEN)));

        press(ReminderModule.ESCAPE_ACTION);
        JOptionPane pane = Ui.find(JOptionPane.class,
                p -> Translations.translate("REMINDER.ESCAPE.MESSAGE").equals(p.getMessage()));
        // The escape dialog lists CardEntry values. Only HIDDEN is chosen, and OK is set as the
        // pane's value.
        SwingUtilities.invokeAndWait(() -> {
            for (Object entry : pane.getSelectionValues()) {
                if (((CardEntry) entry).getCardNumber().equals(HIDDEN)) {
                    pane.setInputValue(entry);
                }
            }
            pane.setValue(JOptionPane.OK_OPTION);
        });
        // The list is polled until it changes, because it does not change synchronously with the
        // dialog closing. DUE must stay, so only the chosen card is hidden.
        assertTrue(Downloads.await(() -> {
            try {
                return !listed("REMINDER.DOWNLOAD_DISPLAY_TITLE").contains(shown(HIDDEN));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertTrue(listed("REMINDER.DOWNLOAD_DISPLAY_TITLE").contains(shown(DUE)));

        // an escape date before the last download hides nothing
        CardEscapeStore.getInstance().setEscapeDate(HIDDEN, NOW - 30 * DAY);
        openModule();
        assertTrue(listed("REMINDER.DOWNLOAD_DISPLAY_TITLE").contains(shown(HIDDEN)));
    }

    @Test
    public void theOptionButtonOpensTheOptions() throws Exception {
        openModule();
        press(ReminderModule.OPTION_ACTION);
        // Finding the dialog is the check; it is disposed so it does not stay open for the later
        // tests.
        OptionDialog dialog = Ui.find(OptionDialog.class, d -> true);
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
