/*
 * Shows a set of inspection tolerance values read from an InspectionConfig in a form whose inputs
 * cannot be changed. The constructor sets digit limits on two shared number formatters and creates
 * the fields with them in buildLayout. It then fills the fields in populateFields, and this order
 * is required because the fields do not exist until buildLayout has run. The editable flag is
 * false, and buildLayout applies it to every value field and to both radio buttons. A four-column
 * grid holds the parts: indented description labels, the two expiry radio buttons, the value
 * fields and the unit labels.
 */
package app.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import app.i18n.Translation;
import app.i18n.Translations;
import workshop.quickcheck.InspectionConfig;

/**
 * Panel used to configure the tolerances.
 */
public class TolerancePanel extends JPanel
{
   private static final long serialVersionUID = 8282183151876410631L;

   /** Number formatter. */
   private DecimalFormat wideFormat = new DecimalFormat("####0");

   /** Number formatter. */
   private DecimalFormat narrowFormat = new DecimalFormat("#0");

   /** Holds the translated messages. */
   private Translation messages = Translations.getInstance();

   /**
    * Value fields are created in buildLayout and filled in populateFields, so they stay null until
    * the constructor has called both.
    */
   private JFormattedTextField eventsFaultsCountField;
   private JFormattedTextField eventsFaultsPeriodField;
   private JFormattedTextField timeAdjustsCountField;
   private JFormattedTextField timeAdjustsPeriodField;
   private JFormattedTextField calibrationsCountField;
   private JFormattedTextField calibrationsPeriodField;
   private JFormattedTextField unnormalAccelField;
   private JFormattedTextField lastCalibrationDaysField;
   /**
    * Only one of these two buttons can be selected, because both join one ButtonGroup in
    * buildLayout; populateFields picks one from the config's expiry value.
    */
   private JRadioButton noExpiryRadio;
   private JRadioButton expiryRadio;

   /**
    * Label texts come from the translation lookup in buildLayout; deltaK/deltaL and their unit
    * labels are replaced there by new instances instead of having their text set.
    */
   private JLabel completeLabel = new JLabel();
   private JLabel periodEventsFaultsLabel = new JLabel();
   private JLabel lastCalibrationLabel = new JLabel();
   private JLabel allowedLabel = new JLabel();
   private JLabel noCalibrationsLabel = new JLabel();
   private JLabel noCalibrationsUnitLabel = new JLabel();
   private JLabel noTimeAdjustsLabel = new JLabel();
   private JLabel noTimeAdjustsUnitLabel = new JLabel();
   private JLabel periodCalibrationsLabel = new JLabel();
   private JLabel periodCalibrationsUnitLabel = new JLabel();
   private JLabel periodEventsFaultsUnitLabel = new JLabel();
   private JLabel deltaKLabel = new JLabel();
   private JLabel deltaLLabel = new JLabel();
   private JLabel deltaKUnitLabel = new JLabel();
   private JLabel deltaLUnitLabel = new JLabel();
   private JLabel periodTimeAdjustsLabel = new JLabel();
   private JLabel periodTimeAdjustsUnitLabel = new JLabel();
   private JLabel unnormalAccelLabel = new JLabel();
   private JLabel unnormalAccelUnitLabel = new JLabel();

   // By default, editing the tolerances is not allowed.
   private boolean editable = false;

   /**
    * The steps must run in this order: the digit caps are set before buildLayout hands the
    * formatters to the fields, and populateFields needs the fields that buildLayout creates.
    */
   public TolerancePanel(InspectionConfig inspectionConfig)
   {
      // With these caps, a DecimalFormat showing a value writes at most 2 or 3 integer digits and
      // drops the high-order ones. For example, 123 shown through narrowFormat comes out as "23",
      // and 1234 shown through wideFormat comes out as "234".
      narrowFormat.setMaximumIntegerDigits(2);
      wideFormat.setMaximumIntegerDigits(3);
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      buildLayout();
      populateFields(inspectionConfig);

   }

   /**
    * The content goes into an inner GridBagLayout panel, which then fills this panel. Column 0
    * holds description labels, column 1 the radio buttons, column 2 the value fields and column 3
    * the unit labels, in rows 0 to 10.
    */
   private void buildLayout()
   {
      JPanel contentPanel = new JPanel();
      contentPanel.setLayout(new GridBagLayout());
      // Create all UI components.
      eventsFaultsCountField = new JFormattedTextField(narrowFormat);
      // Several fields share each formatter instance, so changing narrowFormat or wideFormat later
      // affects every field built with it.
      eventsFaultsPeriodField = new JFormattedTextField(wideFormat);
      timeAdjustsCountField = new JFormattedTextField(narrowFormat);
      timeAdjustsPeriodField = new JFormattedTextField(wideFormat);
      unnormalAccelField = new JFormattedTextField(narrowFormat);
      calibrationsCountField = new JFormattedTextField(narrowFormat);
      calibrationsPeriodField = new JFormattedTextField(narrowFormat);
      unnormalAccelField.setHorizontalAlignment(SwingConstants.RIGHT);
      lastCalibrationDaysField = new JFormattedTextField(wideFormat);

      noExpiryRadio = new JRadioButton();
      expiryRadio = new JRadioButton();
      // The radio buttons are disabled rather than made read-only, because JRadioButton has no
      // separate editable state; with editable false the user cannot change the expiry choice.
      noExpiryRadio.setEnabled(editable);
      expiryRadio.setEnabled(editable);
      // The ButtonGroup keeps the two expiry choices mutually exclusive, so selecting one in
      // populateFields clears the other.
      ButtonGroup btnGroupVDOulation = new ButtonGroup();
      btnGroupVDOulation.add(noExpiryRadio);
      btnGroupVDOulation.add(expiryRadio);

      // Set all labels based of the localized messages.
      allowedLabel.setText(messages.getText("OPTION.DLG_TOL_ALLOWED2"));
      completeLabel.setText(messages.getText("OPTION.DLG_TOL_COMPLETE"));
      periodEventsFaultsLabel.setText(messages.getText("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS"));

      lastCalibrationLabel.setText(messages.getText("OPTION.DLG_TOL_LAST_CALIBRATION"));
      unnormalAccelLabel.setText(messages.getText("OPTION.DLG_TOL_UNNORMALACCEL"));
      unnormalAccelUnitLabel.setText(messages.getText("OPTION.DLG_TOL_UNNORMALACCEL_1"));

      noTimeAdjustsLabel.setText(messages.getText("OPTION.DLG_TOL_NOTIMEADJUSTS"));
      periodTimeAdjustsLabel.setText(messages.getText("OPTION.DLG_TOL_PERIODTIMEADJUSTS"));

      noCalibrationsLabel.setText(messages.getText("OPTION.DLG_TOL_NOCALIBRATIONS"));
      periodCalibrationsLabel.setText(messages.getText("OPTION.DLG_TOL_PERIODCALIBRATIONS"));
      // These labels are replaced with new JLabel instances, not updated with setText. The
      // replacement must stay before the contentPanel.add calls below, because the panel shows
      // whichever instance was current when it was added.
      deltaKLabel = new JLabel(messages.getText("OPTION.DLG_TOL_DELTAK"));
      deltaLLabel = new JLabel(messages.getText("OPTION.DLG_TOL_DELTAL"));

      periodEventsFaultsUnitLabel.setText(messages.getText("OPTION.DLG_TOL_PERIOD_EVENTS_FAULTS_1"));

      noTimeAdjustsUnitLabel.setText(messages.getText("OPTION.DLG_TOL_NOTIMEADJUSTS_1"));
      periodTimeAdjustsUnitLabel.setText(messages.getText("OPTION.DLG_TOL_PERIODTIMEADJUSTS_1"));

      noCalibrationsUnitLabel.setText(messages.getText("OPTION.DLG_TOL_NOCALIBRATIONS_1"));
      periodCalibrationsUnitLabel.setText(messages.getText("OPTION.DLG_TOL_PERIODCALIBRATIONS_1"));
      deltaKUnitLabel = new JLabel(messages.getText("OPTION.DLG_TOL_DELTAK_1"));
      deltaLUnitLabel = new JLabel(messages.getText("OPTION.DLG_TOL_DELTAL_1"));


      // Numbers are right-aligned so values of different lengths line up on their last digit;
      // unnormalAccelField gets the same alignment further up.
      eventsFaultsCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      eventsFaultsPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);
      timeAdjustsCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      timeAdjustsPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);
      calibrationsCountField.setHorizontalAlignment(SwingConstants.RIGHT);
      calibrationsPeriodField.setHorizontalAlignment(SwingConstants.RIGHT);
      lastCalibrationDaysField.setHorizontalAlignment(SwingConstants.RIGHT);

      // Layout components
      contentPanel.add(allowedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      // The growing left insets (20, 40, 60) indent the labels to show nesting under the row-0
      // heading, while all of them stay in column 0.
      contentPanel.add(completeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
      contentPanel.add(periodEventsFaultsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
      contentPanel.add(noTimeAdjustsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
      contentPanel.add(periodTimeAdjustsLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 60, 2, 4), 0, 0));

      contentPanel.add(noCalibrationsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
      contentPanel.add(periodCalibrationsLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 60, 2, 4), 0, 0));
      contentPanel.add(deltaKLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));
      contentPanel.add(deltaLLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));

      contentPanel.add(lastCalibrationLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 4), 0, 0));
      contentPanel.add(unnormalAccelLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 40, 2, 4), 0, 0));

      // The radio buttons and value fields use weightx 1.0, so extra horizontal space goes to
      // columns 1 and 2, while label columns with weight 0 keep their preferred width.
      contentPanel.add(noExpiryRadio, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(expiryRadio, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(lastCalibrationDaysField, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      // Each value field sits in column 2 at the row given here, next to whatever column-0 label
      // shares that row.
      contentPanel.add(eventsFaultsCountField, new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(eventsFaultsPeriodField, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(timeAdjustsCountField, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(timeAdjustsPeriodField, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(calibrationsCountField, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(calibrationsPeriodField, new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(unnormalAccelField, new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      // Unit labels go in column 3 with no horizontal weight, so they stay right next to their
      // value fields.
      contentPanel.add(periodEventsFaultsUnitLabel, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(noTimeAdjustsUnitLabel, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(periodTimeAdjustsUnitLabel, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      contentPanel.add(noCalibrationsUnitLabel, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(periodCalibrationsUnitLabel, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(deltaKUnitLabel, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(deltaLUnitLabel, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      contentPanel.add(unnormalAccelUnitLabel, new GridBagConstraints(3, 10, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      // setEditable(false) keeps the text fields focusable and selectable, so the values can be
      // copied but not changed.
      lastCalibrationDaysField.setEditable(editable);
      eventsFaultsCountField.setEditable(editable);
      eventsFaultsPeriodField.setEditable(editable);
      timeAdjustsCountField.setEditable(editable);
      timeAdjustsPeriodField.setEditable(editable);
      calibrationsCountField.setEditable(editable);
      calibrationsPeriodField.setEditable(editable);
      unnormalAccelField.setEditable(editable);

      // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER. This empty panel takes
      // weighty 1.0 in row 11, which pushes rows 0 to 10 to the top instead of centring them
      // vertically.
      contentPanel.add(new JPanel(), new GridBagConstraints(0, 11, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(2, 4, 2, 4), 0, 0));

      // Finally add the panel to default panel.
      add(contentPanel, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0));
   }

   /**
    * Populate the fields with the values in the inspection config.
    * @param inspectionConfig The inspection config to read the values from.
    */
   private void populateFields(InspectionConfig inspectionConfig)
   {
      // Values are written with setText as plain decimal strings; the long getters go through
      // Long.toString and the int getters through Integer.toString.
      eventsFaultsCountField.setText(Integer.toString(inspectionConfig.getEventsFaultsCount()));
      eventsFaultsPeriodField.setText(Long.toString(inspectionConfig.getEventsFaultsPeriod()));
      timeAdjustsCountField.setText(Integer.toString(inspectionConfig.getTimeAdjustsCount()));
      timeAdjustsPeriodField.setText(Long.toString(inspectionConfig.getTimeAdjustsPeriod()));
      calibrationsCountField.setText(Integer.toString(inspectionConfig.getCalibrationsCount()));
      calibrationsPeriodField.setText(Integer.toString(inspectionConfig.getCalibrationsPeriod()));
      unnormalAccelField.setText(Integer.toString(inspectionConfig.getUnnormalAccel()));

      // An expiry of 0 selects the no-expiry button and leaves lastCalibrationDaysField empty; any
      // other value, negative included, selects the expiry button and fills the days field.
      if(inspectionConfig.getExpiry() == 0)
      {
         noExpiryRadio.setSelected(true);
      }
      else
      {
         // Integer division truncates to whole days. For example, 1,209,600 seconds / 24 / 3600 =
         // 14 days, and 100,000 seconds gives 1 day, not 1.16.
         expiryRadio.setSelected(true);
         // Seconds converted to days.
         lastCalibrationDaysField.setText(Long.toString(inspectionConfig.getLastCalibrationSeconds() / 24 / 3600));
      }
   }
}
