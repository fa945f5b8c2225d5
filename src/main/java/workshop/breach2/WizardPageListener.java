/*
 * Relays JIDE page events for one wizard page to BreachWizard. Closing calls exitPage and opening
 * calls enterPage, each with the page's index; any other event ID is printed to standard error.
 */
package workshop.breach2;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

class WizardPageListener implements PageListener
{
  	int tabIndex = -1;
  	BreachWizard owner;

  	public WizardPageListener(BreachWizard owner, int tab)
  	{
    	tabIndex = tab;
    	this.owner = owner;
  	}

	public void pageEventFired(PageEvent event)
	{
		if(event.getID() == PageEvent.PAGE_CLOSING)
		{
			owner.exitPage(tabIndex);
		}
		else
		if(event.getID() == PageEvent.PAGE_OPENED)
		{
			owner.enterPage(tabIndex);
		}
		else
		{
			System.err.println("Unknown: " + event.getID() + " / " + tabIndex);
		}
	}
}
