/*
 * Base for modules; it keeps the parent frame and a translation looked up by module name, and
 * returns empty panels and content.
 */
package app.module;

import app.common.ModuleContent;
import app.common.ModulePanel;

import app.i18n.Translation;
import app.i18n.Translations;
import dordalia.ui.DordaLiaFrame;

public abstract class AbstractModule implements Module
{
	protected Translation translation;
	protected DordaLiaFrame container;
	
	public AbstractModule(DordaLiaFrame parent) {
		container = parent;
		// getModuleName runs here before subclass fields are set, so it must not depend on them.
		translation = Translations.forModule(getModuleName());
	}
	
	@Override
	public ModulePanel createPanel() {
		return new ModulePanel();
	}

	@Override
	public ModuleContent createContent() {
		return new ModuleContent();
	}
	
	public DordaLiaFrame getContainer() {
		return container;
	}
}
