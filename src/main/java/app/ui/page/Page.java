package app.ui.page;

import java.awt.event.ActionEvent;

/**
 * A tab of the workshop module: it loads and saves its state and receives the module's commands
 * while it is the selected tab.
 */
public interface Page {

	public void loadData();

	public void saveData();

	public void onActionPerformed(ActionEvent event);
}
