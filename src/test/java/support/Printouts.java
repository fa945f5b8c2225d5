package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import app.i18n.Translations;
import app.report.PrintableReport;
import app.report.ReportExporter2;
import calendar.LocalizedCalendar;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

/**
 * A report printed as the program prints it (ReportExporter2, which shows the print in a viewer),
 * the texts of a print, and what a panel shows.
 */
public final class Printouts {

    private Printouts() {
    }

    /** The print the viewer shows; the viewer is closed. */
    public static JasperPrint print(PrintableReport report) throws Exception {
        SwingUtilities.invokeLater(() -> ReportExporter2.export(report, Translations.getInstance(), null));
        return shown();
    }

    /** The print the viewer that the program shows holds; the viewer is closed. */
    public static JasperPrint shown() throws Exception {
        JRViewer viewer = Ui.find(JRViewer.class, v -> true);
        Field shown = JRViewer.class.getDeclaredField("viewerContext");
        shown.setAccessible(true);
        JasperPrint print = ((JRViewerController) shown.get(viewer)).getJasperPrint();
        SwingUtilities.invokeAndWait(() -> ((JasperViewer) SwingUtilities.getWindowAncestor(viewer)).dispose());
        return print;
    }

    /** Every text of the print, one a line. */
    public static String text(JasperPrint print) {
        StringBuilder text = new StringBuilder();
        for (JRPrintPage page : print.getPages()) {
            collect(page.getElements(), text);
        }
        return text.toString();
    }

    private static void collect(List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                text.append(((JRPrintText) element).getFullText()).append('\n');
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), text);
            }
        }
    }

    /** The texts of the panel's text fields. */
    public static List<String> fields(Container panel) {
        List<String> texts = new ArrayList<>();
        for (Component c : panel.getComponents()) {
            if (c instanceof JTextField) {
                texts.add(((JTextField) c).getText());
            } else if (c instanceof Container) {
                texts.addAll(fields((Container) c));
            }
        }
        return texts;
    }

    /** The moment of a table cell, in seconds. */
    public static long seconds(Object calendar) {
        return ((LocalizedCalendar) calendar).getCalendar().getTimeInMillis() / 1000;
    }

    /** Each label of the panel's grids with the text field in its row. */
    public static Map<String, String> rows(Container panel) {
        Map<String, String> rows = new HashMap<>();
        if (panel.getLayout() instanceof GridBagLayout) {
            GridBagLayout grid = (GridBagLayout) panel.getLayout();
            for (Component label : panel.getComponents()) {
                for (Component field : panel.getComponents()) {
                    if (label instanceof JLabel && field instanceof JTextField
                            && grid.getConstraints(label).gridy == grid.getConstraints(field).gridy) {
                        rows.put(((JLabel) label).getText(), ((JTextField) field).getText());
                    }
                }
            }
        }
        for (Component c : panel.getComponents()) {
            if (c instanceof Container) {
                rows.putAll(rows((Container) c));
            }
        }
        return rows;
    }
}
