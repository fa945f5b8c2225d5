/*
 * Lays out a two-column Swing form of labels and input fields, with an auto-completing model combo
 * backed by a shared set of known models. The constructor stores the set, builds the layout
 * through an overridable field-panel method and then fills the label texts from the translator.
 * Getters read the current field text, while setTachoModel and getTachoTypes also add model names
 * not yet in the shared set.
 */
package app.valrotix;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.LimitedAutoCompletion;
import app.i18n.Translation;
import app.ui.focus.DigitLimitDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Form for a valrotix's manufacturer, model, serial number, manufacturing date, location,
 * approval number and plaque visibility. The model combo shares the caller's set of known types,
 * and this panel adds to that set.
 */
public class ValrotixPanel extends BasePanel2 {

    private static final long serialVersionUID = -3335700303181769389L;

    /**
     * These are protected so a subclass's createFieldPanel can place them; they are created during
     * field initialisation, before the constructor body calls initLayout.
     */
    protected JCheckBox plaqueVisibleCheckBox = new JCheckBox();
    protected JLabel labelPlaqueVisible = new JLabel();
    protected JLabel labelApprovalNo = new JLabel();
    protected JLabel labelLocation = new JLabel();
    protected JLabel labelManufacturer = new JLabel();
    protected JLabel labelManufacturingDate = new JLabel();
    protected JLabel labelModel = new JLabel();
    protected JLabel labelSerialNumber = new JLabel();
    /**
     * This set is shared with the caller and serves as the combo's completion list; when it is
     * null, getTachoTypes and setTachoModel never update it.
     */
    private TreeSet tachoTypes;

    protected BoundedNumericField approvalNoField = new BoundedNumericField();
    protected BoundedNumericField locationField = new BoundedNumericField();
    protected BoundedNumericField brandField = new BoundedNumericField();
    protected BoundedNumericField manufacturingDateField = new BoundedNumericField();
    protected AutoCompleteComboPanel modelCombo = new AutoCompleteComboPanel();
    protected BoundedNumericField serialNumberField = new BoundedNumericField();

    public ValrotixPanel(Translation translator, TreeSet preSetTachoTyp) {
        super(translator);
        tachoTypes = preSetTachoTyp;
        // Layout runs before the label texts are set, so the labels already sit in the panel when
        // setLabelTexts fills them; createFieldPanel is called from here, before any subclass
        // constructor body runs.
        initLayout();
        setLabelTexts();
    }

    public TreeSet getTachoTypes() {
        // Reading the types has a side effect: the model currently typed in the combo is added to
        // the set if absent, matched by the set's ordering of CollatedString.
        CollatedString element = new CollatedString(modelCombo.getText());
        if (tachoTypes != null && tachoTypes.contains(element) == false) {
            tachoTypes.add(element);
        }
        return tachoTypes;
    }

    public String getApprovalNo() {
        return approvalNoField.getText();
    }

    public String getTachoLocation() {
        return locationField.getText();
    }

    public String getBrand() {
        return brandField.getText();
    }

    public String getManufacturingDate() {
        return manufacturingDateField.getText();
    }

    public String getTachoModel() {
        String text = modelCombo.getText();
        // Never returns null; a combo with no text yields an empty string.
        if (text == null) text = "";
        return text;
    }

    public String getSerialNumber() {
        return serialNumberField.getText();
    }

    /**
     * Re-reads every label from the translator, so another call picks up whatever the translator
     * now returns.
     */
    public void setLabelTexts() {
        labelManufacturer.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MANUFACTURER"));
        labelModel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MODEL"));
        labelSerialNumber.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_SN_NUMBER"));
        labelManufacturingDate.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_MANUFACTURING_DATE"));
        labelLocation.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_LOCATION_CAB"));
        labelApprovalNo.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_APPROVAL_NO"));
        labelPlaqueVisible.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_TACHO_PLAQUE_VISIBLE"));
    }

    /* ------------------------------------------------------------------
     * Accessors etc
     */
    public boolean isPlaqueVisible() {
        return plaqueVisibleCheckBox.isSelected();
    }

    public void setPlaqueVisible(boolean isPlaqueVisible) {
        plaqueVisibleCheckBox.setSelected(isPlaqueVisible);
    }

    public void setApprovalNo(String approvalNo) {
        approvalNoField.setText(approvalNo);
    }

    public void setTachoLocation(String location) {
        locationField.setText(location);
    }

    public void setBrand(String brand) {
        brandField.setText(brand);
    }

    public void setManufacturingDate(String tachoManufacturingDate) {
        manufacturingDateField.setText(tachoManufacturingDate);
    }

    public void setTachoModel(String tachoModel) {
        // With no shared set, the model is neither added nor selected.
        if (tachoTypes != null) {
            CollatedString element = new CollatedString(tachoModel);
            // An empty model is still selected but not added to the set or the combo list; a new
            // non-empty name goes into both, so they stay in step.
            if (!tachoTypes.contains(element) && !tachoModel.isEmpty()) {
                tachoTypes.add(element);
                modelCombo.addItem(element);
            }
            modelCombo.setSelectedValue(element);
        }
    }

    public void setSerialNumber(String serialNumber) {
        serialNumberField.setText(serialNumber);
    }

    /* ------------------------------------------------------------------
     * Construction
     */
    private void initLayout() {
        this.setLayout(new GridBagLayout());
        this.setOpaque(true);

        //set up mandatory fields etc
        modelCombo.setAutoCompletionList(tachoTypes);
        // The result is not stored, so whatever it does takes effect through its constructor
        // alone.
        new LimitedAutoCompletion(modelCombo.getComboBox(), 25);

        brandField.configure(true, false);
        modelCombo.configure(true, false);
        serialNumberField.configure(true, false);
        manufacturingDateField.configure(true, false);
        locationField.configure(true, false);
        approvalNoField.configure(true, false);

        // set document
        brandField.setDocument(new DigitLimitDocument(50));
        // Each field gets its own DigitLimitDocument instance, so text typed into one field never
        // appears in another.
        serialNumberField.setDocument(new DigitLimitDocument(20));
        manufacturingDateField.setDocument(new DigitLimitDocument(15));
        locationField.setDocument(new DigitLimitDocument(35));
        approvalNoField.setDocument(new DigitLimitDocument(35));

        // The same insets surround both the field panel and the filler below it.
        Insets insets = new Insets(2, 4, 2, 4);

        // add the fields (in a panel)
        this.add(createFieldPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // a spacer for the bottom
        JPanel panelFill = new JPanel();
        panelFill.setOpaque(true);
        // The filler row has vertical weight 1.0 and fills both ways, so it takes all spare height
        // and keeps the fields at the top instead of centred.
        this.add(panelFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * To be overridden by subclasses (especially ValrotixPanelWithoutPlaque).
     */
    protected JPanel createFieldPanel() {
        // rowCount moves down one grid row after each label-field pair, giving rows 0 to 6 for the
        // seven pairs.
        int rowCount = 0;

        Insets insets = new Insets(2, 4, 2, 4);
        JPanel pnlValrotix = new JPanel(new GridBagLayout());

        pnlValrotix.setOpaque(true);
        // Labels sit in column 0 with no horizontal weight; only the brand field and the model
        // combo carry weight 1.0, so extra width goes to column 1.
        pnlValrotix.add(labelManufacturer, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(brandField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelModel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(modelCombo, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelSerialNumber, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlValrotix.add(serialNumberField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        // From the date row on, labels also fill horizontally within their cell, unlike the first
        // three rows.
        pnlValrotix.add(labelManufacturingDate, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(manufacturingDateField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelLocation, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(locationField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;
        pnlValrotix.add(labelApprovalNo, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(approvalNoField, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;

        // The plaque row comes last; ValrotixPanelWithoutPlaque builds the panel without it.
        pnlValrotix.add(labelPlaqueVisible, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlValrotix.add(plaqueVisibleCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        rowCount++;

        // Returned unattached; initLayout places it in row 0 of this panel.
        return pnlValrotix;
    }
}
