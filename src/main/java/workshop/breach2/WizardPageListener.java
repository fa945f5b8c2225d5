package workshop.breach2;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

/**
 * Relays enter and leave events of one page to the owner by that page's fixed index.
 */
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
		// event 3200 leaves the page, event 3199 enters it
		if(event.getID() == 3200)
		{
			owner.exitPage(tabIndex);
		}
		else
		if(event.getID() == 3199)
		{
			owner.enterPage(tabIndex);
		}
		else
		{
			// Any other event id is only logged; no step is entered or left.
			System.err.println("Unknown: " + event.getID() + " / " + tabIndex);
		}
	}
}
