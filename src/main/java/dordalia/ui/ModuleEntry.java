package dordalia.ui;

import app.module.Module;

/**
 * A module registered in the container model, and whether it is selected at start. Default
 * modules sort first, then by name.
 */
public class ModuleEntry implements Comparable<ModuleEntry> {

	private final Module module;
	private final boolean defaultModule;

	public ModuleEntry(final Module module, final boolean defaultModule) {
		this.module = module;
		this.defaultModule = defaultModule;
	}

	public Module getModule() {
		return module;
	}

	public boolean isDefault() {
		return defaultModule;
	}

	@Override
	public int compareTo(final ModuleEntry other) {
		if (defaultModule != other.defaultModule) {
			return defaultModule ? -1 : 1;
		}
		return module.getModuleName().compareTo(other.module.getModuleName());
	}
}
