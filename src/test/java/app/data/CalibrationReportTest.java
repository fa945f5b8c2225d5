/*
 * Builds the calibration certificate with JasperReports from the start drive's templates and
 * checks the exported PDF text. Class setup sets the validation plate offsets before any report
 * exists. Most tests go through pdfText: it sets the seal flag, prepares the data, and fills the
 * report with the resource bundle and the report's extra parameters. It then exports to PDF and
 * extracts the text of every page with whitespace collapsed. Tests that change the default locale
 * restore it in a finally block.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import app.config.ConfigType;
import app.config.Configuration;
import app.core.DriveManager;
import app.i18n.Translation;
import app.i18n.Translations;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import support.Ui;

/**
 * The calibration certificate made from the templates of the start drive.
 */
public class CalibrationReportTest {

    private static Translation text;

    @BeforeClass
    public static void startDrive() throws Exception {
        Configuration config = DriveManager.create(Ui.startDrive()).getConfig(ConfigType.DORDALIA);
        // Offsets 40 and 50 are set before any report is built; the plate test reads them back
        // from the report layout.
        config.setString("option.dialog.xParameterValidationPlate", "40");
        config.setString("option.dialog.yParameterValidationPlate", "50");
        text = Translations.getDefault();
    }

    @Test
    public void onlyACertificateWhoseSealWasNotConfirmedIsMarkedNotRegistered() throws Exception {
        Calibration calibration = new Calibration(false);
        calibration.getEnvironmentSection().setVin("WDB9066351S000009");
        calibration.getLimitSection().setSealNo("9700001");

        // The same calibration is printed twice, differing only in the seal flag that pdfText
        // sets.
        String confirmed = pdfText(calibration, true);
        assertTrue(confirmed, confirmed.contains("WDB9066351S000009") && confirmed.contains("9700001"));
        // The not-registered marker is compared as its translated text, so the check follows the
        // shipped language.
        assertFalse(confirmed, confirmed.contains(text.translate("WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED")));

        String unconfirmed = pdfText(calibration, false);
        assertTrue(unconfirmed, unconfirmed.contains(text.translate("WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED")));
    }

    @Test
    public void theTicked57dAndM1N1PartsArePrinted() throws Exception {
        Calibration calibration = new Calibration(false);
        calibration.getEnvironmentSection().setCalibration57b(true);
        calibration.getEnvironmentSection().setCalibration57d(true);
        calibration.getEnvironmentSection().setM1n1(true);
        calibration.getSummarySection().setSerialNumber("LIM-4711");
        Date manufactured = Date.from(Instant.parse("2023-05-15T00:00:00Z"));
        calibration.getSummarySection().setProductionDate(manufactured);
        calibration.getDateSection().setWireColor("violet");
        // Expected date built as the report prints it: medium style in the default locale, in UTC,
        // with spaces collapsed as pdfText does.
        DateFormat certificateDates = DateFormat.getDateInstance(DateFormat.MEDIUM);
        certificateDates.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = certificateDates.format(manufactured).replaceAll("\\s+", " ");

        String printed = pdfText(calibration, true);
        assertTrue(printed, printed.contains("LIM-4711") && printed.contains("violet") && printed.contains(date));

        // without 57b the speed limiter's own certificate
        calibration.getEnvironmentSection().setCalibration57b(false);
        // After 57b is cleared only the serial number and date are required; the wire colour is no
        // longer checked.
        printed = pdfText(calibration, true);
        assertTrue(printed, printed.contains("LIM-4711") && printed.contains(date));
    }

    @Test
    public void theValidationPlateSitsAtTheConfiguredOffsets() throws Exception {
        // getReport is read without prepareData, because only the layout is inspected.
        JasperReport report = new CalibrationReport(new Calibration(false), text).getReport();
        // The plate is the element keyed "validation plate" in the first band of the detail
        // section.
        JRElement plate = report.getDetailSection().getBands()[0].getElementByKey("validation plate");
        assertEquals(40, plate.getX());
        assertEquals(50, plate.getY());
    }

    @Test
    public void theWizardsCountryPageIsPrintedWithItsValues() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // The country pages printed depend on the default locale: Germany here, Italy further
            // below.
            Locale.setDefault(Locale.GERMANY);
            Calibration checks = new Calibration(false);
            // The plate answer is stored as a map-like string with the second radio button chosen.
            checks.getReportDetails().setValue("WC_PLATE", "{radio1=false, radio2=true}");
            checks.getReportDetails().setValue("WC_SEALS_REMOVED", "3");
            checks.getReportDetails().setValue("WC_NOTES", "Sensor cable renewed");
            // The expected answer is the data's own label for the second radio button, so the
            // check does not depend on the translation.
            String no = (String) checks.getData().get("WC_LABELS_2");
            String certificate = pdfText(checks, true);
            assertTrue(certificate, shows(certificate, "Installation plaque fitted", no) && shows(certificate, "Number of seals removed", "3")
                    && shows(certificate, "Notes", "Sensor cable renewed"));

            Locale.setDefault(Locale.ITALY);
            Calibration register = new Calibration(false);
            // Only the third activity checkbox is ticked: AT must print Yes and MT No.
            register.getReportDetails().setValue("CHECKBOX_ACTIVITY3", "true");
            certificate = pdfText(register, true);
            assertTrue(certificate, certificate.contains("Activity register") && shows(certificate, "Activity MT", "No")
                    && shows(certificate, "Activity AT", "Yes"));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static String pdfText(Calibration calibration, boolean sealConfirmed) throws Exception {
        // Sets the seal flag on the caller's calibration, so later calls on the same object
        // overwrite it.
        calibration.setSealNumberOK(sealConfirmed);
        CalibrationReport report = new CalibrationReport(calibration, text);
        report.prepareData();
        // The report must be exportable once its data is prepared, or the fill below would test
        // nothing useful.
        assertTrue(report.isExportable());
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("REPORT_RESOURCE_BUNDLE", Translations.getResourceBundle());
        // The report's own parameters are added after the bundle, so a same-named entry from the
        // report wins.
        parameters.putAll(report.getExtraParameters());
        byte[] pdf = JasperExportManager.exportReportToPdf(JasperFillManager.fillReport(report.getReport(), parameters, report.getDataSource()));
        PdfReader reader = new PdfReader(pdf);
        String text = "";
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text += new PdfTextExtractor(reader).getTextFromPage(page);
        // Pages are joined in order and every whitespace run becomes one space, so line breaks in
        // the PDF do not split expected phrases.
        return text.replaceAll("\\s+", " ");
    }

    /** The PDF text runs a caption and its value together, or not: spaces are left out of the comparison. */
    private static boolean shows(String text, String caption, String value) {
        // Removes every space from both sides, e.g. "Notes" + "Sensor cable renewed" is found
        // whether the PDF prints them apart or run together.
        return text.replace(" ", "").contains((caption + value).replace(" ", ""));
    }
}
