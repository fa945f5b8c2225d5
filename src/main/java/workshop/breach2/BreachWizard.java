/*
 * Builds a modal six-step JIDE wizard around one ReportData instance. Each step panel is wrapped
 * in a WizardPage whose listener calls back into enterPage or exitPage with that page's index.
 * enterPage and exitPage dispatch by index to the panel's enterStep or exitStep, so the index
 * constants must match the order in which pages are appended to the page list. Every panel is
 * entered once during construction, and both Finish and Cancel exit every panel before hiding the
 * dialog. Callers read the edited data through copyReportData after the dialog closes.
 */
package workshop.breach2;

import app.form.swing.WizardPage;
import app.form.swing.WizardWindowListener;
import app.i18n.Translation;
import app.i18n.Translations;

import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageList;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.AbstractAction;

import workshop.breach2.pages.CacheEntry;
import workshop.breach2.pages.FourthStepPanel;
import workshop.breach2.pages.LastStepPanel;
import workshop.breach2.pages.QuickCheckStepPanel;
import workshop.breach2.pages.SecondStepPanel;
import workshop.breach2.pages.ThirdStepPanel;
import workshop.quickcheck.QuickCheckWizard;

public class BreachWizard extends WizardDialog
{
    private static final long serialVersionUID = 7769997831558220684L;
    /**
     * Zero-based indices that match the append order in the constructor; WizardPageListener passes
     * them back to enterPage and exitPage, so reordering pages means renumbering these.
     */
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private static final int PAGE_3 = 2;
    private static final int PAGE_4 = 3;
    private static final int PAGE_5 = 4;
    private static final int PAGE_6 = 5;

    protected Translation  translator = Translations.getInstance();
    /**
     * The same instance is handed to every step panel; copyReportData snapshots it.
     */
    private ReportData reportData;

    /**
     * Holds the pages in navigation order; it is filled once in the constructor.
     */
    private PageList pageList = new PageList();

    private CacheEntry page1;
    private SecondStepPanel page2;
    private ThirdStepPanel page3;
    private FourthStepPanel page4;
    private QuickCheckStepPanel page5;
    private LastStepPanel page6;


    public BreachWizard(final QuickCheckWizard quickcheck, final ReportData printData)
    {
        WizardStyle.setStyle(2);
        // Default title; BreachWizardLauncher overwrites it with the module name, VRN, VIN and
        // date.
        setTitle(translator.translate("WORKSHOP.CALIBRATION.TITLE_WIZARD_QUICKCHECK"));

        reportData = printData;


        /*
         * Pages
         */

        page1 = new CacheEntry(translator, printData);
        // The step panels must exist before the createPage methods run, because those methods wrap
        // these fields. Only the fifth panel also receives the quick-check wizard and this dialog.
        page2 = new SecondStepPanel(translator, printData);
        page3 = new ThirdStepPanel(translator, printData);
        page4 = new FourthStepPanel(translator, printData);
        page5 = new QuickCheckStepPanel(translator, printData, quickcheck, this);
        page6 = new LastStepPanel(translator, printData);

        WizardPage wizardPage1 = createPage1();
        WizardPage wizardPage2 = createPage2();
        WizardPage wizardPage3 = createPage3();
        WizardPage wizardPage4 = createPage4();
        WizardPage wizardPage5 = createPage5();
        WizardPage wizardPage6 = createPage6();

        pageList.append(wizardPage1);
        pageList.append(wizardPage2);
        pageList.append(wizardPage3);
        pageList.append(wizardPage4);
        pageList.append(wizardPage5);
        pageList.append(wizardPage6);
        setPageList(pageList);

        // Finish exits every step, then sets the result before hiding. Hiding a modal dialog
        // releases the launcher's blocking setVisible(true), which reads the result straight away,
        // so the result must already be set.
        setFinishAction(new AbstractAction(ButtonResources.getResourceBundle(Locale.getDefault()).getString("Button.finish"))
        {
            private static final long serialVersionUID = 1677912293468906282L;

            @Override
            public void actionPerformed(ActionEvent event)
            {
                resetAllPages();
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
            }

        });

        // Cancel mirrors Finish but reports RESULT_CANCELLED. That result makes the launcher ask
        // whether to drop the changes or reopen the wizard.
        setCancelAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText"))
        {
            private static final long serialVersionUID = -1834648851892078746L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                resetAllPages();
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
            }

        });

        this.addWindowListener(new WizardWindowListener(this));

        // Enters every step once, in page order, before the dialog is shown. This is separate from
        // the PAGE_OPENED events, which call enterPage again as the user navigates.
        enterPage(0);
        enterPage(1);
        enterPage(2);
        enterPage(3);
        enterPage(4);
        enterPage(5);
    }

    private WizardPage createPage1()
    {
        String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Title");
        String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page1.Description");
        WizardPage retVal = new WizardPage(title, msg, page1);
        retVal.addPageListener(new WizardPageListener(this, PAGE_1));

        /**
         * Marks this page as the first page of the wizard.
         */
        retVal.setFirstPage(true);

        return retVal;
    }

    private WizardPage createPage2()
    {
        String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Title");
        String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page2.Description");
        WizardPage retVal = new WizardPage(title, msg, page2);
        retVal.addPageListener(new WizardPageListener(this, PAGE_2));

        return retVal;
    }

    private WizardPage createPage3()
    {
        String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Title");
        String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page3.Description");
        WizardPage retVal = new WizardPage(title, msg, page3);
        retVal.addPageListener(new WizardPageListener(this, PAGE_3));

       return retVal;
    }

    private WizardPage createPage4()
    {
        String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Title");
        String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page4.Description");
        WizardPage retVal = new WizardPage(title, msg, page4);
        // Gives the fourth panel a reference to its own wizard page wrapper; no other panel
        // receives one.
        page4.setWizardPage(retVal);
        retVal.addPageListener(new WizardPageListener(this, PAGE_4));

       return retVal;
    }
    private WizardPage createPage5()
    {
        String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Title");
        String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page5.Description");
        WizardPage retVal = new WizardPage(title, msg, page5);
        retVal.addPageListener(new WizardPageListener(this, PAGE_5));

       return retVal;
    }

  private WizardPage createPage6()
  {
      String title = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Title");
      String msg = translator.translate("WORKSHOP.CALIBRATION.CheckWizard.Page6.Description");
      WizardPage retVal = new WizardPage(title, msg, page6);

      retVal.addPageListener(new WizardPageListener(this, PAGE_6));
     /**
       * Marks this page as the last page of the wizard.
       */
      retVal.setLastPage(true);

      return retVal;
  }

/**
 * Forwards the listener to the fifth panel only; the other pages receive none.
 */
public void setActionListener(ActionListener listener)
{
   page5.setActionListener(listener);
}

   /**
    * Calls exitStep on all six panels in page order, whichever page is showing. Both the Finish
    * and Cancel actions use it.
    */
   public void resetAllPages()
   {
        exitPage(PAGE_1);
        exitPage(PAGE_2);
        exitPage(PAGE_3);
        exitPage(PAGE_4);
        exitPage(PAGE_5);
        exitPage(PAGE_6);
    }

    /**
     * Maps a page index to that panel's exitStep; an index outside 0 to 5 is ignored by the
     * default branch. WizardPageListener calls it on PAGE_CLOSING, and resetAllPages calls it for
     * every page.
     */
    public void exitPage(int idxStepPane)
    {
        switch(idxStepPane)
        {
        case PAGE_1:
            page1.exitStep();
            break;
        case PAGE_2:
            page2.exitStep();
            break;
        case PAGE_3:
            page3.exitStep();
            break;
        case PAGE_4:
            page4.exitStep();
            break;
        case PAGE_5:
            page5.exitStep();
            break;
        case PAGE_6:
            page6.exitStep();
            break;
        default: break;
        }
    }

    /**
     * Counterpart of exitPage for enterStep, and it also ignores unknown indices. The constructor
     * calls it for every page, and WizardPageListener calls it on PAGE_OPENED.
     */
    public void enterPage(int idxStepPane)
    {
        switch(idxStepPane)
        {
        case PAGE_1:
            page1.enterStep();
            break;
        case PAGE_2:
            page2.enterStep();
            break;
        case PAGE_3:
            page3.enterStep();
            break;
        case PAGE_4:
            page4.enterStep();
            break;
        case PAGE_5:
            page5.enterStep();
            break;
        case PAGE_6:
        	page6.enterStep();
            break;
        default: break;
        }
    }

    /**
     * Returns a clone of the shared data: a separate Properties table with the same entries. Later
     * setProperty calls on the wizard's instance therefore do not change the returned object.
     */
    public ReportData copyReportData()
    {
        ReportData ret = (ReportData)reportData.clone();
        return ret;
    }
}
