/*
 * Shows archive containers in a single-selection list, each rendered as one text line, with an
 * info label below. update() asks EquipmentManager for the containers through AllMatches, which
 * defers each match to the given filter and sorts newest first. Picking a container builds a
 * RefreshEvent and hands it to every registered Refreshable.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import app.archive.EquipmentManager;
import app.card.CardNumbers;
import app.container.CardContainer;
import app.container.ContainerGroup;
import app.container.ContainerInfo;
import app.container.VehicleContainer;
import app.equipment.EquipmentContainer;
import app.form.theme.ThemeStyles;
import app.refresh.Refreshable;
import equipment.Equipment;
import equipment.EquipmentInfo;
import filter.Filter;
import filter.SortingFilter;

/**
 * The archive's containers holding equipment that the filter matches, newest first, with an info
 * line below. Choosing a container tells the listeners, with the container's matching equipment.
 */
public class ReportComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Read on every query through AllMatches, not copied, so update() uses the filter's state at
	 * that time.
	 */
	private final Filter filter;
	private final DefaultListModel<ContainerGroup> containers = new DefaultListModel<>();
	private final JList<ContainerGroup> list = new JList<>(containers);
	private final JLabel info = new JLabel(" ");
	/**
	 * Called in the order added.
	 */
	private final ArrayList<Refreshable> listeners = new ArrayList<>();

	public ReportComponent(Filter filter, String title) {
		super(new BorderLayout());
		this.filter = filter;
		setBackground(ThemeStyles.paleGrayColor);
		setBorder(ThemeStyles.titledBorder(title));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				// The model holds ContainerGroup objects; the rendered text is describe of the
				// group's container.
				return super.getListCellRendererComponent(l, describe(((ContainerGroup) value).getContainer()), index, selected, focus);
			}
		});
		list.addListSelectionListener(e -> {
			ContainerGroup chosen = list.getSelectedValue();
			// Skips events while the selection is still changing, and the null choice that
			// update() leaves after clearing.
			if (!e.getValueIsAdjusting() && chosen != null) {
				RefreshEvent event = new RefreshEvent(this, chosen);
				// Iterates a copy so a listener may add listeners during onRefresh without
				// breaking the loop.
				for (Refreshable listener : new ArrayList<>(listeners)) {
					listener.onRefresh(event);
				}
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(info, BorderLayout.SOUTH);
	}

	public void addListener(Refreshable listener) {
		listeners.add(listener);
	}

	public void setInfo(String text) {
		info.setText(text);
	}

	/**
	 * Reads the containers again from the archive; the choice is cleared.
	 */
	public void update() {
		containers.clear();
		// queryContainers returns untyped objects, each cast to ContainerGroup for the model.
		for (Object container : EquipmentManager.queryContainers(new AllMatches())) {
			containers.addElement((ContainerGroup) container);
		}
	}

	private static String describe(ContainerInfo container) {
		// A new format per call, fixed to UTC, so the day shown does not move with the local time
		// zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (container instanceof VehicleContainer) {
			VehicleContainer vehicle = (VehicleContainer) container;
			// The timestamp is in seconds; the long 1000L keeps the millisecond product from
			// overflowing int.
			return vehicle.getVrn().trim() + " / " + vehicle.getVin().trim() + " / "
					+ df.format(new Date(vehicle.getTimestamp() * 1000L));
		}
		if (container instanceof CardContainer) {
			CardContainer card = (CardContainer) container;
			return card.getSurname().trim() + ", " + card.getFirstName().trim() + " / "
					+ CardNumbers.formatCardNumber(card.getCardNumber()) + " / " + df.format(new Date(card.getTimestamp() * 1000L));
		}
		// Other container kinds fall back to their own toString.
		return container.toString();
	}

	/**
	 * Every matching entry goes into its container; the newest container comes first.
	 */
	private class AllMatches implements SortingFilter {

		@Override
		public boolean matches(EquipmentInfo equipmentInfo) {
			// Each entry is checked against the outer filter at query time.
			return filter.matches(equipmentInfo);
		}

		@Override
		public boolean isCombinePerDay() {
			return filter.isCombinePerDay();
		}

		@Override
		public void addEquipment(EquipmentContainer equipmentContainer, Equipment equipment) {
			equipmentContainer.addEquipment(equipment);
		}

		@Override
		public Comparator getComparator() {
			return new Comparator<ContainerInfo>() {
				public int compare(ContainerInfo o1, ContainerInfo o2) {
					// Arguments swapped, so the natural order of ContainerInfo is reversed.
					return o2.compareTo(o1);
				}
			};
		}

		@Override
		public boolean isNewestOnly() {
			return false;
		}
	}
}
