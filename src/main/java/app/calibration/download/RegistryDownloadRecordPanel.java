package app.calibration.download;

import app.i18n.Translation;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class implements a panel for entering and modification of the download record
 */

public class RegistryDownloadRecordPanel extends DownloadRecordPanel {

    private static final long serialVersionUID4 = -96917881239968832L;
    protected JLabel yesLabel;
    protected JLabel noLabel;
    protected JLabel addToRegistryLabel;
    /**
     * Each Yes check box of the superclass gets a No partner here. Listeners keep a pair
     * complementary after a click, and the overridden setters do the same.
     */
    protected JCheckBox displayNoCheckBox;
    protected JCheckBox printNoCheckBox;
    protected JCheckBox anyDataNoCheckBox;
    protected JCheckBox allDataNoCheckBox;
    protected JCheckBox dataSuppliedNoCheckBox;
    protected JCheckBox addToRegistryCheckBox;

    /**
     * Creates a new RegistryDownloadRecordPanel
     *
     * @param translation the service for translation of texts to different languages
     * @param preSetReason the list with reasons of download histroy
     * @param isNoncertificateDownload whether the download is a non-certificate download
     */
    public RegistryDownloadRecordPanel(Translation translation, TreeSet preSetReason, boolean isNoncertificateDownload) {
        // The superclass constructor runs the overridden initComponents, createDownloadRecordPanel
        // and applyTranslatedTexts. All fields here are set by the time it returns, so they must
        // stay without initializers.
        super(translation, preSetReason,isNoncertificateDownload);

    }

    @Override
    protected void initComponents() {
        // This runs first so the superclass check boxes exist before listeners are attached to
        // them.
        super.initComponents();
        
        // These are placeholder texts. applyTranslatedTexts, run later by the superclass
        // constructor, replaces them.
        yesLabel = new JLabel("YES");
        noLabel = new JLabel("NO");
        addToRegistryLabel = new JLabel("AddToRegistry");
        addToRegistryLabel.setFont(addToRegistryLabel.getFont().deriveFont(Font.BOLD, 20.0F));
        displayNoCheckBox = new JCheckBox();
        printNoCheckBox = new JCheckBox();
        anyDataNoCheckBox = new JCheckBox();
        allDataNoCheckBox = new JCheckBox();
        // The No boxes start clear like the Yes boxes, so both boxes of a pair stay clear until a
        // setter or a click sets them.
        dataSuppliedNoCheckBox = new JCheckBox();
        addToRegistryCheckBox = new JCheckBox();

        // Pairs are mirrored with setSelected, which fires no ActionEvent, so the two listeners of
        // a pair never trigger each other.
        displayCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayNoCheckBox.setSelected(!displayCheckBox.isSelected());
            }
        });
        displayNoCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                displayCheckBox.setSelected(!displayNoCheckBox.isSelected());
            }
        });
        printCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                printNoCheckBox.setSelected(!printCheckBox.isSelected());
            }
        });
        printNoCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                printCheckBox.setSelected(!printNoCheckBox.isSelected());
            }
        });
        anyDataCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                anyDataNoCheckBox.setSelected(!anyDataCheckBox.isSelected());
            }
        });
        anyDataNoCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                anyDataCheckBox.setSelected(!anyDataNoCheckBox.isSelected());
            }
        });
        allDataCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                allDataNoCheckBox.setSelected(!allDataCheckBox.isSelected());
            }
        });
        allDataNoCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Changing the Yes box with setSelected runs none of its listeners, so the handler
                // is called here; the data-supplied pair does the same. The display, print and
                // any-data No boxes need no call, since display and print have no handler and
                // onAnyDataToggled is empty here.
                allDataCheckBox.setSelected(!allDataNoCheckBox.isSelected());
                onAllDataToggled();
            }
        });
        dataSuppliedCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dataSuppliedNoCheckBox.setSelected(!dataSuppliedCheckBox.isSelected());
            }
        });
        dataSuppliedNoCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dataSuppliedCheckBox.setSelected(!dataSuppliedNoCheckBox.isSelected());
                onDataSuppliedToggled();
            }
        });
}

    /**
     * Assigns translated texts from the translation service to all components of the panel
     */
    @Override
    protected void applyTranslatedTexts() {
        super.applyTranslatedTexts();
        yesLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_YES"));
        noLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_NO"));
        addToRegistryLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_DLRECORD_ADD_TO_REGISTER"));
    }

    /**
     * Create the download record panel
     * @return JPanel with all download record components and their labels
     */
    @Override
    protected JPanel createDownloadRecordPanel() {

        Insets insets = new Insets(2, 4, 2, 4);
        // A top inset of 22 separates the add-to-registry row from the form above.
        Insets insetsSpaceBefore = new Insets(22, 4, 2, 4);
        Insets insetsAlligned = new Insets(2, 20, 2, 4);

        JPanel pnlDownloadRecord = new JPanel(new GridBagLayout());
        pnlDownloadRecord.setOpaque(true);
        int rowCount = 0;

        // There are three columns: labels, the Yes boxes under yesLabel, and the No boxes under
        // noLabel. Row 0 holds only the column headings.
        pnlDownloadRecord.add(yesLabel, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(noLabel, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(displayLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 2, 0));
        pnlDownloadRecord.add(displayCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(displayNoCheckBox, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(printLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlDownloadRecord.add(printCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(printNoCheckBox, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(anyDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(anyDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(anyDataNoCheckBox, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(allDataLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        pnlDownloadRecord.add(allDataCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // weightx 1.0 on this cell alone gives column 2 all the extra width.
        pnlDownloadRecord.add(allDataNoCheckBox, new GridBagConstraints(2, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        // The reason label and selector span all three columns, and the date pickers span the Yes
        // and No columns.
        pnlDownloadRecord.add(reasonLabel, new GridBagConstraints(0, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));


        rowCount++;
        pnlDownloadRecord.add(reasonSelector, new GridBagConstraints(0, rowCount, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));

        rowCount++;
        pnlDownloadRecord.add(downloadDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(downloadDate, new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(dataSuppliedLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(dataSuppliedCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        pnlDownloadRecord.add(dataSuppliedNoCheckBox, new GridBagConstraints(2, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(supplyDateLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsAlligned, 0, 0));
        pnlDownloadRecord.add(supplyDate, new GridBagConstraints(1, rowCount, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        rowCount++;
        pnlDownloadRecord.add(addToRegistryLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insetsSpaceBefore, 0, 0));
        pnlDownloadRecord.add(addToRegistryCheckBox, new GridBagConstraints(1, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insetsSpaceBefore, 0, 0));

        rowCount++;

        // The superclass version is not called, so the date picker setup is repeated here. A
        // change to one must be copied to the other.
        supplyDate.setEditable(false);
        downloadDate.setEditable(false);
        supplyDate.setShowNoneButton(false);
        downloadDate.setShowNoneButton(false);
        supplyDate.setEnabled(false);
        supplyDateLabel.setEnabled(false);
        supplyDate.setDate(null);

        // Here the all-data row is always disabled, whatever nonCertificateDownload says.
        // setAllDataDownloaded still sets both boxes.
        allDataLabel.setEnabled(false);
        allDataCheckBox.setEnabled(false);
        allDataNoCheckBox.setEnabled(false);

        return pnlDownloadRecord;
    }

    /**
     * Changes for all data selected: the reason combo box and its label are enabled or disabled.
     * The reasonCombobox is reconfigured with the parameter allowed for null selection
     */
    @Override
    protected void onAllDataToggled() {
        // Unlike the superclass handler, this leaves display, print and any data neither cleared
        // nor disabled, so their Yes and No boxes keep their values.
        boolean enable = true;
        if (allDataCheckBox.isSelected()) {
            enable = false;
            reasonSelector.setEnabled(false);
            reasonSelector.configure(false, false);
            reasonSelector.refreshState();
        } else {
              enable = true;
              reasonSelector.setEnabled(true);
              reasonSelector.configure(true, false);
              reasonSelector.refreshState();
        }
        reasonLabel.setEnabled(enable);

    }

    /*
     * Selecting or clearing any data leaves the reason combo box unchanged in this panel.
     */
    @Override
    protected void onAnyDataToggled() {
    }

    /**
     * Defines if the data supplied check box was selected or cleared by the method parameter
     *
     * @param hasDataSupplied  if true the dataSupplied check box will be selected, if false it will be cleared
     */
    @Override
    public void setDataSupplied(boolean hasDataSupplied) {
        // Both boxes of the pair are set because setSelected fires no listener. The handler then
        // updates the supply date.
        dataSuppliedCheckBox.setSelected(hasDataSupplied);
        dataSuppliedNoCheckBox.setSelected(!hasDataSupplied);
        onDataSuppliedToggled();
    }

    /**
     * Defines if the all data download check box was selected or cleared by the method parameter
     *
     * @param isAllDataDownloaded if true the allData check box will be selected, if false it will be cleared
     */
    @Override
    public void setAllDataDownloaded(boolean isAllDataDownloaded) {
        allDataCheckBox.setSelected(isAllDataDownloaded);
        // The handler runs afterwards and, in this class, only updates the reason selector and its
        // label.
        allDataNoCheckBox.setSelected(!isAllDataDownloaded);
        onAllDataToggled();
    }

    /**
     * Defines if the any data download check box was selected or cleared by the method parameter
     *
     * @param isAnyDataDownload if true the anyData check box will be selected, if false it will be cleared
     */
    @Override
    public void setAnyDataDownload(boolean isAnyDataDownload) {
        anyDataCheckBox.setSelected(isAnyDataDownload);
        anyDataNoCheckBox.setSelected(!isAnyDataDownload);
        // The handler is empty in this class, so this call changes nothing beyond the two boxes.
        onAnyDataToggled();
    }

    /**
     * Defines if the display check box was selected or cleared by the method parameter
     *
     * @param isDisplayDataPossible if true the display check box will be selected, if false it will be cleared
     */
    @Override
    public void setDisplayPossible(boolean isDisplayDataPossible) {
        displayCheckBox.setSelected(isDisplayDataPossible);
        displayNoCheckBox.setSelected(!isDisplayDataPossible);
    }
     
    /**
     * Defines if the print check box was selected or cleared by the method parameter
     *
     * @param isPrintPossible if true the printCheckBox will be selected, if false it will be cleared
     */
    @Override
    public void setPrintPossible(boolean isPrintPossible) {
        printCheckBox.setSelected(isPrintPossible);
        printNoCheckBox.setSelected(!isPrintPossible);
    }

    @Override
    public boolean isAddToRegistry() {
       // The registry choice exists only in this panel and has no No partner.
       return addToRegistryCheckBox.isSelected();
    }

    @Override
    public void setAddToRegistry(boolean addDownloadToRegister) {
       addToRegistryCheckBox.setSelected(addDownloadToRegister);
    }
}
