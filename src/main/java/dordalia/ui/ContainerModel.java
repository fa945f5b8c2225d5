package dordalia.ui;

import java.nio.channels.FileLock;
import java.util.TreeSet;

import app.module.Module;
import lock.FileLockException;
import lock.FileLocker;

/**
 * The program's modules and its single-instance lock on DordaLia.lck, held while it runs. The
 * eject tool waits for this lock to be released.
 */
public class ContainerModel {

	public static final String LOCK_FILE = "DordaLia.lck";

	private final FileLocker locker = new FileLocker();
	private final FileLock lock;
	private final TreeSet<ModuleEntry> modules = new TreeSet<>();
	private DordaLiaFrame frame = null;
	private Module currentModule = null;
	private boolean ready = true;

	/**
	 * @throws FileLockException when another instance holds the lock
	 */
	public ContainerModel() throws FileLockException {
		lock = locker.lock(LOCK_FILE, 0);
	}

	public void addModule(final ModuleEntry entry) {
		modules.add(entry);
	}

	public TreeSet<ModuleEntry> getModules() {
		return modules;
	}

	public ModuleEntry getModule(final String name) {
		for (final ModuleEntry entry : modules) {
			if (entry.getModule().getTarget().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public void setCurrentModule(final Module module) {
		currentModule = module;
	}

	public void setFrame(final DordaLiaFrame frame) {
		this.frame = frame;
	}

	public boolean needsStart() {
		return ready;
	}

	public void setReady(final boolean ready) {
		this.ready = ready;
	}

	public void close() throws FileLockException {
		locker.unlock(lock);
	}
}
