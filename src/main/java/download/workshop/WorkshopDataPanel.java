/*
 * Builds a form for a workshop with six label and field rows: certificate number, name, address,
 * approval number, technician card and technician name. The constructor configures and lays out
 * the fields, then fills the label texts from translation keys. The getters and setters pass text
 * straight to and from the matching field, with no null mapping or checks. All field settings are
 * fixed at construction; the certificate field's first configure argument depends on the default
 * locale's country at that time.
 */
package download.workshop;

import app.form.swing.BoundedNumericField;
import app.form.swing.BasePanel2;
import app.ui.focus.DigitLimitDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.i18n.Translation;

/*
 * Diese Klasse zeigt die Daten einer Firma (Werkstätte) an.
 */
public class WorkshopDataPanel extends BasePanel2
{
  private static final long serialVersionUID = 600897198443088471L;

  JLabel   approvalNoLabel = new JLabel();
  JLabel   certificateNoLabel = new JLabel();
  JLabel   technicianCardLabel = new JLabel();
  JLabel   technicianNameLabel = new JLabel();
  JLabel   workshopAddressLabel = new JLabel();
  JLabel   workshopNameLabel = new JLabel();

  BoundedNumericField approvalNoField = new BoundedNumericField();
  BoundedNumericField certificateNoField = new BoundedNumericField();
  BoundedNumericField technicianCardField = new BoundedNumericField();
  BoundedNumericField technicianNameField = new BoundedNumericField();
  BoundedNumericField workshopAddressField = new BoundedNumericField();
  BoundedNumericField workshopNameField = new BoundedNumericField();


  /**
   * Calls the one-argument BasePanel2 constructor; initLayout runs before initLabelTexts.
   */
  public WorkshopDataPanel(Translation translation)
  {
    super(translation);
    this.initLayout();
    this.initLabelTexts();
  } // constructor

  /**
   * Returns the raw field text; none of the getters maps null.
   */
  public String getCertificateNo()
  {
    return certificateNoField.getText();
  }

  public String getTechnicianCardNo()
  {
    return technicianCardField.getText();
  } // getTechnicianCardNo()

  public String getTechnicianName()
  {
    return technicianNameField.getText();
  } // getTechnicianName()

  public String getWorkshopAddress()
  {
    return workshopAddressField.getText();
  } // getWorkshopAddress()

  public String getApprovalNo()
  {
    return approvalNoField.getText();
  } // getApprovalNo()

  public String getWorkshopName()
  {
    return workshopNameField.getText();
  } // getWorkshopName()

  /**
   * Public, so it can be called again to reapply the translation keys through the inherited
   * translator.
   */
  public void initLabelTexts()
  {
    this.certificateNoLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_CERTIFICATE_NO")); //$NON-NLS-1$
    this.approvalNoLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_APPROVAL_NO")); //$NON-NLS-1$
    this.workshopNameLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_WORKSHOPNAME")); //$NON-NLS-1$
    this.workshopAddressLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_WORKSHOPADDRESS")); //$NON-NLS-1$
    this.technicianNameLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_TECHNICIAN_NAME_GUI")); //$NON-NLS-1$
    this.technicianCardLabel.setText(translator.translate("WORKSHOP.CALIBRATION.MOD_DL_WORKSHOP_TECHNICIAN_CARDNUMBER")); //$NON-NLS-1$
  } // initLabelTexts()

  public void setCertificateNo(String cn)
  {
    this.certificateNoField.setText(cn);
  }

  public void setTechnicianCardNo(String s)
  {
    this.technicianCardField.setText(s);
  } // setTechnicianCardNo()

  public void setTechnicianName(String s)
  {
    this.technicianNameField.setText(s);
  } // setTechnicianName()

  public void setWorkshopAddress(String s)
  {
    this.workshopAddressField.setText(s);
  } // setWorkshopAddress()

  public void setApprovalNo(String s)
  {
    this.approvalNoField.setText(s);
  } // setApprovalNo()

  public void setWorkshopName(String s)
  {
    this.workshopNameField.setText(s);
  } // setWorkshopName()

  
  
  /**
   * The certificate field gets a document created with 20 and false as its second configure
   * argument; the other five fields get true for both arguments.
   */
  private void configureFields()
  {
    certificateNoField.setDocument(new DigitLimitDocument(20));
    workshopNameField.configure(true, true);
    workshopAddressField.configure(true, true);
    approvalNoField.configure(true, true);
    technicianNameField.configure(true, true);
    technicianCardField.configure(true, true);
    // The default locale is read once, here during construction, so a later change of the default
    // does not reconfigure the field; only the country code CH, in any letter case, gives false as
    // first argument.
    if (Locale.getDefault().getCountry().equalsIgnoreCase("CH")) { //$NON-NLS-1$
      certificateNoField.configure(false, false);
    }
    else {
      certificateNoField.configure(true, false);
    }
  }
    
  /**
   * Two-column grid as in the company panel: labels in column 0 at weight 0, fields in column 1
   * filling horizontally, rows 0 to 5 in a fixed order.
   */
  private JPanel createWorkshopPanel()
  {
    
    Insets insets = new Insets(2,4,2,4);
    JPanel pnlWorkshop = new JPanel(new GridBagLayout());
    pnlWorkshop.setOpaque(true);
    
    int rowCount = 0;
    pnlWorkshop.add(this.certificateNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    pnlWorkshop.add(this.certificateNoField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    rowCount++;
    pnlWorkshop.add(this.workshopNameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    pnlWorkshop.add(this.workshopNameField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    rowCount++;
    pnlWorkshop.add(this.workshopAddressLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    pnlWorkshop.add(this.workshopAddressField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    rowCount++;
    pnlWorkshop.add(this.approvalNoLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    pnlWorkshop.add(this.approvalNoField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    rowCount++;
    pnlWorkshop.add(this.technicianCardLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    pnlWorkshop.add(this.technicianCardField, new GridBagConstraints(1, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    rowCount++;
    pnlWorkshop.add(this.technicianNameLabel, new GridBagConstraints(0, rowCount, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
    // Its weightx of 0.5 differs from the other rows, but GridBagLayout gives a column the largest
    // weight among its components, so column 1 still gets 1.0.
    pnlWorkshop.add(this.technicianNameField, new GridBagConstraints(1, rowCount, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

    return pnlWorkshop;
  }
  
  /**
   * The fields are configured here, before the panel holding them is built.
   */
  private void initLayout()
  {
    Insets insets = new Insets(2,4,2,4);

    this.setLayout(new GridBagLayout());
    this.setOpaque(true);
    configureFields();
    JPanel pnlRestFill = new JPanel();
    pnlRestFill.setOpaque(true);

    // The workshop panel in row 0 gets no extra height; the filler in row 1 has weighty 1.0 and
    // takes all spare height, keeping the rows at the top.
    this.add(createWorkshopPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
    this.add(pnlRestFill, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
  }


} // class WorkshopDataPanel
