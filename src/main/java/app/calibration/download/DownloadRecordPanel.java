package app.calibration.download;

import app.calendar.TimezoneDateComboBox;
import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.CollatedString;
import app.form.swing.LimitedAutoCompletion;
import app.i18n.Translation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class implements a panel for entering and modification of the download record
 */

public class DownloadRecordPanel extends BasePanel2 {

    /**
     * The reason selector, the date pickers and the handlers below keep the form consistent. All
     * fields are set up during construction by overridable methods.
     */
    private static final long serialVersionUID = -3335700303181769389L;
    protected TimezoneDateComboBox supplyDate;
    protected TimezoneDateComboBox downloadDate;
    protected JCheckBox allDataCheckBox;
    protected JCheckBox anyDataCheckBox;
    protected JCheckBox dataSuppliedCheckBox;
    protected JCheckBox displayCheckBox;
    protected JCheckBox printCheckBox;
    protected JLabel allDataLabel;
    protected JLabel anyDataLabel;
    protected JLabel dataSuppliedLabel;
    protected JLabel supplyDateLabel;
    protected JLabel downloadDateLabel;
    protected JLabel displayLabel;
    protected JLabel printLabel;
    protected JLabel reasonLabel;
    protected AutoCompleteComboPanel reasonSelector;
    /**
     * This is the same set passed to the constructor, not a copy. collectReasons and addReason add
     * to it, so the caller's set grows as well.
     */
    private TreeSet reasons;
    protected boolean nonCertificateDownload;

    /**
     * Creates a new DownloadRecordPanel
     *
     * @param translation the service for translation of texts to different languages
     */
    public DownloadRecordPanel(Translation translation, TreeSet preSetReason, boolean isNoncertificateDownload) {
        super(translation);
        // This is assigned before initComponents, which hands the set to the reason selector.
        // Before this line the field is still null.
        reasons = preSetReason;
        nonCertificateDownload=isNoncertificateDownload;

        // initComponents, createDownloadRecordPanel and applyTranslatedTexts can be overridden,
        // and they run here inside the superclass constructor. This happens before a subclass's
        // own field initializers run. Subclass components must therefore be created in an
        // initComponents override, and their fields left without initializers, or the components
        // already laid out would be replaced.
        initComponents();
        // Layout must follow initComponents because it adds the components built there.
        initLayout();

        // Texts are applied last, so labels created by subclass overrides exist by now and any
        // placeholder text they set is replaced.
        applyTranslatedTexts();
    }

    /**
     * Initialize the components, so they can be used in the panel
     */
    protected void initComponents() {
        // Both pickers are given the UTC zone, so supply and download dates are handled in the
        // same zone.
        supplyDate = new TimezoneDateComboBox(TimeZone.getTimeZone("UTC"));
        downloadDate = new TimezoneDateComboBox(TimeZone.getTimeZone("UTC"));
        allDataCheckBox = new JCheckBox();
        anyDataCheckBox = new JCheckBox();
        dataSuppliedCheckBox = new JCheckBox();
        displayCheckBox = new JCheckBox();
        printCheckBox = new JCheckBox();
        allDataLabel = new JLabel();
        anyDataLabel = new JLabel();  
        dataSuppliedLabel = new JLabel();
        supplyDateLabel = new JLabel();
        downloadDateLabel = new JLabel();
        displayLabel = new JLabel();
        printLabel = new JLabel();
        reasonLabel = new JLabel();
        reasonSelector = new AutoCompleteComboPanel();
        // This is the same configuration the toggle handlers restore when neither all data nor any
        // data is checked, which is the starting state.
        reasonSelector.configure(true, false);
        reasonSelector.setAutoCompletionList(reasons);
        new LimitedAutoCompletion(reasonSelector.getComboBox(), 60);

        // These listeners run only on user clicks. setSelected fires no ActionEvent, so the public
        // setters call the handlers themselves.
        allDataCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onAllDataToggled();
            }
        });
        anyDataCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
               onAnyDataToggled();
            }
        });

        dataSuppliedCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onDataSuppliedToggled();
            }
        });
    }

    /**
     * Assigns translated texts from the translation service to all components of the panel
     */
    protected void applyTranslatedTexts() {
        allDataLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_ALL_DATA"));
        displayLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DISPLAY"));
        printLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_PRINT"));
        anyDataLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_ANY_DATA"));
        reasonLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_REASON"));
        downloadDateLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATE_OF_DL"));
        dataSuppliedLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATA_HAS_SUPPLIED"));
        supplyDateLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_DATE_OF_SUPPLY"));
    }

    /**
     * @return supplyDate getter of supplyDate
     */
    public Date getSupplyDate() {
        return supplyDate.getDate();
    }

    /**
     * @return supplyDate getter of supplyDate
     */
    public long getSupplyDateTime() {
        // This requires a supply date. The date is set to null in the layout and whenever the
        // data-supplied box is cleared, so check isDataSuppliedSelected first or use
        // getSupplyDate.
        return supplyDate.getDate().getTime();
    }

    /**
     * @return downloadDate getter of downloadDate
     */
    public Date getDownloadDate() {
        return downloadDate.getDate();
    }

    /**
     * @return downloadDate getter of downloadDate
     */
    public long getDownloadDateTime() {
        return downloadDate.getDate().getTime();
    }

    /**
     * Collect every predefined auto-completion reason shown on form
     *
     * @return TreeSet with all predefined reasons including manually entered reason
     */
    public TreeSet collectReasons() {
        // The current text is added even when empty, and only to the set, not to the combo box
        // items. reasons must not be null here, whereas addReason checks for null.
        CollatedString element = new CollatedString(reasonSelector.getText());
        if (!reasons.contains(element)) {
            reasons.add(element);
        }
        return reasons;
    }

    /**
     * @return selected element of combo box
     */
    public String getReasonText() {
        String text = reasonSelector.getText();
        // An absent text becomes an empty string, so callers never get null.
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Defines if the data supplied check box was selected or cleared by the method parameter
     *
     * @param hasDataSupplied if true the dataSupplied check box will be selected, if false it will be cleared
     */
    public void setDataSupplied(boolean hasDataSupplied) {
        dataSuppliedCheckBox.setSelected(hasDataSupplied);
        // setSelected fires no ActionEvent, so the handler is run here to enable or clear the
        // supply date.
        onDataSuppliedToggled();
    }

    /**
     * @return true, if the all data check box is selected
     */
    public boolean isAllDataSelected() {
        return allDataCheckBox.isSelected();
    }

    /**
     * Defines if the all data download check box was selected or cleared by the method parameter
     *
     * @param isAllDataDownloaded if true the allData check box will be selected, if false it will be cleared
     */
    public void setAllDataDownloaded(boolean isAllDataDownloaded) {
        allDataCheckBox.setSelected(isAllDataDownloaded);
        // The handler also clears any data, print and display in this class. Call this before
        // setAnyDataDownload, setDisplayPossible and setPrintPossible, or their values are lost.
        onAllDataToggled();
    }

    /**
     * @return true, if the any data check box is selected
     */
    public boolean isAnyDataSelected() {
        return anyDataCheckBox.isSelected();
    }

    /**
     * Defines if the any data download check box was selected or cleared by the method parameter
     *
     * @param isAnyDataDownload if true the anyData check box will be selected, if false it will be cleared
     */
    public void setAnyDataDownload(boolean isAnyDataDownload) {
        anyDataCheckBox.setSelected(isAnyDataDownload);
        // As in setDataSupplied, the handler is run by hand because setSelected fires no
        // ActionEvent.
        onAnyDataToggled();
    }

    /**
     * @return true, if the parameter dataSuppliedCheckBox is selected by the user
     */
    public boolean isDataSuppliedSelected() {
        return dataSuppliedCheckBox.isSelected();
    }

    /**
     * @return the state of the parameter displayCheckBox after a user action
     */
    public boolean isDisplayPossible() {
        return displayCheckBox.isSelected();
    }

    /**
     * Defines if the display check box was selected or cleared by the method parameter
     *
     * @param isDisplayDataPossible if true the display check box will be selected, if false it will be cleared
     */
    public void setDisplayPossible(boolean isDisplayDataPossible) {
        displayCheckBox.setSelected(isDisplayDataPossible);
    }

    /**
     * @return the state of the parameter printCheckBox after a user action
     */
    public boolean isPrintPossible() {
        return printCheckBox.isSelected();
    }

    /**
     * Defines if the print check box was selected or cleared by the method parameter
     *
     * @param isPrintPossible if true the printCheckBox will be selected, if false it will be cleared
     */
    public void setPrintPossible(boolean isPrintPossible) {
        printCheckBox.setSelected(isPrintPossible);
    }

    /**
     * Set the supply date with the passed parameter
     */
    public void setSupplyDate(Date date) {
        supplyDate.setDate(date);
    }

    /**
     * Set the download date with the passed parameter
     */
    public void setDownloadDate(Date date) {
        downloadDate.setDate(date);
    }

    /**
     * Add the String to the combo box and set automatically this item
     */
    public void addReason(String text) {
        // Without a reason set, nothing is added or selected.
        if (reasons != null) {
            CollatedString element = new CollatedString(text);
            // Empty text and already known reasons are added neither to the set nor to the combo
            // box, but the element is still selected below.
            if (!reasons.contains(element) && (!text.isEmpty())) {
                reasons.add(element);
                reasonSelector.addItem(element);
            }
            reasonSelector.setSelectedValue(element);
        }
    }

    /**
     * Create the download record panel
     *
     * @return JPanel with all download record components and their labels
     */
    protected JPanel createDownloadRecordPanel() {

        // insetsAlligned indents dependent rows by 20 pixels. The reason selector is indented
        // further, by 40.
        Insets insets = new Insets(2, 4, 2, 4);
        Insets insetsAlligned = new Insets(2, 20, 2, 4);

        JPanel pnlDownloadRecord = new JPanel(new GridBagLayout());
        pnlDownloadRecord.setOpaque(true);
        int rowCount = 0;

        // Column 0 holds the labels and column 1 the controls. weightx 1.0 on the all-data and
        // display boxes gives column 1 the extra width.
        pnlDownloadRecord.add(allDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlDownloadRecord.add(allDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(displayLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsAlligned, 2, 0));
        pnlDownloadRecord.add(displayCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(printLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(printCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(anyDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(anyDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(reasonLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        

        rowCount++;
        // The selector spans both columns on its own row, below its label.
        pnlDownloadRecord.add(reasonSelector, new GridBagConstraints(0, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));

        rowCount++;
        pnlDownloadRecord.add(downloadDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(downloadDate, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(dataSuppliedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(dataSuppliedCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(supplyDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(supplyDate, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;

        // Dates are picked, not typed, and have no None button. The supply date starts disabled
        // and empty to match a cleared data-supplied box, since onDataSuppliedToggled is not run
        // here.
        supplyDate.setEditable(false);
        downloadDate.setEditable(false);
        supplyDate.setShowNoneButton(false);
        downloadDate.setShowNoneButton(false);
        supplyDate.setEnabled(false);
        supplyDateLabel.setEnabled(false);
        supplyDate.setDate(null);

        // For a non-certificate download the all-data row is disabled. setAllDataDownloaded can
        // still change its value.
        allDataLabel.setEnabled(!nonCertificateDownload);
        allDataCheckBox.setEnabled(!nonCertificateDownload);
        
        return pnlDownloadRecord;
    }

    /**
     * Changes for all data selected The method leads to disables all-, any- data and data displayed.
     * The reasonCombobox is reconfigured with the parameter allowed for null selection
     */
    protected void onAllDataToggled() {
        // Any data, print and display are cleared on every toggle, in both directions, and
        // disabled while all data is checked. Clearing any data with setSelected does not run
        // onAnyDataToggled.
        boolean enable = true;
        if (allDataCheckBox.isSelected()) {
            enable = false;
            reasonSelector.setEnabled(false);
            // While all data is checked the selector is disabled. Unchecking restores the starting
            // configuration.
            reasonSelector.configure(false, false);
            reasonSelector.refreshState();
        } else {
              enable = true;
              reasonSelector.setEnabled(true);
              reasonSelector.configure(true, false);
              reasonSelector.refreshState();
        }
        anyDataCheckBox.setSelected(false);
        printCheckBox.setSelected(false);
        displayCheckBox.setSelected(false);
        anyDataCheckBox.setEnabled(enable);
        printCheckBox.setEnabled(enable);
        displayCheckBox.setEnabled(enable);
        anyDataLabel.setEnabled(enable);
        printLabel.setEnabled(enable);
        displayLabel.setEnabled(enable);
        reasonLabel.setEnabled(enable);

    }

    /**
     * Changes for data suppliedCheckBox selection, when the user has decided for any change
     */
    protected void onDataSuppliedToggled() {
        if (dataSuppliedCheckBox.isSelected()) {
            supplyDate.setEnabled(true);
            supplyDateLabel.setEnabled(true);
            // The current time is filled in only when no date is set. A date loaded through
            // setSupplyDate before setDataSupplied(true) is therefore kept.
            if (supplyDate.getDate() == null) {
                supplyDate.setDate(new Date());
            }
        } else {
            supplyDate.setEnabled(false);
            supplyDateLabel.setEnabled(false);
            // Clearing the box discards the date, so getSupplyDateTime cannot be used until the
            // box is checked again.
            supplyDate.setDate(null);
        }
    }
    
    /*
     * The method leads to change the combo box for reasons when any data is selected or cleared.
     */
    protected void onAnyDataToggled() {
        // Unchecking any data restores the starting configuration only while all data is clear.
        // Otherwise the selector keeps the disabled state set by onAllDataToggled.
        if (anyDataCheckBox.isSelected()) {
            reasonSelector.setEnabled(true);
            reasonSelector.configure(false, false);
            reasonSelector.refreshState();
        } else if (!allDataCheckBox.isSelected()) {
            reasonSelector.setEnabled(true);
            reasonSelector.configure(true, false);
            reasonSelector.refreshState();
        }
    }
    
    /**
     * The method creates and places the sub panels(vertical alligned) of the panel
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        setOpaque(true);
        Insets insets = new Insets(2, 4, 2, 4);
        

        add(createDownloadRecordPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // The filler has weighty 1.0 and BOTH fill, so it takes the extra height while the form,
        // with weighty 0, keeps its preferred height at the top.
        JPanel panelFill = new JPanel();
        panelFill.setOpaque(true);
        add(panelFill, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * The base panel has no registry option, so it always reports false and the setter ignores its
     * argument. RegistryDownloadRecordPanel overrides both.
     */
    public boolean isAddToRegistry() {
       return false;
    }

    public void setAddToRegistry(boolean addDownloadToRegister) {
    }
}
