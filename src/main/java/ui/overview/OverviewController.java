/*
 * Fills the common-data overview panel from the loaded card data, and refresh can be called again
 * to rewrite the panel fields it touches. The constructor stores the panel and runs refresh once.
 * Refresh works in three sections, identification, vehicle data and GNSS data, each in its own try
 * block, so a failure in one clears only that section's fields and leaves the others filled. The
 * identification section prefers card identification over EF identification and blanks its fields
 * when neither exists.
 */
package ui.overview;

import app.card.CardNumbers;
import app.form.theme.AnnexDescriptions;
import app.report.CardReportBase;
import card.CardDataInterface;
import app.card.identification.CardIdentification;
import card.blocks.VehicleData;
import app.card.ef.EfIdentification;
import card.gnss.GnssData;
import data.DataException;
import app.i18n.Translation;
import ui.panels.JPanelOverviewCommonData;

public class OverviewController extends CardReportBase {
    private JPanelOverviewCommonData commonDataView;

    /**
     * Hold the data last shown for each section; each is assigned only when its section is
     * displayed and otherwise keeps its earlier value.
     */
    private CardIdentification cardIdentification = null;
    private VehicleData vehicleData = null;
    private GnssData gnssData = null;

    public OverviewController(Translation translation, CardDataInterface cardDataInterface, JPanelOverviewCommonData jPanelOverviewCommonData) {
        super(translation, cardDataInterface);
        commonDataView = jPanelOverviewCommonData;
        // Fills the panel straight away, so it shows data from construction on.
        refresh();
    }

    public void refresh() {
        try {
            // Card identification wins when both it and EF identification exist; the EF branch is
            // reached only when this returns null.
            if (cardData.getCardIdentification() != null) {
                cardIdentification = cardData.getCardIdentification();
                commonDataView.setNation(AnnexDescriptions.nationCode(cardIdentification.getIssuingMemberState()));
                commonDataView.setCardNumber(cardIdentification.getCardNumber());
                commonDataView.setCardIdentification(CardNumbers.formatCardIdentification(cardIdentification));
                // First names and surname are joined with one space, so an empty first-names value
                // leaves a leading space.
                commonDataView.setHolderName(cardIdentification.getHolderFirstNames() + " " + cardIdentification.getHolderSurname());
                commonDataView.setBirthDate(formatDate(cardIdentification.getBirthDate()));

                // Card identification times are multiplied by 1000 before formatting, whereas the
                // EF branch passes its times unscaled.
                commonDataView.setIssueDate(formatDateTime(cardIdentification.getIssueDate() * 1000L));
                commonDataView.setValidityBegin(formatDateTime(cardIdentification.getValidityBegin() * 1000L));
                commonDataView.setExpiryDate(formatDateTime(cardIdentification.getExpiryDate() * 1000L));
                commonDataView.setIssuingAuthority(cardIdentification.getIssuingAuthority());

                // Shows the card-detail area, then hides and empties the EF-only fields so values
                // from an earlier EF display do not remain.
                commonDataView.setCardDetailsVisible(true);
                commonDataView.setEfDetailsVisible(false);
                commonDataView.setEfReference("");
                commonDataView.setEfDescription("");

            } else if (cardData.getEfIdentification() != null) {
                EfIdentification efIdentification = cardData.getEfIdentification();
                commonDataView.setNation(AnnexDescriptions.nationCode(efIdentification.getIssuingMemberState()));
                commonDataView.setCardNumber(efIdentification.getCardNumber());
                commonDataView.setCardIdentification(CardNumbers.formatEfIdentification(efIdentification));
                commonDataView.setHolderName(efIdentification.getHolderFirstNames() + " " + efIdentification.getHolderSurname());
                // EF identification has no birth date, so the field is blanked to stop an earlier
                // card value from lingering.
                commonDataView.setBirthDate("");

                commonDataView.setIssueDate(formatDateTime(efIdentification.getIssueDate()));
                commonDataView.setValidityBegin(formatDateTime(efIdentification.getValidityBegin()));
                commonDataView.setExpiryDate(formatDateTime(efIdentification.getExpiryDate()));
                commonDataView.setIssuingAuthority(efIdentification.getIssuingAuthority());

                // Mirrors the card branch: the card-detail area is hidden and the EF area shown
                // and filled, including its own copies of holder name and issuing authority.
                commonDataView.setCardDetailsVisible(false);
                commonDataView.setEfDetailsVisible(true);
                commonDataView.setEfReference(efIdentification.getReference());
                commonDataView.setEfDescription(efIdentification.getDescription());
                commonDataView.setEfHolderName(efIdentification.getHolderFirstNames() + " " + efIdentification.getHolderSurname());
                commonDataView.setEfIssuingAuthority(efIdentification.getIssuingAuthority());

            } else {
                // With neither identification present, all identification text is cleared and the
                // EF area hidden.
                commonDataView.setNation("");
                commonDataView.setCardNumber("");
                commonDataView.setCardIdentification("");
                commonDataView.setHolderName("");
                commonDataView.setBirthDate("");

                commonDataView.setIssueDate("");
                commonDataView.setValidityBegin("");
                commonDataView.setExpiryDate("");
                commonDataView.setIssuingAuthority("");

                commonDataView.setEfDetailsVisible(false);
                commonDataView.setEfReference("");
                commonDataView.setEfDescription("");
                commonDataView.setEfHolderName("");
                commonDataView.setEfIssuingAuthority("");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            commonDataView.setNation("");
            commonDataView.setCardNumber("");
            commonDataView.setCardIdentification("");
            commonDataView.setHolderName("");
            commonDataView.setBirthDate("");

            commonDataView.setIssueDate("");
            commonDataView.setValidityBegin("");
            commonDataView.setExpiryDate("");
            commonDataView.setIssuingAuthority("");

            commonDataView.setEfReference("");
            commonDataView.setEfDescription("");
            commonDataView.setEfHolderName("");
            commonDataView.setEfIssuingAuthority("");
        }

        try {
            // Vehicle data is shown only when it is flagged present, non-null and has a positive
            // date, so a zero date counts as absent; its date is also scaled by 1000.
            if (cardData.hasVehicleData() && cardData.getVehicleData() != null && cardData.getVehicleData().getDate() > 0) {
                vehicleData = cardData.getVehicleData();
                commonDataView.setVehicleDataDate(formatDateTime(vehicleData.getDate() * 1000L));
                commonDataView.setVehicleDataVisible(true);
            } else {
                commonDataView.setVehicleDataDate("");
                commonDataView.setVehicleDataVisible(false);
            }
        } catch (DataException exception) {
            exception.printStackTrace();
            commonDataView.setVehicleDataDate("");
            commonDataView.setVehicleDataVisible(false);
        }
        try {
            // GNSS data is shown only when it is flagged present and its number is non-empty.
            if (cardData.hasGnssData() && cardData.getGnssData().getNumber().length() > 0) {
                gnssData = cardData.getGnssData();
                commonDataView.setGnssIssuingAuthority(gnssData.getIssuingAuthority());
                commonDataView.setGnssNation(AnnexDescriptions.nationCode(gnssData.getNation()));
                commonDataView.setGnssNumber(gnssData.getNumber());
                commonDataView.setGnssVisible(true);
            } else {
                commonDataView.setGnssIssuingAuthority("");
                commonDataView.setGnssNation("");
                commonDataView.setGnssNumber("");
                commonDataView.setGnssVisible(false);
            }

        } catch (DataException exception) {
            exception.printStackTrace();
            commonDataView.setGnssIssuingAuthority("");
            commonDataView.setGnssNation("");
            commonDataView.setGnssNumber("");
            commonDataView.setGnssVisible(false);
        }
    }

    public String getTitleKey() {
        return translation.translate("COMMON_DATA");
    }

    public String[] getRequiredKeys() {
        String[] retVal = new String[1];
        retVal[0] = "";
        return retVal;
    }
}
