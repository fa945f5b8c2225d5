/*
 * Builds a form that shows a vehicle's VRN, VIN, manufacturer and type and, depending on two
 * constructor flags, the company name, address and card details. The constructor keeps the
 * caller's three TreeSets of CollatedString entries and the flags, then builds the layout, which
 * reads all of them, and only then sets the label texts. The setters for address, manufacturer and
 * type select a value in the matching auto-complete combo and add new non-empty values to both the
 * shared set and the combo. The plural getters add the current combo text to the set and hand that
 * same set back, so the caller gets the grown list.
 */
package download.company;

import app.form.swing.AutoCompleteComboPanel;
import app.form.swing.BasePanel2;
import app.form.swing.BoundedNumericField;
import app.form.swing.CollatedString;
import app.form.swing.LimitedAutoCompletion;
import app.ui.focus.DigitLimitDocument;

import com.jidesoft.swing.SelectAllUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import app.i18n.Translation;

/*
 * Diese Klasse zeigt die Daten einer bestimmten Firma (Fuhrunternehmen) und
 * des Fahrzeugs an.
 */
public class CompanyDataPanel extends BasePanel2
{
  private static final long serialVersionUID = -3335700303181769389L;
  JLabel   lblAddress = new JLabel();
  JLabel   lblCompCardDetails = new JLabel();
  JLabel   lblName = new JLabel();
  JLabel   lblVehicleManufacturer = new JLabel();
  JLabel   lblVehicleType = new JLabel();
  JLabel   lblVin = new JLabel();
  JLabel   lblVrn = new JLabel();
  /**
   * Only placed when moreCompanyLocksSelected is true, and then on this panel itself rather than
   * on the vehicle sub-panel.
   */
  JLabel   lblMoreCompanies = new JLabel();

  /**
   * The caller's own set objects, stored without copying, so every addition made by the setters
   * and plural getters is visible to the caller; they also back the three combos' auto-completion
   * lists.
   */
  TreeSet  addresses;
  TreeSet  manufacturers;
  TreeSet  vehicleTypes;

  BoundedNumericField bnfCompCardDetails = new BoundedNumericField();
  BoundedNumericField bnfName = new BoundedNumericField();
  AutoCompleteComboPanel  acAddress = new AutoCompleteComboPanel();
  AutoCompleteComboPanel  acVehicleManufacturer = new AutoCompleteComboPanel(); 
  AutoCompleteComboPanel  acVehicleType = new AutoCompleteComboPanel(); 
  /**
   * Replaced in initLayout by a field built on a 17-character mask; this initial instance stays
   * only if building the mask throws.
   */
  BoundedNumericField bnfVin = new BoundedNumericField();
  BoundedNumericField bnfVrn = new BoundedNumericField();

  /**
   * When true, createVehicleDataPanel shows the hint label and drops the company rows unless
   * requestCompanyInformations is also true.
   */
  private boolean moreCompanyLocksSelected;
  /**
   * Besides keeping the company rows visible, it inverts the second configure argument of the
   * name, address and card detail fields.
   */
  private boolean requestCompanyInformations;

  public CompanyDataPanel(
    Translation translation, TreeSet preSetAddress, TreeSet preSetFzHersteller, TreeSet preSetFzTyp, 
    boolean moreCompanyLocksSelected, boolean CertificateDownload,boolean requestCompanyInformations) 
  {
    super(translation,CertificateDownload);
    this.addresses      = preSetAddress;
    this.manufacturers = preSetFzHersteller;
    this.vehicleTypes  = preSetFzTyp;
    // Both flags and all three sets must be assigned before initLayout runs, since it reads every
    // one of them.
    this.moreCompanyLocksSelected = moreCompanyLocksSelected;
    this.requestCompanyInformations = requestCompanyInformations;
    this.initLayout();
    this.initLabelTexts();
  } // constructor

  /**
   * Maps a null combo text to an empty string so callers never get null; getManufacturer and
   * getVehicleType follow the same rule.
   */
  public String getAddress()
  {
    String result = acAddress.getText();
    if (result == null) return "";
    return result;
  } // getAddress()

  /**
   * Unlike the combo getters, the plain field getters return the text without mapping null.
   */
  public String getCompCardDetails()
  {
    return bnfCompCardDetails.getText();
  } // getCompCardDetails()

  public String getCompanyName()
  {
    return bnfName.getText();
  }

  /**
   * Wraps the current combo text in a CollatedString and adds it when the set lacks it, so a value
   * typed by hand is remembered; the same set object is returned. Unlike setAddress, this step has
   * no check for empty text.
   */
  public TreeSet getAddresses()
  { CollatedString s = new CollatedString(acAddress.getText());
    if (!this.addresses.contains(s))
    {
      this.addresses.add(s);
    } 
    return this.addresses;
  } // getAddresses()

  /**
   * Same steps as getAddresses, on the manufacturer combo and set.
   */
  public TreeSet getManufacturers()
  { CollatedString s = new CollatedString(this.acVehicleManufacturer.getText());
    if (!this.manufacturers.contains(s))
    {
      this.manufacturers.add(s);
    } 
    return this.manufacturers;
  } // getManufacturers()

  /**
   * Same steps as getAddresses, on the vehicle type combo and set.
   */
  public TreeSet getVehicleTypes()
  { CollatedString s = new CollatedString(acVehicleType.getText());
    if (!this.vehicleTypes.contains(s))
    {
      this.vehicleTypes.add(s);
    } 
    return this.vehicleTypes;
  } // getVehicleTypes()

  public String getManufacturer()
  {
    String result = acVehicleManufacturer.getText();
    if (result == null) return "";
    return result; 
  } // getManufacturer()

  public String getVehicleType()
  {
    String result = acVehicleType.getText();
    if (result == null) return "";
    return result; 
  } // getVehicleType()

  public String getVin()
  {
    return bnfVin.getText();
  } // getVin()

  public String getVrn()
  {
    return bnfVrn.getText();
  } // getVrn()



  private void initLabelTexts()
  {
    this.lblName.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_NAME")); //$NON-NLS-1$
    this.lblAddress.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_ADDRESS")); //$NON-NLS-1$
    this.lblVin.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VIN")); //$NON-NLS-1$
    this.lblVrn.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VRN")); //$NON-NLS-1$
    this.lblVehicleManufacturer.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VEHICLE_MANUFACTURER")); //$NON-NLS-1$
    this.lblVehicleType.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_VEHICLE_TYPE")); //$NON-NLS-1$
    this.lblCompCardDetails.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_COMP_CARD_DETAILS"));  //$NON-NLS-1$
    lblMoreCompanies.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_LBL_MORE_COMPANY_SELECTED"));
  } // initLabelTexts()

  
  /**
   * Does nothing when the address set is null. Otherwise a value that is new and non-empty goes
   * into both the set and the combo, keeping the two in step, and the value is selected in every
   * case; for example, an address already in the set is only selected.
   */
  public void setAddress(String sAddress)
  { 
    if (addresses != null)
    {
      CollatedString s = new CollatedString(sAddress);
      if (!addresses.contains(s) && !sAddress.isEmpty())
      {
        addresses.add(s);
        this.acAddress.addItem(s);
      }
      this.acAddress.setSelectedValue(s);
    }
  } // setAddress()

  public void setCompCardDetails(String sCompCardDetails)
  {
    this.bnfCompCardDetails.setText(sCompCardDetails);
  } // setCompCardDetails()

  public void setCompanyName(String sName)
  {
    this.bnfName.setText(sName);
  } // setCompanyName()

  /**
   * Same steps as setAddress, on the manufacturer set and combo.
   */
  public void setVehicleManufacturer(String sFzHersteller)
  {
    if (manufacturers != null)
    {
      CollatedString s = new CollatedString(sFzHersteller);
      if (!manufacturers.contains(s) && !sFzHersteller.isEmpty())
      {
        manufacturers.add(s);
        this.acVehicleManufacturer.addItem(s);
      } 
      this.acVehicleManufacturer.setSelectedValue(s);
    }
  } // setVehicleManufacturer()

  /**
   * Same steps as setAddress, on the vehicle type set and combo.
   */
  public void setVehicleType(String sFzTyp)
  {
    if (vehicleTypes != null)
    {
      CollatedString s = new CollatedString(sFzTyp);
      if (!vehicleTypes.contains(s) && !sFzTyp.isEmpty())
      {
        vehicleTypes.add(s);
        this.acVehicleType.addItem(s);
      } 
      this.acVehicleType.setSelectedValue(s);
    }
  } // setVehicleType()

  public void setVin(String sFgnr)
  {
    this.bnfVin.setText(sFgnr);
  } // setVin()

  public void setVrn(String sFgkz)
  {
    this.bnfVrn.setText(sFgkz);
  } // setVrn()

  private void initLayout()
  {
    this.setLayout(new GridBagLayout());
    this.setOpaque(true);
    DecimalFormat def8digits = new DecimalFormat("#######0");
    def8digits.setMaximumIntegerDigits(8);
    DecimalFormat def3digits = new DecimalFormat("##0");
    def3digits.setMaximumIntegerDigits(3);
    NumberFormatter nfOdometer = new NumberFormatter();
    nfOdometer.setAllowsInvalid(false);
    nfOdometer.setAllowsInvalid(false);

    try
    {
      // Mask of 17 '*' positions, each taking one character; the next line limits them to digits,
      // ASCII letters, hyphen and space.
      MaskFormatter mf = new MaskFormatter("*****************"); //$NON-NLS-1$
      mf.setValidCharacters("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ- "); //$NON-NLS-1$
      // This must happen before the configure call and the layout code below, since both work on
      // whatever object bnfVin refers to then.
      this.bnfVin = new BoundedNumericField(mf);      
    }
    catch (ParseException e)
    {
      // On a ParseException only the stack trace is printed and bnfVin keeps its initial instance.
      e.printStackTrace();
    }
    SelectAllUtils.install(acAddress);
    acAddress.setAutoCompletionList(addresses);
    // Each combo gets its auto-completion list from the shared set and a LimitedAutoCompletion
    // with its own number: 35 for address, 30 for manufacturer, 25 for type; the objects are kept
    // in no field.
    LimitedAutoCompletion auto_co1 = new LimitedAutoCompletion(acAddress.getComboBox(), 35);
    acVehicleManufacturer.setAutoCompletionList(manufacturers);
    LimitedAutoCompletion auto_co2 = new LimitedAutoCompletion(acVehicleManufacturer.getComboBox(), 30);
    acVehicleType.setAutoCompletionList(vehicleTypes);
    LimitedAutoCompletion auto_co3 = new LimitedAutoCompletion(acVehicleType.getComboBox(), 25);

    // Company fields follow requestCompanyInformations and VRN and VIN follow the inherited
    // flag, here the non-download one. Manufacturer and type get false in every case.
    boolean bEnableTypeEntryFields = !analog;
    bnfName.configure(true, !requestCompanyInformations);
    acAddress.configure(true, !requestCompanyInformations);
    bnfCompCardDetails.configure(false, !requestCompanyInformations);
    acVehicleManufacturer.configure(true, false);
    acVehicleType.configure(true, false);
    bnfVrn.configure(true, bEnableTypeEntryFields);
    bnfVin.configure(true, bEnableTypeEntryFields);

    // Name, card details and VRN get documents created with 35, 20 and 13; bnfVin gets no such
    // document and keeps its mask setup.
    bnfName.setDocument(new DigitLimitDocument(35));
    bnfCompCardDetails.setDocument(new DigitLimitDocument(20));
    bnfVrn.setDocument(new DigitLimitDocument(13));

    Insets insets = new Insets(2,4,2,4);

    // The vehicle panel in row 0 takes the full width but no extra height; the filler in row 1 has
    // weighty 1.0 and fill BOTH, so it takes all spare height and keeps the form at the top.
    this.add(createVehicleDataPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    JPanel pnlRestFill = new JPanel();
    pnlRestFill.setOpaque(true);

    this.add(pnlRestFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

  } // initLayout()

  /**
   * Lays out label/field pairs with labels in column 0 at weight 0 and fields in column 1 at
   * weightx 1.0, so the fields take the extra width. Rows 0 to 3 hold VRN, VIN, manufacturer and
   * type, and rowCount is 4 before the optional parts.
   */
  private JPanel createVehicleDataPanel() {
	    
	    Insets insets = new Insets(2,4,2,4);
	    JPanel pnlFahrzeug = new JPanel(new GridBagLayout());
	    pnlFahrzeug.setOpaque(true);
	    int rowCount = 0; 
	    pnlFahrzeug.add(this.lblVrn, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	    pnlFahrzeug.add(this.bnfVrn, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

	    rowCount++;
	    pnlFahrzeug.add(this.lblVin, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	    pnlFahrzeug.add(this.bnfVin, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

	    rowCount++;
	    pnlFahrzeug.add(this.lblVehicleManufacturer, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	    pnlFahrzeug.add(this.acVehicleManufacturer, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

	    rowCount++;
	    pnlFahrzeug.add(this.lblVehicleType, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	    pnlFahrzeug.add(this.acVehicleType, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

	    rowCount++;
	    // the hint label goes onto this panel itself, not onto the vehicle panel
	    if(moreCompanyLocksSelected)
	    {
	      // Row 4 is a row of this panel's own grid, below the filler in row 1, so the hint shows
	      // under the form; it is added before initLayout adds the vehicle panel.
	      this.add(lblMoreCompanies, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
	    }
	    // Company rows are left out only when moreCompanyLocksSelected is true and
	    // requestCompanyInformations is false. Otherwise rowCount is bumped again, so name,
	    // address and card details land in rows 5, 6 and 7, and the empty row 4 gets no height
	    // from GridBagLayout. The fields are configured either way, so their getters still work
	    // when hidden.
	    if (!moreCompanyLocksSelected || requestCompanyInformations) {
	      	rowCount++;
		    pnlFahrzeug.add(this.lblName, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		    pnlFahrzeug.add(this.bnfName, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		    rowCount++;
		    pnlFahrzeug.add(this.lblAddress, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		    pnlFahrzeug.add(this.acAddress, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		    rowCount++;
		    pnlFahrzeug.add(this.lblCompCardDetails, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		    pnlFahrzeug.add(this.bnfCompCardDetails, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	    }
	    
	    return pnlFahrzeug;
	  }

} // class CompanyDataPanel
