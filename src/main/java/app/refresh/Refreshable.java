package app.refresh;

import view.RefreshEvent;

/**
 * Told when the container chosen in the workshop's archive view changes.
 */
public interface Refreshable {

	public void onRefresh(RefreshEvent event);
}
