/*
 * Callback contract that form elements notify of clicks, mouse events, text edits and property
 * changes.
 */
package app.form;

import java.awt.event.MouseEvent;

public interface ElementListener {
	public void onElementClicked(FormElement element);
	public void onElementMouse(FormElement element, MouseEvent e);
	public void onTextChanged(String text);
	public void onPropertyChanged(FormProperty property);
}
