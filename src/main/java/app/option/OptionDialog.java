package app.option;

import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import app.options.CalibrationPage;
import app.options.InspectionPage;
import app.options.ProtectionOptionsPage;
import app.options.WorkshopPage;
import app.options.WorkshopPage2;

import app.workshop2.OptionKey;
import app.workshop2.OptionId;

import app.dialog.OptionDialogs;

import card.workshop.WorkshopCardManager;

import dialog.DialogSession;
import dialog.LicenseStateListener;

import app.core.DriveManager;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

/**
 * The Class OptionDialog. Shows dialog for settings of dordalia.
 */
public class OptionDialog extends MultiplePageDialog implements LicenseStateListener {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5430156925019220634L;

	/** The workshop page. Page for setup of workshop address. */
	private WorkshopPage2 workshopPage = null;
	
	/** The setup page. Page for further workshop settings. */
	private WorkshopPage setupPage = null;		
	
	/** The update page. Page for update settings. */
	private ProtectionOptionsPage workshopKeyPage = null;
	
	/** The inspection page. Page for inspection settings. */
	private InspectionPage inspectionPage = null;
	
	/** The calibration page. Page for calibration settings. */
	private CalibrationPage calibrationPage = null;
	
	/** Show page for workshop setup. */
	private boolean workshopVisible = true;
	
	/** Visibility of page 1b, read from field control. */
	private boolean page1bVisible = true;
	
	/** Show page for further workshop settings. */
	private boolean setupVisible = true;
	
	/** Show page for updates. */
	private boolean workshopKeyVisible = true;
	
	/** Show page for inspection settings. */
	private boolean inspectionVisible = true;
	
	/** Show page for calibration settings. */
	private boolean calibrationVisible = true;
	
	/** Visibility of page 6, read from field control. */
	private boolean page6Visible = true;
	
	/** The field control bundle. */
	protected ResourceBundle fieldControlBundle;
		
	/** The translator. */
	private static Translation translator = Translations.getInstance();
	
	/** The card protected. True, if workshop option is protected by workshop chip card. */
	private boolean cardProtected = false;
	
	/**
	 * Shows the option dialog.
	 * 
	 * @param owner Owner of the dialog.
	 */
	public static void show(Frame owner) {
		
		//Create option dialog
		OptionDialog dialog = new OptionDialog(owner);
		// Visibility flags default to true and card protection to false when the field control
		// bundle lacks the key or leaves it empty.
		dialog.cardProtected = dialog.getBooleanOption(OptionId.OPTION_CARDPROTECTED, false);
		dialog.workshopVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE1, true);
		dialog.page1bVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE1B, true);
		dialog.setupVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE2, true);
		dialog.workshopKeyVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE3, true);
		dialog.inspectionVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE4, true);
		dialog.calibrationVisible = dialog.getBooleanOption(OptionId.OPTION_PAGE5, true);
		dialog.page6Visible = dialog.getBooleanOption(OptionId.OPTION_PAGE6, true);
		
		String  addUpdater        = dialog.getStringOption(OptionId.OPTION_UPDATE, "ALWAYS");
		boolean addAutostarter    = dialog.getBooleanOption(OptionId.OPTION_AUTOSTARTER, true);
		boolean addPassword       = dialog.getBooleanOption(OptionId.OPTION_PASSWORD, true);
		boolean addDriveEject     = dialog.getBooleanOption(OptionId.OPTION_DRIVE_EJECT, true);
		String  schemeList        = dialog.getStringOption(OptionId.OPTION_FILESCHEMES, "EUR,FR,E");
		String  languageList      = dialog.getStringOption(OptionId.OPTION_LANGUAGES, "");
		String  countryList       = dialog.getStringOption(OptionId.OPTION_COUNTRIES, "");
		String kipas2Import       = dialog.getStringOption(OptionId.OPTION_KIPAS2_IMPORT, "WSC");
		
        dialog.setStyle(MultiplePageDialog.ICON_STYLE);     
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		IconProvider iconHandling = IconProvider.getInstance(); 
		Icon iconOption = iconHandling.getIcon(IconKey.OPTION, IconSize.ID_ICON_SIZE_XL);
		Icon iconWorkshop = iconHandling.getIcon(IconKey.WORKSHOP, IconSize.ID_ICON_SIZE_XL);
		Icon iconCalibration = iconHandling.getIcon(IconKey.OPTION_CALIBRATION, IconSize.ID_ICON_SIZE_XL);
		boolean hasLicense = false;
		// The result decides editability below and is also passed to the workshop page.
		hasLicense= DriveManager.getInstance().getLicenseKey().isFeatureLicensed(21, 2);
		
		//Pages to dialog
		PageList model = new PageList();
				
		if (dialog.workshopVisible) {
			dialog.workshopPage = new WorkshopPage2(OptionDialog.translator.translate("OPTION.HEADING_WORKSHOP"), 
					iconOption, dialog, hasLicense, kipas2Import);
			WorkshopCardManager.addListener(dialog.workshopPage);
			model.append(dialog.workshopPage);
		}
		
		if (dialog.setupVisible) {
			// Built after the workshop page, whose instance it receives.
			dialog.setupPage = new WorkshopPage(dialog.workshopPage,
					OptionDialog.translator.translate("OPTION.HEADING_SETUP"), iconOption,
					schemeList, languageList, countryList);
			model.append(dialog.setupPage);
		}		
		
		if (dialog.workshopKeyVisible) {
			dialog.workshopKeyPage = new ProtectionOptionsPage(OptionDialog.translator.translate("OPTION.HEADING_WORKSHOPKEY"), 
					iconOption, owner, addUpdater, addAutostarter, addPassword, addDriveEject);
			model.append(dialog.workshopKeyPage);
		}		
		
		if (dialog.inspectionVisible) {
			dialog.inspectionPage = new InspectionPage(OptionDialog.translator.translate("OPTION.HEADING_INSPECTION"), 
					iconCalibration);
			model.append(dialog.inspectionPage);
		}
		

		if (dialog.calibrationVisible) {
			dialog.calibrationPage = new CalibrationPage(OptionDialog.translator.translate("OPTION.HEADING_CALIBRATION"), 
					iconWorkshop);
			model.append(dialog.calibrationPage);
		}

		dialog.setPageList(model);
				
        // Pack uses the fixed preferred size of 790 by 600, and centering then uses that packed
        // size.
        dialog.pack();
        JideSwingUtilities.centerWindow(dialog);
        
        // Without a license the pages are always editable. With one, they are editable if the
        // option is not card protected or the session is unlocked. For example, licensed, card
        // protected and locked gives false.
        boolean isEditable= !dialog.cardProtected;
        DialogSession.refresh();
        if (hasLicense)
        {
        	if(DialogSession.isUnlocked())
        		isEditable=true;
        	
        }else{
        	isEditable=true;
        }
        
        // Registered before the state is applied and the dialog is shown, so lock and unlock
        // events while it is open update the pages.
        DialogSession.addListener(dialog);
        
        dialog.applyLicenseState(hasLicense, isEditable);
         
        dialog.setVisible(true);
        
        //If user presses OK, save settings to option store.
        if (dialog.getDialogResult() == MultiplePageDialog.RESULT_AFFIRMED) {		
            dialog.saveSettings();
            // The setup page exists only when it is visible, so the visibility check must come
            // first.
            if (dialog.setupVisible && dialog.setupPage.hasChanges()) {
            	OptionDialogs.showMessageDialog(null, OptionDialog.translator.translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_MESSAGE"), 
    					OptionDialog.translator.translate("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_TITLE"),
    					JOptionPane.INFORMATION_MESSAGE);
    			}
        }
    
        if (dialog.workshopVisible) {
        	// Runs whether or not the dialog was affirmed.
        	WorkshopCardManager.removeListener(dialog.workshopPage);
        }

        
        // After this, session lock changes no longer reach this dialog's pages.
        DialogSession.removeListener(dialog);
	}
	
	
	
	
	/**
	 * Instantiates a new option dialog.
	 * 
	 * @param owner The owner of dialog.
	 * 
	 * @throws HeadlessException the headless exception
	 */
	private OptionDialog(Frame owner)  throws HeadlessException {
		super(owner, OptionDialog.translator.translate("OPTION.HEADLINE"));
		Locale actLocale = Locale.getDefault();
		// The bundle is chosen by the default locale. A missing bundle makes getBundle throw, so
		// the dialog cannot be built.
		this.fieldControlBundle = ResourceBundle.getBundle("de.vdo.dordalia.gui.option.panel.fieldcontrol.FieldControl", actLocale );
	}
	
	
	/**
	 * Initializes components of dialog.
	 * 
	 * @see com.jidesoft.dialog.MultiplePageDialog#initComponents()
	 */
	@Override
	protected void initComponents() {		
        // Borders are set after super builds the panels they belong to.
        super.initComponents();
        this.getContentPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.getIndexPanel().setBackground(Color.white);
        this.getButtonPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
	}
	
	
	/**
	 * Sets apply button invisible
	 * 
	 * @return The button panel
	 */
	@Override
	public ButtonPanel createButtonPanel() {
		
		ButtonPanel buttonPanel = super.createButtonPanel();
		// Called after super builds the button panel. With Apply hidden, pages are saved only
		// through OK.
		this.getApplyButton().setVisible(false);
		return buttonPanel;
	}

	/**
	 * Creates the button with the icon.
	 * 
	 * @param buttontext Button text
	 * @param buttonicon Icon shown on button
	 */
	protected JideButton createIconButton(String buttontext, Icon buttonicon) {
		// The text also becomes the component name.
		JideButton button = new JideButton(buttontext, buttonicon);
        button.setName(buttontext);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        // The button never takes focus, so clicking it leaves focus where it was.
        button.setRequestFocusEnabled(false);
        button.setFocusable(false);        
        button.setButtonStyle(JideButton.TOOLBAR_STYLE);
		
        return button;
	}

	
	/**
	 * Creates the icon button panel with dialog buttons of left border.
	 */
	protected ButtonPanel createIconButtonPanel() {
		
		ButtonPanel panel = new ButtonPanel(2, 0);
		return panel;
	}

	
	/**
	 * Create content panel of dialog.
	 * 
	 * @param indexContainer The index container
	 * @param pagesContainer The pages container
	 */
	protected JComponent setupContentPanel(JComponent indexContainer, JComponent pagesContainer) {
			// The index sits above the pages with 10 pixel gaps. A null container is left out.
			JPanel middlePanel = new JPanel(new BorderLayout(10, 10));
			if (indexContainer != null) {
			    middlePanel.add(indexContainer, BorderLayout.PAGE_START);
			}
			if (pagesContainer != null) {
			    middlePanel.add(pagesContainer, BorderLayout.CENTER);
			}
		    return middlePanel;
	}

	
	/**
	 * Get preferred size of dialog.
	 * 
	 * @see com.jidesoft.dialog.MultiplePageDialog#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		// The size is fixed regardless of which pages are shown.
		return new Dimension(790, 600);
	}
	
	
	/**
	 * Saves settings to option store.
	 */
	private void saveSettings() {
		if (this.workshopVisible) workshopPage.save();
		if (this.setupVisible) setupPage.save();
		if (this.workshopKeyVisible) workshopKeyPage.saveOptions();
		if (this.calibrationVisible) calibrationPage.save();
	}
	
	/**
	 * Applies enabled state to pages according to license key and editability.
	 * @param hasLicense <code>true</code>, if the license key grants the protected feature. Else <code>false</code>.
	 * @param isEditable <code>true</code>, if the pages may be edited.
	 */
	private void applyLicenseState(boolean hasLicense, boolean isEditable)
	{
		// Only the workshop, setup and protection pages receive the license state.
		if (this.workshopVisible) workshopPage.setLicenseState(hasLicense, isEditable);
		if (this.setupVisible) setupPage.setEditable(hasLicense, isEditable);
		if (this.workshopKeyVisible) workshopKeyPage.setLicenseState(hasLicense, isEditable);
	}
	
	/**
	 * Get boolean option value.
	 * 
	 * @param key The key 
	 * @param defaultValue The default value, is return value in case of invalid key
	 * @return Boolean option value 
	 */
	private boolean getBooleanOption(OptionKey key, boolean defaultValue)
	{
		String keyStr = key.getKey();
		if(this.fieldControlBundle.containsKey(keyStr))
		{
			String value = this.fieldControlBundle.getString(keyStr);
			if(value!=null&&value.length()>0)
			{
				// Only "TRUE" counts as true, ignoring case and surrounding spaces. Any other
				// non-empty value, such as "yes" or "1", gives false rather than the default. A
				// missing key or an empty value gives the default.
				return (value.trim().toUpperCase().equals("TRUE"));
			}
		}
		return defaultValue;
	}
	
	/**
	 * Get string option value.
	 * 
	 * @param key The key 
	 * @param defaultValue The default value, is return value in case of invalid key
	 * @return String option value 
	 */
	private String getStringOption(OptionKey key, String defaultValue)
	{
		String keyStr = key.getKey();
		if(this.fieldControlBundle.containsKey(keyStr))
		{
			String value = this.fieldControlBundle.getString(keyStr);
			if(value!=null&&value.length()>0)
			{
				// The value is returned untrimmed. An empty value falls back to the default, the
				// same as a missing key.
				return value;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Reacts only when the option is card protected and the license is present. Otherwise the
	 * pages keep the state set when the dialog was shown.
	 */
	@Override
	public void lockLicensedPages() {
		if(this.cardProtected && DriveManager.getInstance().getLicenseKey().isFeatureLicensed(21, 2))
    	{
    		// Locking keeps the licensed look but makes the pages read-only.
    		this.applyLicenseState(true, false); 
    	}
		
	}
	@Override
	public void unlockLicensedPages() {
		if(this.cardProtected && DriveManager.getInstance().getLicenseKey().isFeatureLicensed(21, 2))
    	{
    		// Unlocking makes the pages editable again.
    		this.applyLicenseState(true, true); 
    	}
		
	}		
	
}
