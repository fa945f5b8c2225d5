/*
 * Wraps each wildcard panel definition in a WildcardPanel and a WizardPage, all built in the
 * constructor. The translations of every panel are gathered and registered once with Translations.
 * Actions from the panels are passed on to the WildcardListeners added through addListener.
 */
package app.report.details;

import app.form.FormElement;

import app.form.swing.WizardPage;

import app.i18n.Translations;

import com.jidesoft.dialog.PageListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Properties;

public class WildcardPageManager implements WildcardListener
{
    private ArrayList listeners = new ArrayList();
    private ArrayList containers = new ArrayList();;
    private ArrayList pages = new ArrayList();;

    public WildcardPageManager(ArrayList wildcardPanels)
    {
        buildPages(wildcardPanels);
    }

    public ArrayList getPages()
    {
        return pages;
    }

    public void addListener(WildcardListener l)
    {
        listeners.add(l);
    }

    /**
     * Pages are all built in the constructor, so the listener reaches every page.
     */
    public void addPageListener(PageListener l)
    {
        for (int i=0; i<pages.size(); i++)
        {
            ((WizardPage) pages.get(i)).addPageListener(l);
        }
    }

    /**
     * Forwards each panel action to the listeners in the order they were added.
     */
    @Override
    public void onAction(ActionEvent e)
    {
        for (int i=0; i<listeners.size(); i++)
        {
            ((WildcardListener)listeners.get(i)).onAction(e);
        }
    }

    private void buildPages(ArrayList wildcardPanels)
    {
        if (wildcardPanels != null)
        {
            Properties wildcardTranslation = new Properties();

            // create container and pages
            for (int i=0; i<wildcardPanels.size(); i++)
            {
                WildcardPanel container = new WildcardPanel((FormElement)wildcardPanels.get(i));
                wildcardTranslation.putAll(container.getTranslations());
                containers.add(container);

                WizardPage page = createPage(container);
                pages.add(page);
            }
            // Registered once after the loop; a key defined by several panels keeps the value from
            // the last panel.
            Translations.getInstance().addTranslations(wildcardTranslation);
        }
    }

    private WizardPage createPage(WildcardPanel container)
    {
        String msg = "";
        
        String title = container.getElement().getTitle();
        WizardPage retVal = new WizardPage(title, msg, container);
        container.setWizardListener(this);
        // No wildcard page is marked as the wizard's last page.
        retVal.setLastPage(false);
        container.setWizardListener(retVal);
        return retVal;
    }
}
