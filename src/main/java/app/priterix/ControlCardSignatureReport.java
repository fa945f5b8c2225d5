/*
 * Verifies the signatures stored on a card read through CardDataInterface and shows the outcome
 * both in a SignatureDetailsPanel and as a one-page Jasper report. The constructor runs
 * verifyCardSignatures, which follows a chain: the CA certificate, then the card certificate
 * checked against the CA key, then each signed card file checked against the card key. Results per
 * item go into a CheckingStateHolder through recordCheckResult, and the overall result goes into
 * signatureState. fillCheckResults and getSignatureTable turn the 1/0/-1 codes into translated
 * text through stateText. The report methods feed Jasper, and prepareData resets the page counter
 * that isExportable consumes.
 */
package app.priterix;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapArrayDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import app.config.ConfigType;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import cardblock.CertificateBlock;
import card.CardDataInterface;
import equipment.EquipmentInfo;
import certificate.Certificate;
import certificate.RsaPublicKeyCertificate;
import crypto.SignatureVerifier;
import app.table.ReportTableModel;

public class ControlCardSignatureReport extends CardReportBase {

    /**
     * Values 0 to 10 must stay equal to STATE_0 to STATE_10, because the verification loop passes
     * its current state straight to recordCheckResult as the check id. Values 11 and 12 identify
     * the CA and card certificate checks.
     */
    public static final int CHECK_BLOCK_0 = 0;
    public static final int CHECK_BLOCK_1 = 1;
    public static final int CHECK_BLOCK_2 = 2;
    public static final int CHECK_BLOCK_3 = 3;
    public static final int CHECK_BLOCK_4 = 4;
    public static final int CHECK_BLOCK_5 = 5;
    public static final int CHECK_BLOCK_6 = 6;
    public static final int CHECK_BLOCK_7 = 7;
    public static final int CHECK_BLOCK_8 = 8;
    public static final int CHECK_BLOCK_9 = 9;
    public static final int CHECK_BLOCK_10 = 10;
    public static final int CHECK_BLOCK_11 = 11;
    public static final int CHECK_BLOCK_12 = 12;
    public static final int CHECK_BLOCK_13 = 13;
    public static final int CHECK_BLOCK_14 = 14;
    public static final int CHECK_BLOCK_15 = 15;
    public static final int CHECK_BLOCK_16 = 16;
    public static final int CHECK_BLOCK_17 = 17;
    public static final int CHECK_BLOCK_18 = 18;
    public static final int CHECK_BLOCK_19 = 19;
    public static final int CHECK_BLOCK_20 = 20;
    public static final int CHECK_BLOCK_21 = 21;

    /**
     * STATE_0 to STATE_10 each select one signed card file in the verification loop, and STATE_11
     * is the loop bound.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;
    private static final int STATE_9 = 9;
    private static final int STATE_10 = 10;
    private static final int STATE_11 = 11;
    private static final int STATE_12 = 12;

    SignatureDetailsPanel cardPanel; // Panel that contains data (selected, read and printable..)
    /**
     * Created at construction and filled by verifyCardSignatures. An item that is never checked
     * keeps whatever value the holder starts with.
     */
    private CheckingStateHolder checkingResults = new CheckingStateHolder();
    /**
     * Refers to the same card object that is handed to the base class. All verification reads go
     * through this field.
     */
    private CardDataInterface cardData3;
    /**
     * Comes from the caller and is shown as its own parsing row. The signature checks never change
     * it.
     */
    private boolean parsingOK = false;

    /**
     * The panel must be assigned before the two calls, and verification must run before
     * fillCheckResults, because fillCheckResults reads the results that verification writes.
     */
    public ControlCardSignatureReport(CardDataInterface cardDataInterface, SignatureDetailsPanel jPanelSignatureChecking,
            boolean parsingOK) {
        super(cardDataInterface);
        this.cardData3 = cardDataInterface;
        this.cardPanel = jPanelSignatureChecking;
        // The panel is also stored in the base class field, so base class code sees the same
        // panel.
        this.panel = jPanelSignatureChecking;
        this.parsingOK = parsingOK;
        verifyCardSignatures();
        fillCheckResults();
    }

    /**
     * print data to jPanelSignatureChecking.
     */
    public void fillCheckResults() {
        // If no holder exists, every row shows the UNKNOWN text. Otherwise each row shows the
        // stored code for its item.
        if (checkingResults != null) {
            cardPanel.setApplicationId(stateText(checkingResults.getApplicationIdState()));
            cardPanel.setDownloadDriver(stateText(checkingResults.getDownloadDriverState()));
            cardPanel.setDrivingLicense(stateText(checkingResults.getDrivingLicenseState()));
            cardPanel.setFaultsData(stateText(checkingResults.getFaultsDataState()));
            cardPanel.setVehicleUsed(stateText(checkingResults.getVehicleUsedState()));
            cardPanel.setCaCertificate(stateText(checkingResults.getCaCertificateState()));
            cardPanel.setDriverActivity(stateText(checkingResults.getDriverActivityState()));
            cardPanel.setEventsData(stateText(checkingResults.getEventsDataState()));
            cardPanel.setCurrentUsage(stateText(checkingResults.getCurrentUsageState()));
            cardPanel.setSpecificCond(stateText(checkingResults.getSpecificCondState()));
            cardPanel.setPlaces(stateText(checkingResults.getPlacesState()));
            cardPanel.setCardCertificate(stateText(checkingResults.getCardCertificateState()));
            cardPanel.setIdentification(stateText(checkingResults.getIdentificationState()));
        } else {
            // The UNKNOWN text is translated once and reused for every row.
            String text = stateText(-1);
            cardPanel.setApplicationId(text);
            cardPanel.setDownloadDriver(text);
            cardPanel.setDrivingLicense(text);
            cardPanel.setFaultsData(text);
            cardPanel.setVehicleUsed(text);
            cardPanel.setCaCertificate(text);
            cardPanel.setDriverActivity(text);
            cardPanel.setEventsData(text);
            cardPanel.setCurrentUsage(text);
            cardPanel.setSpecificCond(text);
            cardPanel.setPlaces(text);
            cardPanel.setParsingState(text);
            cardPanel.setCardCertificate(text);
            cardPanel.setIdentification(text);
        }
        // The parsing row depends only on the constructor flag. It is written after both branches,
        // so it replaces the UNKNOWN text set in the else branch.
        if (parsingOK) {
            cardPanel.setParsingState(stateText(1));
        } else {
            cardPanel.setParsingState(stateText(0));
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
     * Builds a one-row table. JRTableModelDataSource exposes each column by its name, so these 14
     * header strings are the field names the report reads. Columns 0 to 12 come from the holder
     * and column 13 comes from parsingOK.
     */
    public ReportTableModel[] getSignatureTable() {
        int colSize = 14;
        String[] colHeaders = new String[colSize];
        colHeaders[0] = "caCertificate";
        colHeaders[1] = "cardCertificate";
        colHeaders[2] = "signApplicationIdentification";
        colHeaders[3] = "signDownloadDriver";
        colHeaders[4] = "signSpecificCond";
        colHeaders[5] = "signCurrentUsage";
        colHeaders[6] = "signDriverActivity";
        colHeaders[7] = "signVehicleUsed";
        colHeaders[8] = "signDrivingLicenseInfo";
        colHeaders[9] = "signEventsData";
        colHeaders[10] = "signFaultsData";
        colHeaders[11] = "signIdentification";
        colHeaders[12] = "signPlaces";
        colHeaders[13] = "parsingState";

        // Every cell starts as an empty string, so each column has a value even when no holder
        // exists.
        Object[][] values = new Object[1][colHeaders.length];
        for (int i = 0; i < colHeaders.length; i++) {
            values[0][i] = "";
        }

        if (checkingResults != null) {
            values[0][0] = stateText(checkingResults.getCaCertificateState());
            values[0][1] = stateText(checkingResults.getCardCertificateState());
            values[0][2] = stateText(checkingResults.getApplicationIdState());
            values[0][3] = stateText(checkingResults.getDownloadDriverState());
            values[0][4] = stateText(checkingResults.getSpecificCondState());
            values[0][5] = stateText(checkingResults.getCurrentUsageState());
            values[0][6] = stateText(checkingResults.getDriverActivityState());
            values[0][7] = stateText(checkingResults.getVehicleUsedState());
            values[0][8] = stateText(checkingResults.getDrivingLicenseState());
            values[0][9] = stateText(checkingResults.getEventsDataState());
            values[0][10] = stateText(checkingResults.getFaultsDataState());
            values[0][11] = stateText(checkingResults.getIdentificationState());
            values[0][12] = stateText(checkingResults.getPlacesState());
        }
        if (parsingOK) {
            values[0][13] = stateText(1);
        } else {
            values[0][13] = stateText(0);
        }

        // and make table
        ReportTableModel[] tvs = { new ReportTableModel(values, colHeaders) };

        return tvs;
    }

    /**
     * The checks run in trust order. Each later step uses the public key taken from the
     * certificate verified just before it, so a failure stops all later checks and the overall
     * state becomes NOK.
     */
    private void verifyCardSignatures() {
        // STATE_UNKNOWN means no CA certificate was present, STATE_OK means every check passed, and
        // STATE_NOK means a check failed or an exception was thrown.
        signatureState = STATE_UNKNOWN;
        try {
            // Without a CA certificate nothing else is checked, and the overall state stays
            // UNKNOWN.
            if (cardData3.hasCaCertificate()) {
                CertificateBlock efCaCertificateCommon = cardData3.getCaCertificate();

                // The CA certificate is verified on its own with the no-argument verify, and the
                // result is stored under CHECK_BLOCK_11.
                Certificate caCertificate = new Certificate(efCaCertificateCommon.getCertificateData());
                boolean checkOK = caCertificate.verify();
                recordCheckResult(CHECK_BLOCK_11, checkingResults, checkOK);

                if (checkOK) {
                    // The CA public key's modulus and exponent are used to check the card
                    // certificate.
                    RsaPublicKeyCertificate rSAPublicKeyCertificate = caCertificate.getPublicKey();

                    if (cardData3.hasCardCertificate()) {
                        Certificate cardCertificate = new Certificate(
                                cardData3.getCardCertificate().getCertificateData());
                        checkOK = cardCertificate.verify(rSAPublicKeyCertificate.getModulus(),
                                rSAPublicKeyCertificate.getExponent());
                        SignatureVerifier signature = new SignatureVerifier(new byte[128], new byte[8]);
                        recordCheckResult(CHECK_BLOCK_12, checkingResults, checkOK);

                        // The card certificate's key builds the verifier that checks every card
                        // file in the loop below.
                        rSAPublicKeyCertificate = cardCertificate.getPublicKey();
                        signature = new SignatureVerifier(rSAPublicKeyCertificate.getModulus(),
                                rSAPublicKeyCertificate.getExponent());

                        // The per-file checks run only when the card certificate passed. Otherwise
                        // the state becomes NOK and no per-file result is recorded.
                        if (checkOK) {
                            // These buffers are reused from one file to the next. When a file is
                            // absent they keep the previous file's bytes, but dataToCheckExists
                            // stays false, so those bytes are not verified again.
                            byte[] data = new byte[0];
                            byte[] convData = new byte[0];
                            byte[] convSignature = new byte[0];
                            byte[] signatureData = new byte[0];
                            int state = STATE_0;
                            boolean dataToCheckExists = false;
                            // Each pass loads at most one file for the current state, verifies it,
                            // and then moves on to the next state. The loop ends after STATE_10.
                            while (state < STATE_11) {
                                switch (state) {
                                case STATE_0:
                                    if (cardData3.hasApplicationIdentification()) {
                                        signatureData = cardData3.getApplicationIdentificationSignature();
                                        // A file that is present but has an empty signature counts
                                        // as nothing to check, and no result is recorded for it.
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getApplicationIdentificationData();
                                    }
                                    break;
                                case STATE_1:
                                    if (cardData3.hasDownloadDriver()) {
                                        signatureData = cardData3.getDownloadDriverSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getDownloadDriverData();
                                    }
                                    break;
                                case STATE_2:
                                    if (cardData3.hasSpecificCond()) {
                                        signatureData = cardData3.getSpecificCondSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getSpecificCondData();
                                    }
                                    break;
                                case STATE_3:
                                    if (cardData3.hasCurrentUsage()) {
                                        signatureData = cardData3.getCurrentUsageSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getCurrentUsageData();
                                    }
                                    break;
                                case STATE_4:
                                    if (cardData3.hasDriverActivity()) {
                                        signatureData = cardData3.getDriverActivitySignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getDriverActivityData();
                                    }
                                    break;
                                case STATE_5:
                                    if (cardData3.hasVehicleUsed()) {
                                        signatureData = cardData3.getVehicleUsedSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getVehicleUsedData();
                                    }
                                    break;
                                case STATE_6:
                                    if (cardData3.hasDrivingLicense()) {
                                        signatureData = cardData3.getDrivingLicenseSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getDrivingLicenseData();
                                    }
                                    break;
                                case STATE_7:
                                    if (cardData3.hasEventsData()) {
                                        signatureData = cardData3.getEventsDataSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getEventsDataData();
                                    }
                                    break;
                                case STATE_8:
                                    if (cardData3.hasFaultsData()) {
                                        signatureData = cardData3.getFaultsDataSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getFaultsDataData();
                                    }
                                    break;
                                case STATE_9:
                                    if (cardData3.hasIdentification()) {
                                        signatureData = cardData3.getIdentificationSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getIdentificationData();
                                    }
                                    break;
                                case STATE_10:
                                    if (cardData3.hasPlaces()) {
                                        signatureData = cardData3.getPlacesSignature();
                                        dataToCheckExists = signatureData.length > 0;
                                        data = cardData3.getPlacesData();
                                    }
                                    break;
                                }

                                if (dataToCheckExists) {
                                    // the first 5 bytes of data and signature are skipped
                                    if (signatureData.length > 5 && data.length >= 5) {
                                        // For example, 20 data bytes and a 133-byte signature
                                        // become 15 and 128 bytes. Data of exactly 5 bytes gives
                                        // an empty array that is still verified.
                                        convData = new byte[data.length - 5];
                                        convSignature = new byte[signatureData.length - 5];
                                        System.arraycopy(data, 5, convData, 0, convData.length);
                                        System.arraycopy(signatureData, 5, convSignature, 0, convSignature.length);
                                        checkOK = signature.verify(convData, convSignature);
                                    } else {
                                        // A signature of 5 bytes or fewer, or data shorter than 5
                                        // bytes, is recorded as a failed check instead of being
                                        // verified.
                                        checkOK = false;
                                    }
                                    // The loop state doubles as the check id. This works only
                                    // because CHECK_BLOCK_0 to CHECK_BLOCK_10 equal STATE_0 to
                                    // STATE_10.
                                    recordCheckResult(state, checkingResults, checkOK);
                                }
                                state++;
                                // The flag is cleared so the next state does not re-verify stale
                                // buffers when its file is absent.
                                dataToCheckExists = false;
                                // A skipped file leaves checkOK at the previous step's value. Once
                                // any check has set the state to STATE_NOK, it stays so for the
                                // rest of the loop.
                                if (checkOK) {
                                    if (signatureState != STATE_NOK) // if no state error occurred.
                                    {
                                        signatureState = STATE_OK;
                                    }
                                } else {
                                    signatureState = STATE_NOK;
                                }
                            }
                        } else {
                            signatureState = STATE_NOK;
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
        } catch (Exception ex) {
            // Any exception raised anywhere in the chain sets the overall state to NOK. Per-item
            // results recorded before the exception stay in the holder.
            ex.printStackTrace();
            signatureState = STATE_NOK;
        }
        return;
    }

    /**
     * Converts the boolean into 1 or 0 and stores it in the holder slot chosen by the check id.
     * Ids outside 0 to 12 change nothing.
     */
    private void recordCheckResult(int state, CheckingStateHolder checkingResultControlCard, boolean checkOK) {
        int checkingState = (checkOK) ? 1 : 0;

        switch (state) {
        case CHECK_BLOCK_0:
            checkingResultControlCard.setApplicationIdState(checkingState);
            break;
        case CHECK_BLOCK_1:
            checkingResultControlCard.setDownloadDriverState(checkingState);
            break;
        case CHECK_BLOCK_2:
            checkingResultControlCard.setSpecificCondState(checkingState);
            break;
        case CHECK_BLOCK_3:
            checkingResultControlCard.setCurrentUsageState(checkingState);
            break;
        case CHECK_BLOCK_4:
            checkingResultControlCard.setDriverActivityState(checkingState);
            break;
        case CHECK_BLOCK_5:
            checkingResultControlCard.setVehicleUsedState(checkingState);
            break;
        case CHECK_BLOCK_6:
            checkingResultControlCard.setDrivingLicenseState(checkingState);
            break;
        case CHECK_BLOCK_7:
            checkingResultControlCard.setEventsDataState(checkingState);
            break;
        case CHECK_BLOCK_8:
            checkingResultControlCard.setFaultsDataState(checkingState);
            break;
        case CHECK_BLOCK_9:
            checkingResultControlCard.setIdentificationState(checkingState);
            break;
        case CHECK_BLOCK_10:
            checkingResultControlCard.setPlacesState(checkingState);
            break;
        case CHECK_BLOCK_11:
            checkingResultControlCard.setCaCertificateState(checkingState);
            break;
        case CHECK_BLOCK_12:
            checkingResultControlCard.setCardCertificateState(checkingState);
            break;
        }
    }

    /**
     * Returns the overall state set by verifyCardSignatures, which is one of STATE_OK, STATE_NOK
     * or STATE_UNKNOWN.
     */
    public int getCheckState() {
        return signatureState;
    }

    @Override
    public boolean isNotOk() {
        // This is true for NOK and also for UNKNOWN, so a card without a CA certificate also
        // counts as not OK.
        return (signatureState != STATE_OK);
    }

    @Override
    public Path getReportPath() {
        // The template file is resolved inside the Jasper directory taken from the runtime
        // configuration.
        return (DriveManager.getInstance().getConfig(ConfigType.RUNTIME).getPath(RuntimeConfig.JASPER_PATH_KEY)
                .resolve("ViewerCheckSignatureCard.jasper"));
    }

    @Override
    public EquipmentInfo getPrintSettings() {
        return null;
    }

    @Override
    public JRDataSource getDataSource() {
        // The main data source holds a single record, which is the map built by the base class's
        // buildCardPrintData.
        Hashtable printData = buildCardPrintData();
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
        // The first call after prepareData raises the counter to 0 and returns true. The next call
        // raises it to 1 and returns false, so exactly one page is exported per reset.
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
        // The signature table is rebuilt on each call from the current results and passed to the
        // report as the SignatureCheckingList data source.
        ReportTableModel tvs = this.getSignatureTable()[0];
        JRTableModelDataSource signatureChecking = new JRTableModelDataSource(tvs);
        Map params = new HashMap();
        // The directory separator is appended to the path.
        params.put("VDO_LOGO_DIR", jasperReportPath + File.separator);
        params.put("SignatureCheckingList", signatureChecking);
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
