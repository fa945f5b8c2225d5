/*
 * A one-row ExportableReport: getReport compiles the inline JRXML template on every call,
 * getDataSource feeds it one map with VRN and VIN, and getPrintSettings returns an ExportRequest
 * of type REP_PDF with the timestamp, VIN and VRN. isExportable and prepareData share the run
 * counter, so after construction or prepareData exactly one call of isExportable answers true.
 */
package support;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import app.report.ExportableReport;
import equipment.EquipmentInfo;
import equipment.EquipmentType;
import equipment.ExportRequest;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;

/** A one-page report of a vehicle's VRN and VIN, printed as a calibration report PDF. */
public class SmallReport implements ExportableReport {

    /**
     * The detail band prints VRN and VIN separated by a space; its field names must match the map
     * keys set in getDataSource.
     */
    private static final String TEMPLATE = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
            + " name=\"small\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\""
            + " topMargin=\"20\" bottomMargin=\"20\"><field name=\"VRN\" class=\"java.lang.String\"/>"
            + "<field name=\"VIN\" class=\"java.lang.String\"/><detail><band height=\"20\"><textField>"
            + "<reportElement x=\"0\" y=\"0\" width=\"555\" height=\"20\"/><textElement><font fontName=\"SansSerif\"/></textElement>"
            + "<textFieldExpression><![CDATA[$F{VRN} + \" \" + $F{VIN}]]></textFieldExpression></textField></band></detail></jasperReport>";

    private final String vin;
    private final String vrn;
    private final long timestamp;
    /**
     * Starts at -1 so the first isExportable call gives ++run = 0 < 1, true, and the next gives 1
     * < 1, false.
     */
    private int run = -1;

    public SmallReport(String vin, String vrn, long timestamp) {
        this.vin = vin;
        this.vrn = vrn;
        this.timestamp = timestamp;
    }

    @Override
    public Path getReportPath() {
        return null;
    }

    @Override
    public JasperReport getReport() throws JRException {
        // Compiled anew on each call; nothing is cached between calls.
        return JasperCompileManager.compileReport(new ByteArrayInputStream(TEMPLATE.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public EquipmentInfo getPrintSettings() {
        return new ExportRequest(EquipmentType.REP_PDF, timestamp, vin, vrn);
    }

    @Override
    public JRDataSource getDataSource() {
        Map<String, Object> row = new HashMap<>();
        row.put("VRN", vrn);
        row.put("VIN", vin);
        // A single-row array yields one detail band, consistent with the page count of 1.
        return new JRMapArrayDataSource(new Object[] {row});
    }

    @Override
    public boolean isExportable() {
        return ++run < 1;
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public Map getExtraParameters() {
        return new HashMap();
    }

    @Override
    public void setPrintEnabled(boolean enabled) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void prepareData() {
        // Resets the counter so that the next isExportable call answers true once more.
        run = -1;
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public String getExportFileName() {
        return "small.xls";
    }
}
