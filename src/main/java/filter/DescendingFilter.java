/*
 * Wraps a Filter and delegates matching to it unchanged. It supplies a Comparator over Long values
 * that reverses natural order, so 5 sorts before 3.
 */
package filter;

import java.util.Comparator;

import equipment.EquipmentInfo;

public class DescendingFilter implements ComparableFilter {
	
	private Filter filter;
	
	public DescendingFilter(Filter filter) {
		this.filter = filter;
	}
	
	@Override
	public boolean matches(EquipmentInfo equipmentInfo) {
		return filter.matches(equipmentInfo);
	}
	
	@Override
	public Comparator getComparator() {
		return new Comparator<Long>() {
			public int compare(Long o1, Long o2) {
				// Long.compareTo returns only -1, 0 or 1, so negating it flips the order without
				// overflow.
				return -1 * o1.compareTo(o2);
			}
		};
	}
}
