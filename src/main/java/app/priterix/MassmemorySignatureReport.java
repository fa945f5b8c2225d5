/*
 * Verifies the signatures in a download held by DeviceMaster and shows the results in a
 * SignaturePanel and in a one-page Jasper report. The constructor runs verifyAllSignatures, which
 * checks the member-state certificate in the overview block, then the VU certificate against it.
 * With the VU key it then checks the overview data, each activity record (through
 * verifyActivities, blockEndPosition, skipRecords and findNextRecordStart), events and faults,
 * technical data and detailed speed. The codes 1/0/-1 and a per-time activity text are kept in an
 * ActivityCheckState. populateResults fills activityTimes, which getActivityTable and
 * getExtraParameters read afterwards, so populateResults has to run first; the constructor runs
 * it.
 */
package app.priterix;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.form.theme.DateFormats;
import calendar.LocalizedCalendar;
import equipment.EquipmentInfo;
import device.DeviceMaster;
import device.DeviceException;
import activity.ActivityRecord;
import blocks.OverviewBlock;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;
import crypto.SignatureVerifier;
import util.ByteReader;
import app.table.ReportTableModel;

public class MassmemorySignatureReport extends DeviceReportBase {
    SignaturePanel signaturePanel; // Panel that contains data (selected, read and printable..)

    /**
     * Shared by the verification methods, which write to it, and by the panel and table methods,
     * which read from it.
     */
    ActivityCheckState checkingResults = new ActivityCheckState();

    /**
     * Stays null until populateResults runs. After that it holds the checked activity times as
     * Long seconds in ascending order.
     */
    Object[] activityTimes = null;

    private boolean parsingOK = false;
    /**
     * The entries are in ascending order and end with Integer.MAX_VALUE, so the scan in
     * findNextRecordStart always stops inside the array.
     */
    private static final int[] knownSids = { 0x7601, 0x7602, 0x7603, 0x7604, 0x7605, 0x7606, 0x7611, 0x7612, 0x7613,
            0x7614, 0x7615, Integer.MAX_VALUE };
    private DeviceMaster deviceMaster;

    /**
     * Verification must run before populateResults, because populateResults reads the stored
     * results and builds activityTimes.
     */
    public MassmemorySignatureReport(DeviceMaster deviceMaster, SignaturePanel jPanelSignatureChecking,
            boolean parsingOK) {
        super(deviceMaster);
        this.signaturePanel = jPanelSignatureChecking;
        this.panel = jPanelSignatureChecking;
        this.parsingOK = parsingOK;
        this.deviceMaster = deviceMaster;
        verifyAllSignatures();
        populateResults();
    }

    /**
     * One activity record may hold several signed blocks back to back. Each block is verified
     * without its optional two-byte header and its trailing 128-byte signature. Results are stored
     * per activity time; once a block of a record fails, the record stays NOK. With no activities
     * this returns true and the signature state becomes -1.
     */
    private boolean verifyActivities(SignatureVerifier signature) {
        boolean checkOK = true;
        byte[] data = new byte[0];
        byte[] signatureData = new byte[128];
        String checkingResultStr = "";
        try {
            if (deviceMaster.hasActivity()) {
                ActivityRecord[] activities = deviceMaster.getActivities();
                int offset = 0;
                // The loop stops at the first record whose check fails, and later records get no
                // activity entry.
                for (int k = 0; k < activities.length && checkOK; k++) {
                    int startPos = 0;
                    int end = 0;
                    int len = activities[k].getData().length;
                    data = activities[k].getData();
                    // Skip a leading 0x76 0x02 header when present

                    while (end != len) {
                        // Makes sure the two bytes read as a header exist. A startPos of -1 from
                        // findNextRecordStart fails the record here.
                        if (startPos < 0 || startPos + 2 > len) {
                            checkOK = false;
                            checkingResults.putActivityText(activities[k].getTime(), "NOK");
                            break;
                        }
                        if (activities[k].getData()[startPos] == 0x76
                                && activities[k].getData()[startPos + 1] == 0x02) {
                            offset = 2;
                        } else {
                            offset = 0;
                        }
                        // The end position is computed from after the header, and it includes the
                        // 128-byte signature.
                        end = blockEndPosition(activities[k].getData(), startPos + offset);
                        // Rejects an end before the data, an end past the data, or a block shorter
                        // than its own signature.
                        if (end < 0 || end > len || end - startPos - offset - 128 < 0) {
                            checkOK = false;
                            checkingResults.putActivityText(activities[k].getTime(), "NOK");
                            break;
                        }
                        // For example, with startPos 0, a 2-byte header and an end of 600, bytes 2
                        // to 471 (470 bytes) are the signed data and bytes 472 to 599 are the
                        // signature.
                        data = new byte[end - startPos - offset - 128];
                        System.arraycopy(activities[k].getData(), startPos + offset, data, 0, end - startPos - offset
                                - 128);
                        System.arraycopy(activities[k].getData(), end - 128, signatureData, 0, 128);

                        // The && with the earlier value keeps a failure from an earlier block of
                        // the same record.
                        checkOK = signature.verify(data, signatureData) && checkOK;
                        checkingResultStr = (checkOK) ? "OK" : "NOK";
                        // Every block writes under the record's time, so the entry shows the
                        // latest combined result for that record.
                        checkingResults.putActivityText(activities[k].getTime(), checkingResultStr);
                        // When more data follows, the next block start comes from
                        // findNextRecordStart. If it returns -1, the check at the top of the loop
                        // marks the record NOK on the next pass.
                        if (end != len) { // condition to be verified in case the
                            // end of block is the end of path
                            startPos = findNextRecordStart(0 + offset, end, activities[k].getData(), activities[k]
                                    .getTime());
                        }
                    }
                }
            } else {
                checkOK = true;
            }
        } catch (DeviceException ex) {
            // Only a DeviceException is caught here. Any other exception leaves the method.
            checkOK = false;
        }
        // The stored state is -1 when no activities exist, and 1 or 0 otherwise.
        int checkingResult = -1;
        if (deviceMaster.hasActivity()) {
            checkingResult = (checkOK) ? 1 : 0;
        }
        checkingResults.setSignatureState(checkingResult);
        return checkOK;
    }

    // Computes the end position of an activity block including its signature.
    private int blockEndPosition(byte[] data, int startPos) {
        int pos = startPos;
        // The first 7 bytes of the block are skipped before the first count is read.
        pos += 7;
        // Each group is a binary count of the given width followed by that many records of the given
        // size. For example, a two-byte count of 3 with 129-byte records advances 2 + 3*129 = 389
        // bytes. A -1 from any step passes through, because skipRecords rejects a negative
        // position.
        pos = skipRecords(data, pos, 2, 129);
        pos = skipRecords(data, pos, 2, 2);
        pos = skipRecords(data, pos, 1, 28);
        pos = skipRecords(data, pos, 2, 5);
        if (pos < 0) {
            return -1;
        }
        // signature
        pos += 128;
        return pos;
    }

    /**
     * Returns the position just after a count field and the records it announces. It checks only
     * that the count field itself fits inside the data. The records may extend past the end, which
     * verifyActivities rejects through its end check.
     */
    private int skipRecords(byte[] data, int pos, int countLength, int recordSize) {
        if (pos < 0 || pos + countLength > data.length) {
            return -1;
        }
        return pos + ByteReader.readInt(data, pos, countLength) * recordSize + countLength;
    }

    /**
     * Looks for the next block after position. At least 142 bytes must remain, otherwise it
     * returns -1. If the 2-byte value at position is in knownSids, position is accepted only when
     * the 4-byte value after it falls on the same day as timeReal, counting whole 86400-second
     * days. Otherwise the candidate is the next multiple of 251 past start, tested the same way.
     * For example, with start 2 and position 600, (600 - 2) % 251 = 96, so newPosition is 755.
     */
    private int findNextRecordStart(int start, int position, byte[] data, long timeReal) {
        int retVal = -1;
        if (data.length >= position + 142) {
            long additionalTimeReal = ByteReader.readInt(data, position, 4) / 86400;
            long knownTimeReal = timeReal / 86400;
            int nextSid = ByteReader.readInt(data, position, 2);
            int newPosition = position + 251 - (position - start) % 251;
            boolean found = false;
            // found ends up true only when nextSid equals the last entry that is not greater than
            // it. Because the list is sorted, that happens exactly when nextSid is in the list.
            for (int i = 0; nextSid >= knownSids[i]; i++) {
                found = (nextSid == knownSids[i]) ? true : false;
            }
            if (found) {
                if (ByteReader.readInt(data, position + 2, 4) / 86400 == knownTimeReal) {
                    retVal = position;
                } else {
                    retVal = -1;
                }
            } else if (newPosition + 4 <= data.length) {
                additionalTimeReal = ByteReader.readInt(data, newPosition, 4) / 86400;
                retVal = (additionalTimeReal == knownTimeReal) ? newPosition : -1;
            } else {
                retVal = -1;
            }
        }
        return retVal;
    }

    private void verifyAllSignatures() {
        // The state starts as OK and is lowered to NOK by any failed step. It becomes UNKNOWN when
        // there is no overview.
        signatureState = STATE_OK;
        if (deviceMaster.hasOverview()) {
            OverviewBlock overviewBlock = deviceMaster.getOverviewBlock();
            Certificate memberStateCertificate = new Certificate(overviewBlock.getCertificateData());
            boolean checkOK = memberStateCertificate.verify();
            // Id 28 stores the member-state certificate result in the vehicle slot, which is shown
            // as the certificate text.
            recordCheckResult(28, checkingResults, checkOK);

            if (checkOK) {
                RsaPublicKeyCertificate rSAPublicKeyCertificate = memberStateCertificate.getPublicKey();

                Certificate vuCertificate = new Certificate(overviewBlock.getVuCertificateData());
                checkOK = vuCertificate.verify(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate
                        .getExponent());
                SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);
                // Id 29 stores the VU certificate result in the current-usage slot, which is shown
                // as the VU certificate text.
                recordCheckResult(29, checkingResults, checkOK);

                if (checkOK) {
                    // The VU certificate's key builds the verifier that is used for every later
                    // step, including the activities.
                    rSAPublicKeyCertificate = vuCertificate.getPublicKey();
                    signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(), rSAPublicKeyCertificate
                            .getExponent());

                    byte[] data = new byte[0];
                    byte[] convData = new byte[0];
                    byte[] signatureData = new byte[0];
                    // steps run in the order 100, 101, 102, 103, 5; 104 ends the loop
                    int state = 100;
                    // The state is advanced inside the switch, so oldState keeps the id of the
                    // step whose data is checked after the switch.
                    int oldState = 0;
                    boolean dataToCheckExists = false;

                    while (state < 104) {
                        oldState = state;
                        switch (state) {
                        case 100:
                            // The overview is always checked, unlike the later blocks, which are
                            // checked only when present.
                            dataToCheckExists = true;
                            signatureData = overviewBlock.getSignature();
                            if (overviewBlock.getData().length >= 390) {
                                // The buffer is the overview length minus 388 bytes. It receives
                                // the overview bytes from index 390 at buffer index 2, and its
                                // first two bytes stay zero, because the common check drops two
                                // leading bytes. For example, a 1000-byte overview gives a
                                // 612-byte buffer, and overview bytes 390 to 871 get verified.
                                data = new byte[overviewBlock.getData().length - 194 - 194];
                                System.arraycopy(overviewBlock.getData(), 390, data, 2, data.length - 2);
                            } else {
                                // An overview shorter than 390 bytes leaves an empty buffer, which
                                // then fails the length check and is recorded as NOK.
                                data = new byte[0];
                            }
                            state = 101;
                            break;
                        case 101:
                            // Activities store their own result as the signature state inside
                            // verifyActivities. The flag is cleared so the common check below is
                            // skipped for this step.
                            checkOK = verifyActivities(signature);
                            dataToCheckExists = false;

                            if (!checkOK) {
                                signatureState = STATE_NOK;
                            }
                            state = 102;
                            break;
                        case 102:
                            // A missing block is skipped without a recorded result, and the
                            // overall state is not changed.
                            if (deviceMaster.hasEventsAndFaults()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getEventsFaultsData().getData();
                                signatureData = deviceMaster.getEventsFaultsData().getSignature();
                            }

                            state = 103;
                            break;
                        case 103:
                            if (deviceMaster.hasTechnicalData()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getTechnicalData().getData();
                                signatureData = deviceMaster.getTechnicalData().getSignature();
                            }
                            state = 5;
                            break;
                        case 5:
                            if (deviceMaster.hasDetailedSpeed()) {
                                dataToCheckExists = true;
                                data = deviceMaster.getDetailedSpeed().getData();
                                signatureData = deviceMaster.getDetailedSpeed().getSignature();
                            }

                            state = 104;
                            break;
                        }

                        if (dataToCheckExists) {
                            // The first 2 bytes and the last 128 bytes are dropped before
                            // verifying. The signature itself comes from getSignature. For
                            // example, a 300-byte block verifies 170 bytes.
                            if (data.length >= 2 + 128) {
                                convData = new byte[data.length - 2 - 128];
                                System.arraycopy(data, 2, convData, 0, convData.length);
                                checkOK = signature.verify(convData, signatureData);
                            } else {
                                checkOK = false;
                            }
                            if (!checkOK) {
                                signatureState = STATE_NOK;
                            }
                            recordCheckResult(oldState, checkingResults, checkOK);
                        }
                        // The flag is cleared after every pass so a skipped step cannot re-check
                        // the previous buffers.
                        dataToCheckExists = false;
                    }
                } else {
                    signatureState = STATE_NOK;
                }
            } else {
                signatureState = STATE_NOK;
            }
        } else {
            signatureState = STATE_UNKNOWN;
        }
        return;
    }

    /**
     * Converts the boolean into 1 or 0 and stores it by id. Id 5 (detailed speed) goes to the
     * faults slot, 28 to vehicle, 29 to current usage, 100 (overview) to parsing, 102 to events
     * and 103 (technical data) to identity. Any other id changes nothing.
     */
    private void recordCheckResult(int state, ActivityCheckState checkingResultMassmemory, boolean checkOK) {
        int checkingState = (checkOK) ? 1 : 0;

        switch (state) {
        case 5:
            checkingResultMassmemory.setFaultsState(checkingState);
            break;
        case 28:
            checkingResultMassmemory.setVehicleState(checkingState);
            break;
        case 29:
            checkingResultMassmemory.setCurrentUsageState(checkingState);
            break;
        case 100:
            checkingResultMassmemory.setParsingState(checkingState);
            break;
        case 102:
            checkingResultMassmemory.setEventsState(checkingState);
            break;
        case 103:
            checkingResultMassmemory.setIdentityState(checkingState);
            break;
        }
    }

    /**
     * print data to jPanelSignatureChecking.
     */
    public void populateResults() {
        // The log is cleared first, so repeated calls do not duplicate the activity entries.
        signaturePanel.clearLog();
        if (checkingResults != null) {
            // Each slot is shown under the item it actually holds. For example, the faults slot
            // holds the detailed speed result and is shown as the speed text.
            signaturePanel.setActivitiesText(stateText(checkingResults.getSignatureState()));
            signaturePanel.setSpeedText(stateText(checkingResults.getFaultsState()));
            signaturePanel.setEventsText(stateText(checkingResults.getEventsState()));
            signaturePanel.setOverviewText(stateText(checkingResults.getParsingState()));
            signaturePanel.setTechnicalDataText(stateText(checkingResults.getIdentityState()));
            signaturePanel.setCertificateText(stateText(checkingResults.getVehicleState()));
            signaturePanel.setVuCertificateText(stateText(checkingResults.getCurrentUsageState()));
            // The stored times are seconds, so they are multiplied by 1000 to build a Date.
            SortedSet sortedSet = checkingResults.sortedActivityTimes();
            activityTimes = sortedSet.toArray();
            for (int i = 0; i < activityTimes.length; i++) {
                LocalizedCalendar cal = new LocalizedCalendar(
                                                new Date(((Long) activityTimes[i]).longValue() * 1000),
                                                7,
                                                DateFormats.getInstance().getLocale());

                // The last argument is true only for the final entry. The text is the translation
                // of the stored OK or NOK key.
                signaturePanel.addEntry(
                        cal,
                        ": "
                                + translator.translate("WORKSHOP.CALIBRATION."
                                        + checkingResults.getActivityText(((Long) activityTimes[i]).longValue()))
                                + "\n", activityTimes.length - 1 == i);
            }
        } else {
            // Without a holder, the five data rows show UNKNOWN, and activityTimes is not filled.
            String text = stateText(-1);
            signaturePanel.setActivitiesText(text);
            signaturePanel.setSpeedText(text);
            signaturePanel.setEventsText(text);
            signaturePanel.setOverviewText(text);
            signaturePanel.setTechnicalDataText(text);
        }
        // The parsing row reflects only the constructor flag, not any signature check.
        if (parsingOK) {
            signaturePanel.setParsingStateText(stateText(1));
        } else {
            signaturePanel.setParsingStateText(stateText(0));
        }
    }

    /**
     * Maps 1 to the translated OK key, 0 to NOK and -1 to UNKNOWN. Any other code gives an empty
     * string.
     */
    private String stateText(int state) {
        String retVal = "";
        switch (state) {
        case 1:
            retVal = translator.translate("WORKSHOP.CALIBRATION.OK");
            break;
        case 0:
            retVal = translator.translate("WORKSHOP.CALIBRATION.NOK");
            break;
        case -1:
            retVal = translator.translate("WORKSHOP.CALIBRATION.UNKNOWN");
            break;
        }
        return retVal;
    }

    /**
     * get report table.
     */
    public ReportTableModel[] getSignatureTable() {
        // Builds one row. Its column names are the field names the report reads through
        // JRTableModelDataSource, and each column takes its value from the slot that
        // recordCheckResult filled for that item.
        String[] colHeaders = null;

        int colSize = 8;
        colHeaders = new String[colSize];
        colHeaders[0] = "signDetailedSpeed";
        colHeaders[1] = "signActivities";
        colHeaders[2] = "signOverview";
        colHeaders[3] = "signTechnicalData";
        colHeaders[4] = "signEventsAndFaults";
        colHeaders[5] = "signParsingDate";
        colHeaders[6] = "memberStateCertificate";
        colHeaders[7] = "vuCertificate";

        Object[][] values = new Object[1][colHeaders.length];

        // The detailed speed column reads the faults slot, because step 5 stores its result there.
        values[0][0] = stateText(checkingResults.getFaultsState());
        values[0][1] = stateText(checkingResults.getSignatureState());
        values[0][2] = stateText(checkingResults.getParsingState());
        values[0][3] = stateText(checkingResults.getIdentityState());
        values[0][4] = stateText(checkingResults.getEventsState());
        if (parsingOK) {
            values[0][5] = stateText(1);
        } else {
            values[0][5] = stateText(0);
        }
        values[0][6] = stateText(checkingResults.getVehicleState());
        values[0][7] = stateText(checkingResults.getCurrentUsageState());

        // and make table
        ReportTableModel[] tvs = { new ReportTableModel(values, colHeaders) };

        return tvs;
    }

    /**
     * get activity table.
     */
    public ReportTableModel[] getActivityTable() {
        // activity checking list table
        int colSize = 2;
        // Builds one row per activity time, holding the date and the translated OK or NOK text. It
        // reads activityTimes, so populateResults must have filled it first.
        String[] colHeaders = new String[colSize];
        colHeaders[0] = "activityDate";
        colHeaders[1] = "activityCheckedMessage";

        Object[][] values = new Object[activityTimes.length][colSize];
        for (int i = 0; i < activityTimes.length; i++) {
            // The times are seconds, so they are multiplied by 1000 to build the Date.
            values[i][0] = new Date(((Long) activityTimes[i]).longValue() * 1000);
            values[i][1] = translator.translate("WORKSHOP.CALIBRATION."
                    + checkingResults.getActivityText(((Long) activityTimes[i]).longValue()));
        }

        // and make table

        ReportTableModel[] tvs = { new ReportTableModel(values, colHeaders) };

        return (tvs);
    }

    @Override
    public Path getReportPath() {
        // The template file is resolved inside the Jasper directory taken from the runtime
        // configuration.
        return (DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY)
                .resolve("ViewerCheckSignatureMass.jasper"));
    }

    @Override
    public EquipmentInfo getPrintSettings() {
        return null;
    }

    @Override
    public JRDataSource getDataSource() {
        // The main data source holds a single record, which is the map built by the base class's
        // buildDevicePrintData.
        Hashtable printData = buildDevicePrintData();
        Object data[] = { printData };
        JRDataSource jrds = new JRMapArrayDataSource(data);
        return (jrds);
    }

    /**
     * Counts the pages handed out since the last prepareData. A value of -1 means none have been
     * handed out yet.
     */
    int pageIndex = -1;

    @Override
    public boolean isExportable() {
        // The first call after prepareData returns true and every later call returns false, so
        // exactly one page is exported per reset.
        pageIndex++;
        return pageIndex < 1;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void prepareData() {
        // Must be called before each export run, or isExportable keeps returning false.
        pageIndex = -1;
    }

    @Override
    public Map getExtraParameters() {
        String jasperReportPath = DriveManager.getInstance().getConfig(ConfigType.RUNTIME)
                .getPath(RuntimeConfig.JASPER_PATH_KEY).toString();
        // Both tables are rebuilt on each call and passed to the report as the
        // SignatureCheckingList and ActivitiesList data sources.
        ReportTableModel tvs = this.getSignatureTable()[0];
        ReportTableModel tvsActivities = this.getActivityTable()[0];
        JRTableModelDataSource signatureChecking = new JRTableModelDataSource(tvs);
        JRTableModelDataSource activities = new JRTableModelDataSource(tvsActivities);
        Map params = new HashMap();
        // The directory value ends with a separator.
        params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
        params.put("SignatureCheckingList", signatureChecking);
        params.put("ActivitiesList", activities);
        return (params);
    }

    @Override
    public void setPrintEnabled(boolean print) {

    }

    @Override
    public void setLoading(boolean export) {

    }

    @Override
    public int getPageCount() {
        // Matches isExportable, which allows a single page.
        return 1;
    }
}
