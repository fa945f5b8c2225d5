package panels;

/**
 * Told when the user picks a module button.
 */
public interface ModuleSelectionListener
{
	public boolean newModuleButtonSelected(String name);
}
