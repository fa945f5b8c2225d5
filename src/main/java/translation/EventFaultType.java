package translation;

import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;

/**
 * The kind of an event or fault code of a download, with the symbol the viewer shows for it:
 * events and security breach attempts (codes below 0x30), recording equipment and card faults
 * (0x30 to 0x4F), and the rest (reserved and manufacturer specific codes).
 */
public enum EventFaultType
{
	EVENT(IconKey.WARNING), FAULT(IconKey.ERROR), OTHER(IconKey.INFO);

	private final IconKey icon;

	EventFaultType(IconKey icon)
	{
		this.icon = icon;
	}

	public static EventFaultType fromCode(int code)
	{
		if (code >= 0 && code < 0x30)
			return EVENT;
		if (code >= 0x30 && code < 0x50)
			return FAULT;
		return OTHER;
	}

	/**
	 * The address of the symbol, for IconProvider.getIcon(String).
	 */
	public String getIconName()
	{
		return IconProvider.getInstance().getIconUrl(icon, IconSize.ID_ICON_SIZE_S);
	}
}
