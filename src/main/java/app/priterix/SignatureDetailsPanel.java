/*
 * Builds a read-only Swing form with one text field per checked item: a parsing-state row on top
 * and, beneath it, a titled box with thirteen label and field rows for the signature checks. The
 * constructor builds the layout once. Callers then push display strings through the set methods,
 * and each of these hands its own text field to the inherited setFieldText. Label and border texts
 * come from refreshLabels, which reads the inherited translation and falls back to bare keys when
 * it is null.
 */
package app.priterix;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import app.i18n.Translations;
import app.form.theme.ThemeStyles;
import app.form.swing.TranslatedPanel;

public class SignatureDetailsPanel extends TranslatedPanel
{
  private static final long serialVersionUID = -5099788781193210522L;
  /**
   * Inner container that stacks the parsing box above the signature box; initLayout gives it its
   * own GridBagLayout rather than mainLayout, which belongs to this panel.
   */
  JPanel mainPanel = new JPanel();
  /**
   * Signature box: a two-column grid with labels in column 0 and result fields in column 1, one
   * row per checked item, rows 0 to 12.
   */
  JPanel checkPanel = new JPanel();
  /**
   * Placeholder only: initLayout replaces it with an etched titled border before installing it,
   * and refreshLabels sets the title on whichever border this field holds at that time.
   */
  TitledBorder signatureBorder = new TitledBorder("");
  JLabel caCertificateLabel = new JLabel();
  JLabel cardCertificateLabel = new JLabel();
  JLabel applicationIdLabel = new JLabel();
  JLabel downloadDriverLabel = new JLabel();
  JLabel vehicleUsedLabel = new JLabel();
  /**
   * Same placeholder pattern as signatureBorder, for the parsing box.
   */
  TitledBorder parsingStateBorder = new TitledBorder("");
  JLabel driverActivityLabel = new JLabel();
  JLabel currentUsageLabel = new JLabel();
  JLabel specificCondLabel = new JLabel();
  TitledBorder faultsBorder = new TitledBorder("");
  /**
   * Result fields are private and made uneditable, so their text changes only through the matching
   * setter below.
   */
  private JTextField applicationIdField = new JTextField();
  private JTextField downloadDriverField = new JTextField();
  private JTextField caCertificateField = new JTextField();
  private JTextField drivingLicenseField = new JTextField();
  private JTextField faultsDataField = new JTextField();
  private JTextField vehicleUsedField = new JTextField();
  private JTextField driverActivityField = new JTextField();
  private JTextField eventsDataField = new JTextField();
  private JTextField currentUsageField = new JTextField();
  private JTextField specificCondField = new JTextField();
  private JTextField placesField = new JTextField();
  /**
   * Layout of this panel itself, which holds mainPanel at cell 0,0.
   */
  GridBagLayout mainLayout = new GridBagLayout();
  GridBagLayout checkLayout = new GridBagLayout();
  JLabel placesLabel = new JLabel();
  JLabel identificationLabel = new JLabel();
  JLabel faultsDataLabel = new JLabel();
  JLabel eventsDataLabel = new JLabel();
  JLabel drivingLicenseLabel = new JLabel();
  JPanel parsingPanel = new JPanel();
  /**
   * Layout of parsingPanel, which has one row: parsingStateLabel followed by parsingStateField.
   */
  GridBagLayout parsingLayout = new GridBagLayout();
  JLabel parsingStateLabel = new JLabel();
  JTextField parsingStateField = new JTextField();

  /**
   * Passes the shared Translations instance to TranslatedPanel, then builds the form; an exception
   * from initLayout is printed and swallowed, so the object is still created, possibly with a
   * partly built form.
   */
  public SignatureDetailsPanel()
  { super(Translations.getInstance());
    try
    { initLayout();
    }
    catch (Exception e)
    { e.printStackTrace();
    }
  }

  //Aufbau der Maske
  private void initLayout() throws Exception
  { 
    // Both borders are rebuilt with an etched edge, a white highlight and the theme's border
    // colour as shadow, and they carry a bare key as title. This must come before setBorder and
    // refreshLabels, or the titles would land on the discarded placeholders.
    parsingStateBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,ThemeStyles.borderColor),"TITLE_PARSING_STATE");
    signatureBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,ThemeStyles.borderColor),"TITLE_SIGNATURE_CHECKING");
    this.setLayout(mainLayout);
    this.mainPanel.setLayout(new GridBagLayout());
    this.checkPanel.setBorder(signatureBorder);
    this.checkPanel.setLayout(checkLayout);
    // Every result field is display-only; the user cannot type into it.
    this.applicationIdField.setEditable(false);
    this.downloadDriverField.setEditable(false);
    this.caCertificateField.setEditable(false);
    this.drivingLicenseField.setEditable(false);
    this.faultsDataField.setEditable(false);
    this.vehicleUsedField.setEditable(false);
    this.driverActivityField.setEditable(false);
    this.eventsDataField.setEditable(false);
    this.currentUsageField.setEditable(false);
    this.specificCondField.setEditable(false);
    this.placesField.setEditable(false);
    // cardCertificateField and identificationField are declared at the end of the class. All field
    // initializers run before the constructor body, so both already exist here.
    this.cardCertificateField.setEditable(false);
    this.identificationField.setEditable(false);
    // The parsing box gets the same etched titled style as the signature box but its own layout.
    this.parsingPanel.setBorder(this.parsingStateBorder);
    this.parsingPanel.setLayout(this.parsingLayout);
    this.parsingStateField.setEditable(false);
    //Signatur-Test Feldnamen
    this.checkPanel.add(this.caCertificateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Each label uses weightx 0 and insets of 2 pixels top and bottom and 4 left and right, so it
    // keeps its preferred width. Rows run 0 CA certificate, 1 card certificate, 2 application id,
    // 3 download driver, 4 vehicle used, 5 driver activity, 6 current usage, 7 specific
    // conditions, 8 driving license, 9 events, 10 faults, 11 identification, 12 places.
    this.checkPanel.add(this.cardCertificateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.applicationIdLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.downloadDriverLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.vehicleUsedLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.driverActivityLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.currentUsageLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.specificCondLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(drivingLicenseLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(eventsDataLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(faultsDataLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(identificationLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(placesLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    //Signatur-Test Eingabefelder
    this.checkPanel.add(this.cardCertificateField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Fields are added out of row order; GridBagLayout places them by gridx and gridy alone, so
    // each field sits beside the label with the same row number, and moving one means changing its
    // gridy, not its add call.
    this.checkPanel.add(this.identificationField, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Fields use weightx 1.0 while labels use 0, so all extra width goes to column 1 and the
    // fields stretch with HORIZONTAL fill.
    this.checkPanel.add(this.applicationIdField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.downloadDriverField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // The CA certificate field is added after others but still lands in row 0, next to
    // caCertificateLabel.
    this.checkPanel.add(this.caCertificateField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.vehicleUsedField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.faultsDataField, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Driving license goes to row 8, between specific conditions and events, matching
    // drivingLicenseLabel.
    this.checkPanel.add(this.drivingLicenseField, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.driverActivityField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.eventsDataField, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.currentUsageField, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.specificCondField, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.checkPanel.add(this.placesField, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // The parsing box holds a single label and field row, built with the same weights as the
    // signature rows.
    this.parsingPanel.add(this.parsingStateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    this.parsingPanel.add(this.parsingStateField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    //Main
    mainPanel.add(this.parsingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // The signature box sits in row 2 while row 1 stays empty; GridBagLayout gives an empty row no
    // height, so the visible gap between the boxes comes from the 9-pixel top inset.
    this.mainPanel.add(this.checkPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(9, 4, 2, 4), 0, 0));
    //Apply to this panel
    add(this.mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                               ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Titles and labels are set last, after both borders are installed, replacing the bare keys
    // passed to the TitledBorder constructors.
    refreshLabels();
    // Transparency is applied once the whole component tree exists.
    applyTransparency();
  }

  /**
   * Turns off background painting on this panel, both containers and every text field, so the
   * surrounding background shows through; JLabel is non-opaque by default, so the labels need no
   * call.
   */
  private void applyTransparency()
  { super.setOpaque(false);
    this.checkPanel.setOpaque(false);
    this.cardCertificateField.setOpaque(false);
    this.identificationField.setOpaque(false);
    this.applicationIdField.setOpaque(false);
    this.downloadDriverField.setOpaque(false);
    this.caCertificateField.setOpaque(false);
    this.drivingLicenseField.setOpaque(false);
    this.faultsDataField.setOpaque(false);
    this.vehicleUsedField.setOpaque(false);
    this.driverActivityField.setOpaque(false);
    this.eventsDataField.setOpaque(false);
    this.currentUsageField.setOpaque(false);
    this.specificCondField.setOpaque(false);
    this.placesField.setOpaque(false);
    this.parsingStateField.setOpaque(false);
    this.parsingPanel.setOpaque(false);
    this.mainPanel.setOpaque(false);
  }

  /**
   * Public so it can be called again to rewrite every label and both border titles in place; with
   * a translation, each key is looked up with a VIEWER. prefix, so placesLabel shows the text for
   * VIEWER.SIGN_PLACES.
   */
  public void refreshLabels()
  { if (translation != null)
    { this.signatureBorder.setTitle(translation.getText("VIEWER.TITLE_SIGNATURE_CHECKING"));
      this.parsingStateBorder.setTitle(translation.getText("VIEWER.TITLE_PARSING_STATE"));
      this.placesLabel.setText(translation.getText("VIEWER.SIGN_PLACES"));
      this.identificationLabel.setText(translation.getText("VIEWER.SIGN_IDENTIFICATION"));
      this.faultsDataLabel.setText(translation.getText("VIEWER.SIGN_FAULTS_DATA"));
      this.eventsDataLabel.setText(translation.getText("VIEWER.SIGN_EVENTS_DATA"));
      this.drivingLicenseLabel.setText(translation.getText("VIEWER.SIGN_DRIVING_LICENSE_INFO"));
      this.driverActivityLabel.setText(translation.getText("VIEWER.SIGN_DRIVER_ACTIVITY"));
      this.currentUsageLabel.setText(translation.getText("VIEWER.SIGN_CURRENT_USAGE"));
      this.specificCondLabel.setText(translation.getText("VIEWER.SIGN_SPECIFIC_COND"));
      this.caCertificateLabel.setText(translation.getText("VIEWER.CA_CERTIFICATE"));
      this.cardCertificateLabel.setText(translation.getText("VIEWER.CARD_CERTIFICATE"));
      this.applicationIdLabel.setText(translation.getText("VIEWER.SIGN_APPLICATION_IDENTIFICATION"));
      this.downloadDriverLabel.setText(translation.getText("VIEWER.SIGN_DOWNLOAD_DRIVER"));
      this.vehicleUsedLabel.setText(translation.getText("VIEWER.SIGN_VEHICLE_USED"));
      this.parsingStateLabel.setText(translation.getText("VIEWER.PARSING_STATE"));
    }
    else
    { this.signatureBorder.setTitle("TITLE_SIGNATURE_CHECKING");
      this.parsingStateBorder.setTitle("TITLE_PARSING_STATE");
      this.placesLabel.setText("SIGN_PLACES");
      this.identificationLabel.setText("SIGN_IDENTIFICATION");
      this.faultsDataLabel.setText("SIGN_FAULTS_DATA");
      this.eventsDataLabel.setText("SIGN_EVENTS_DATA");
      this.drivingLicenseLabel.setText("SIGN_DRIVING_LICENSE_INFO");
      this.driverActivityLabel.setText("SIGN_DRIVER_ACTIVITY");
      this.currentUsageLabel.setText("SIGN_CURRENT_USAGE");
      this.specificCondLabel.setText("SIGN_SPECIFIC_COND");
      this.caCertificateLabel.setText("CA_CERTIFICATE");
      this.cardCertificateLabel.setText("CARD_CERTIFICATE");
      this.applicationIdLabel.setText("SIGN_APPLICATION_IDENTIFICATION");
      this.downloadDriverLabel.setText("SIGN_DOWNLOAD_DRIVER");
      this.vehicleUsedLabel.setText("SIGN_VEHICLE_USED");
      this.parsingStateLabel.setText("PARSING_STATE");
    }
  }

  /**
   * Each setter only selects its target field and hands it, together with the value, to the
   * inherited setFieldText.
   */
  public void setApplicationId(String value)
  { setFieldText(this.applicationIdField, value);
  }

  public void setDownloadDriver(String value)
  { setFieldText(this.downloadDriverField, value);
  }

  public void setDrivingLicense(String value)
  { setFieldText(this.drivingLicenseField, value);
  }

  public void setFaultsData(String value)
  { setFieldText(this.faultsDataField, value);
  }

  public void setVehicleUsed(String value)
  { setFieldText(this.vehicleUsedField, value);
  }

  public void setCaCertificate(String value)
  { setFieldText(this.caCertificateField, value);
  }

  public void setDriverActivity(String value)
  { setFieldText(this.driverActivityField, value);
  }

  public void setEventsData(String value)
  { setFieldText(this.eventsDataField, value);
  }

  public void setCurrentUsage(String value)
  { setFieldText(this.currentUsageField, value);
  }

  public void setSpecificCond(String value)
  { setFieldText(this.specificCondField, value);
  }

  public void setPlaces(String value)
  { setFieldText(this.placesField, value);
  }

  /**
   * Writes to the field in the separate parsing box above the signature box, not to a signature
   * row.
   */
  public void setParsingState(String value)
  { setFieldText(this.parsingStateField, value);
  }

  /**
   * Card certificate sits in row 1; this field and identificationField are package-private, unlike
   * the other result fields, so classes in app.priterix can also reach them directly.
   */
  public void setCardCertificate(String value)
  { setFieldText(this.cardCertificateField, value);
  }

  public void setIdentification(String value)
  { setFieldText(this.identificationField, value);
  }

  /**
   * These two fields occupy column 1, rows 1 and 11, of the signature box.
   */
  JTextField cardCertificateField = new JTextField();
  JTextField identificationField = new JTextField();

}
