package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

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
        config.setString("option.dialog.xParameterValidationPlate", "40");
        config.setString("option.dialog.yParameterValidationPlate", "50");
        text = Translations.getDefault();
    }

    @Test
    public void onlyACertificateWhoseSealWasNotConfirmedIsMarkedNotRegistered() throws Exception {
        Calibration calibration = new Calibration(false);
        calibration.getEnvironmentSection().setVin("WDB9066351S000009");
        calibration.getLimitSection().setSealNo("9700001");

        String confirmed = pdfText(calibration, true);
        assertTrue(confirmed, confirmed.contains("WDB9066351S000009") && confirmed.contains("9700001"));
        assertFalse(confirmed, confirmed.contains(text.translate("WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED")));

        String unconfirmed = pdfText(calibration, false);
        assertTrue(unconfirmed, unconfirmed.contains(text.translate("WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED")));
    }

    @Test
    public void theValidationPlateSitsAtTheConfiguredOffsets() throws Exception {
        JasperReport report = new CalibrationReport(new Calibration(false), text).getReport();
        JRElement plate = report.getDetailSection().getBands()[0].getElementByKey("validation plate");
        assertEquals(40, plate.getX());
        assertEquals(50, plate.getY());
    }

    private static String pdfText(Calibration calibration, boolean sealConfirmed) throws Exception {
        calibration.setSealNumberOK(sealConfirmed);
        CalibrationReport report = new CalibrationReport(calibration, text);
        report.prepareData();
        assertTrue(report.isExportable());
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("REPORT_RESOURCE_BUNDLE", Translations.getResourceBundle());
        parameters.putAll(report.getExtraParameters());
        byte[] pdf = JasperExportManager.exportReportToPdf(JasperFillManager.fillReport(report.getReport(), parameters, report.getDataSource()));
        return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1).replaceAll("\\s+", " ");
    }
}
