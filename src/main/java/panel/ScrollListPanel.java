package panel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import app.i18n.Translation;
import app.widget.ScrollablePanel;

/**
 * A scrollable table whose content is set by the caller; subclasses give it a title and lay out
 * scrollPane and listComponent themselves.
 */
public class ScrollListPanel extends ScrollablePanel {

	private static final long serialVersionUID = 1L;

	protected Translation translation;
	protected JTable listComponent;

	public ScrollListPanel(Translation translation) {
		super(null);
		this.translation = translation;
		this.listComponent = view;
	}

	public void setTableModel(TableModel model) {
		listComponent.setModel(model);
	}
}
