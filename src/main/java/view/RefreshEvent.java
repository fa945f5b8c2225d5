package view;

import java.util.EventObject;

import app.container.ContainerGroup;

/**
 * The container chosen in the archive view, with the equipment it holds.
 */
public class RefreshEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ContainerGroup container;

	public RefreshEvent(Object source, ContainerGroup container) {
		super(source);
		this.container = container;
	}

	public ContainerGroup getContainer() {
		return container;
	}
}
