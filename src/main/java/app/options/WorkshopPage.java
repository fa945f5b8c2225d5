/*
 * Shows and edits workshop settings on an options dialog page: language, country, file naming
 * format and archive folder. The constructor loads the status icons and the stored archive path,
 * then turns the comma-separated language, country and format lists into option arrays. After
 * that, initControls builds the combo boxes from those arrays, and the page registers with
 * EquipmentManager so connection status changes refresh the archive status icon. initPanel lays
 * out the controls and sets built, and save writes nothing until that has happened. Country
 * changes are passed on to the WorkshopPage2 given to the constructor, and each PAGE_OPENED event
 * rebuilds the file format combo.
 */
package app.options;

import app.archive.ConnectionStatus;
import app.archive.EquipmentManager;
import app.archive.StatusListener;
import app.config.RuntimeConfig;
import app.core.DriveManager;
import app.db3.DbType;
import equipment.EquipmentInfo;
import app.format.FileFormatOption;
import dialog.DialogSession;
import app.i18n.Translations;
import app.form.theme.ThemeStyles;
import de.epsilon.tools.Country;
import de.epsilon.tools.Language;
import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.PartialGradientLineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This page of the options dialog is used to display and edit general
 * workshop settings e.g. country, language
 */
public class WorkshopPage extends OptionsPage implements PageListener, ItemListener, StatusListener
{
   private static final long serialVersionUID = -7560302586594082951L;
   /** The UI controls. */
   private JTextField archiveFolderField = new JTextField();
   /**
    * The icon is switched between okIcon, warningIcon and errorIcon by refreshArchiveStatus, which
    * hides the label when no archive path is known.
    */
   private JLabel archiveStatusLabel = new JLabel();
   private JButton browseButton = new JButton(Translations.translate("OPTION.BUTTON_ARCHIVE_FOLDER"));
   /**
    * Filled by parseFileFormats in the constructor; it stays empty if the naming convention list
    * has no recognised token.
    */
   private FileFormatOption[] formatOptions = new FileFormatOption[0];
   private JLabel fileFormatLabel = null;
   /**
    * Created in initControls; it has items only when fileFormatsEnabled is true.
    */
   private JComboBox fileFormatCombo = null;

   private JComboBox languageCombo = null;
   private JComboBox countryCombo = null;

   /**
    * Receives the current country code on startup and on every country selection change, in
    * initControls and itemStateChanged.
    */
   private WorkshopPage2 pageWorkshop = null;

   /**
    * These are the selections set in initControls, which hasChanges compares the combo selections
    * against.
    */
   private Language defaultLanguage = null;
   private Country defaultCountry = null;

   /**
    * Replaced by parseCountries and parseLanguages before initControls builds the combos from
    * them.
    */
   private Country[] countryOptions = new Country[0];
   private Language[] languageOptions = new Language[0];

   private Icon okIcon;
   private Icon warningIcon;
   private Icon errorIcon;
   /**
    * This configured archive folder, or the one last picked with the browse button, is shown when
    * the runtime config has no archive path in use.
    */
   private Path archivePath;

   /**
    * The parse calls must come before initControls, because the combos are created from the arrays
    * those calls fill.
    */
   public WorkshopPage(WorkshopPage2 pageWorkshop, String string, Icon icon, String namingConvention, String languages, String countries)
   {
      super(string, icon);
      this.pageWorkshop = pageWorkshop;
      IconProvider iconHandling = IconProvider.getInstance();
      this.okIcon = iconHandling.getIcon(IconKey.CHECK, IconSize.ID_ICON_SIZE_M);
      this.warningIcon = iconHandling.getIcon(IconKey.WARNING, IconSize.ID_ICON_SIZE_M);
      this.errorIcon = iconHandling.getIcon(IconKey.ERROR, IconSize.ID_ICON_SIZE_M);
      archivePath = configuration.getPath("workshop.archive.path");
      // The warning icon is the starting state; refreshArchiveStatus in initControls replaces or
      // hides it.
      archiveStatusLabel.setIcon(warningIcon);

      addPageListener(this);
      parseLanguages(languages);
      parseCountries(countries);
      parseFileFormats(namingConvention);
      initControls();
      // Registering last means onStatusChanged can only call refreshArchiveStatus after the label
      // and field are ready.
      EquipmentManager.addListener(this);
   }

   /**
    * Each combo opens on the stored setting. If no value is stored, the default comes from the
    * JVM's default locale; for example, a JVM running in locale fr_FR would fall back to "fr" and
    * "FR".
    */
   private void initControls()
   {
      // Init language
      String lang = configuration.getStringOrDefault("workshopkey.common.language", Locale.getDefault().getLanguage());
      defaultLanguage = Language.fromCode(lang);
      languageCombo = new JComboBox<Language>(languageOptions);
      languageCombo.setSelectedItem(defaultLanguage);

      // Init country options
      String country = configuration.getStringOrDefault("workshopkey.common.country", Locale.getDefault().getCountry());
      defaultCountry = Country.fromCode(country);
      // The country code is pushed to the second workshop page right away, so it matches the
      // initial selection before any user change.
      pageWorkshop.setCountryCode(defaultCountry.getCode());
      countryCombo = new JComboBox<Country>(countryOptions);
      countryCombo.setSelectedItem(defaultCountry);
      // The listener is added after the initial selection, so setting the default does not trigger
      // itemStateChanged.
      countryCombo.addItemListener(this);

      // Init file format options
      fileFormatLabel = new JLabel(Translations.translate("OPTION.FILEFORMAT"));

      if (fileFormatsEnabled)
      {
         fileFormatCombo = new JComboBox<FileFormatOption>(formatOptions);

         String str = settings.getString("namingconvention");
         // If no option's value equals the stored naming convention, the combo keeps its model's
         // default selection, the first option when the array is not empty.
         for (FileFormatOption format : formatOptions)
            if (str.equals(format.getValue()))
               fileFormatCombo.setSelectedItem(format);

         fileFormatLabel.setEnabled(true);
      }
      else
      {
         // With formats disabled the combo stays empty, so save finds no selected item and does
         // not touch the naming convention setting.
         fileFormatCombo = new JComboBox<FileFormatOption>();
         fileFormatLabel.setEnabled(false);
      }

      // Init archive folder options
      refreshArchiveStatus();
      // Controls are enabled according to DialogSession.canEdit() when the page is created;
      // setEditable can change this later.
      setControlsEnabled(DialogSession.canEdit());
   }

   /**
    * Synchronized because both the status listener and the browse action call it, and each call
    * sets the icon, visibility and text as one unit.
    */
   private synchronized void refreshArchiveStatus()
   {
      // The archive path in use at runtime takes precedence; only when it is null does the page
      // fall back to the configured or browsed archivePath.
      Path pathDb = runtimeConfig.getPath(RuntimeConfig.ARCHIVE_USING_PATH_KEY);
      ConnectionStatus status = EquipmentManager.getStatus(DbType.DB_TYPE_ARCHIVE);
      // Three cases: a runtime path shows an icon for the live archive connection status;
      // otherwise a known archivePath shows the warning icon; otherwise the label is hidden and
      // the field cleared.
      if (pathDb != null)
      {
         switch (status)
         {
         case OFFLINE:
            archiveStatusLabel.setIcon(errorIcon);
            break;
         case SCANNING:
            archiveStatusLabel.setIcon(warningIcon);
            break;
         case ONLINE:
            archiveStatusLabel.setIcon(okIcon);
            break;
         // A status not listed here leaves the icon as it was from the previous refresh.
         default:
         }
         archiveStatusLabel.setVisible(true);

         archiveFolderField.setText(pathDb.toString());
      }
      else if (archivePath != null)
      {
         // Without a runtime path the connection state is unknown, so the warning icon is shown.
         // For example, a browsed folder appears with the warning icon until the runtime config
         // reports it as the archive path in use.
         archiveStatusLabel.setIcon(this.warningIcon);
         archiveStatusLabel.setVisible(true);

         archiveFolderField.setText(this.archivePath.toString());
      }
      else
      {
         archiveStatusLabel.setVisible(false);

         archiveFolderField.setText("");
      }
   }

   /**
    * The content is added only when the dialog calls initPanel, not in the constructor. Setting
    * built here is what lets save write values.
    */
   @Override
   public void initPanel() {
      super.initPanel();
      this.add(this.buildPanel(this), BorderLayout.CENTER);
      this.built = true;
   }

   /**
    * Creates the content of the page.
    *
    * @param page
    *          The dialog page.
    * @return The panel representing the content of the page.
    */
   private JPanel buildPanel(AbstractDialogPage page)
   {
      // The panel is a vertical BoxLayout holding a small top strut, the grid of controls and a
      // 600-pixel bottom strut, so the grid stays at the top of the page.
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

      // Add sub panels to the page.
      JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new GridBagLayout());

      // General options
      JPanel generalPanel = new JPanel(new BorderLayout());
      // generalPanel and archivePanel hold no children; they span three grid columns and act as
      // section headings through their titled gradient borders.
      generalPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] {
            ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") }, 3, 1), Translations.translate("OPTION.BORDER_GENERAL"), 1, 1),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      // Archive options
      JPanel archivePanel = new JPanel(new BorderLayout());
      archivePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(new PartialGradientLineBorder(new Color[] {
            ThemeStyles.titleColor, UIDefaultsLookup.getColor("control") }, 3, 1), Translations.translate("OPTION.BORDER_ARCHIVE"), 1, 1),
            BorderFactory.createEmptyBorder(0, 0, 0, 0)));

      // Archive fields management
      archiveFolderField.setEditable(false);

      // The archive folder changes only through this chooser, since the text field itself is
      // read-only.
      browseButton.addActionListener(new ActionListener()
      {

         @Override
         public void actionPerformed(ActionEvent event) {
            FolderChooser chooser = new FolderChooser();
            // The chooser starts at the folder currently shown in the text field.
            chooser.setSelectedFile(Paths.get(archiveFolderField.getText()).toFile());

            int returnVal = chooser.showOpenDialog(null);
            // On approval the chosen folder becomes the archivePath fallback and is passed to the
            // archive manager. The status display is then refreshed, which shows the runtime path
            // if one is now set and archivePath otherwise.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
               Path path = chooser.getSelectedFile().toPath();
               if(path != null)
               {
                  archivePath = path;
               }
               DriveManager.getInstance().getArchiveManager().setArchivePath(path);
               refreshArchiveStatus();
            }
         }
      });

      // Layout fields
      outerPanel.add(generalPanel, new GridBagConstraints(0, 0, 3, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
      // Column 0 holds captions with weightx 0.2, while the combos in column 1 span three columns
      // with weightx 0.8, so most extra width goes to the inputs.
      outerPanel.add(new JLabel(Translations.translate("OPTION.LANGUAGE")), new GridBagConstraints(0, 1, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(new JLabel(Translations.translate("OPTION.COUNTRY")), new GridBagConstraints(0, 2, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(fileFormatLabel, new GridBagConstraints(0, 3, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(archivePanel, new GridBagConstraints(0, 4, 3, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
      outerPanel.add(new JLabel(Translations.translate("OPTION.ARCHIVEFOLDER")), new GridBagConstraints(0, 5, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      // Empty labels fill rows 6 and 7 to add vertical space under the archive row.
      outerPanel.add(new JLabel(""), new GridBagConstraints(0, 6, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(new JLabel(""), new GridBagConstraints(0, 7, 1, 1, 0.2, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      outerPanel.add(languageCombo, new GridBagConstraints(1, 1, 3, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(countryCombo, new GridBagConstraints(1, 2, 3, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(fileFormatCombo, new GridBagConstraints(1, 3, 3, 1, 0.8, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      // The archive row splits the width into field (0.7), browse button (0.1) and a status icon
      // in column 3 with no extra width.
      outerPanel.add(archiveFolderField, new GridBagConstraints(1, 5, 1, 1, 0.7, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(browseButton, new GridBagConstraints(2, 5, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
      outerPanel.add(archiveStatusLabel, new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

      panel.add(Box.createVerticalStrut(6));
      panel.add(outerPanel);
      // The large strut takes up the page's leftover height in the BoxLayout, so outerPanel is not
      // stretched vertically.
      panel.add(Box.createVerticalStrut(600));

      return panel;
   }

   /**
    * Sets whether the controls should be enabled or disabled.
    *
    * @param enable
    *          Pass <code>true</code> to enable the controls.
    */
   private void setControlsEnabled(boolean enable)
   {
      // A combo is enabled only when editing is allowed and it offers more than one item. For
      // example, a country list built from "DE" alone stays disabled even when editing is allowed.
      languageCombo.setEnabled(enable && languageCombo.getItemCount() > 1);
      countryCombo.setEnabled(enable && countryCombo.getItemCount() > 1);
      fileFormatCombo.setEnabled(enable && fileFormatCombo.getItemCount() > 1);
      archiveFolderField.setEnabled(enable);
      browseButton.setEnabled(enable);
   }

   /**
    * Country and language go to the configuration and are saved first; the naming convention goes
    * to the separate settings store and is saved only if a format is selected.
    */
   public void save()
   {
      // If initPanel never ran, the page was never shown, so nothing is written.
      if (!built)
         return;

      // Country is stored by getIsoCode, while itemStateChanged passes getCode to the other page.
      configuration.setString("workshopkey.common.country", ((Country) countryCombo.getSelectedItem()).getIsoCode());
      configuration.setString("workshopkey.common.language", ((Language) languageCombo.getSelectedItem()).getCode());

      configuration.save();

      // An empty combo (file formats disabled, or no recognised tokens) has no selection, so the
      // stored naming convention stays unchanged.
      if (fileFormatCombo.getSelectedItem() != null)
      {
         settings.setString("namingconvention", (String) ((FileFormatOption) fileFormatCombo.getSelectedItem()).getValue());
         settings.save();
      }
   }

   /**
    * Helper method that parses the comma separated list of naming conventions.
    *
    * @param namingConvention
    *          The comma separated naming conventions.
    */
   private void parseFileFormats(String namingConvention)
   {
      // Each comma-separated token is trimmed and matched against a fixed set of codes, and the
      // options keep the input order. For example, "EUR, XX ,FR" gives two options, Europe then
      // France, and the unknown token XX is dropped. The argument must not be null, because
      // StringTokenizer needs a string.
      ArrayList temp = new ArrayList();

      StringTokenizer st = new StringTokenizer(namingConvention, ",");
      while(st.hasMoreElements())
      {
         String token = st.nextToken().trim();

         // Only EUR, FR and E produce options; any other token adds nothing.
         switch(token)
         {
         case "EUR":
            temp.add(new FileFormatOption(Translations.translate("OPTION.FILEFORMAT_EUROPE"), "EUR"));
            break;
         case "FR":
            temp.add(new FileFormatOption(Translations.translate("OPTION.FILEFORMAT_FRANCE"), "FR"));
            break;
         case "E":
            temp.add(new FileFormatOption(Translations.translate("OPTION.FILEFORMAT_SPAIN"), "E"));
            break;
         }
      }

      // The raw list holds only FileFormatOption objects, so copying into a typed array with
      // toArray does not fail.
      formatOptions = (FileFormatOption[]) temp.toArray(new FileFormatOption[0]);
   }

   private void parseCountries (String countries)
   {
      // A null or empty list means all countries from Country.getAll(); otherwise the order and
      // any duplicates of the tokens are kept.
      if (countries == null || countries.isEmpty())
         countryOptions = Country.getAll();
      else
      {
         ArrayList temp = new ArrayList();

         // StringTokenizer skips empty tokens, so "DE,,FR" gives two countries and ",," gives an
         // empty array.
         StringTokenizer st = new StringTokenizer(countries, ",");
         while(st.hasMoreElements())
         {
            String token = st.nextToken().trim();
            temp.add(Country.fromCode(token));
         }

         countryOptions = (Country[]) temp.toArray(new Country[0]);
      }
   }

   private void parseLanguages(String languages)
   {
      if (languages == null || languages.isEmpty())
         languageOptions = Language.getAll();
      else
      {
         ArrayList temp = new ArrayList();

         StringTokenizer st = new StringTokenizer(languages, ",");
         while(st.hasMoreElements())
         {
            String token = st.nextToken().trim();
            temp.add(Language.fromCode(token));
         }

         languageOptions = (Language[]) temp.toArray(new Language[0]);
      }
   }

   /**
    * Only PAGE_OPENED rebuilds the file format combo. This picks up a naming convention stored
    * since the combo was last filled, for example by save.
    */
   @Override
   public void pageEventFired(PageEvent e)
   {
      super.pageEventFired(e);
      // Only opening the page rebuilds the file format combo.
      if (e.getID() == PageEvent.PAGE_OPENED)
      {
         if (fileFormatsEnabled)
         {
            fileFormatCombo.removeAllItems();
            String str = settings.getString("namingconvention");
            // The first parsed format is the fallback selection when none matches the stored
            // value. This branch expects formatOptions to have at least one entry.
            FileFormatOption selectedFormat = formatOptions[0];

            for (FileFormatOption format : formatOptions)
            {
               fileFormatCombo.addItem(format);
               if (str.equals(format.getValue()))
                  selectedFormat = format;
            }

            fileFormatCombo.setSelectedItem(selectedFormat);
            // browseButton's enabled state tells whether editing is allowed, because
            // setControlsEnabled sets it from the same flag; the combo also needs more than one
            // item.
            fileFormatCombo.setEnabled(browseButton.isEnabled() && fileFormatCombo.getItemCount() > 1);
            fileFormatLabel.setEnabled(true);
         }
         else
         {
            // Clearing the combo when formats are disabled leaves no selected item, so save skips
            // the naming convention.
            fileFormatCombo.removeAllItems();
            fileFormatCombo.setEnabled(false);
            fileFormatLabel.setEnabled(false);
         }
      }
   }

   /**
    * Sets whether the UI controls should be enabled or disabled.
    *
    * @param hasLicense
    *          Not used in this implementation.
    * @param enable
    *          Pass <code>true</code> to enable the UI controls.
    */
   public void setEditable(boolean hasLicense, boolean enable)
   {
      setControlsEnabled(enable);
   }

   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // JComboBox fires this for both the deselected and the newly selected item, so
      // setCountryCode runs twice per change, each time with the current selection.
      Country countryOption = (Country) countryCombo.getSelectedItem();
      pageWorkshop.setCountryCode(countryOption.getCode());
   }

   /**
    * Checks whether settings on this page have been modified.
    *
    * @return <code>true</code> if settings have been modified.
    */
   public boolean hasChanges()
   {
      // Only language and country count as changes, compared by reference against the selections
      // made in initControls; file format and archive folder changes are not detected here.
      Language lang = (Language) languageCombo.getSelectedItem();
      Country country = ((Country) countryCombo.getSelectedItem());
      return (defaultLanguage != lang || defaultCountry != country);
   }

   @Override
   public void onStatusChanged(DbType dbTypeId, ConnectionStatus status) {
      // Any status change refreshes the display, whatever dbTypeId is; refreshArchiveStatus always
      // reads the archive database status itself.
      refreshArchiveStatus();
   }

   @Override
   public void onError(EquipmentInfo equipmentInfo,
         Throwable e) {
      // Errors reported by the equipment manager are only printed to standard error; the page
      // state is left as it is.
      e.printStackTrace();
   }
}
