package workshop.breach.item;

import app.form.theme.DateFormats;

/**
 * One breach found in a vehicle unit download: its time, its code ("BR" and the rule number), the
 * event or fault type behind it (0 for the rules that are no event or fault) and its texts. Items
 * are kept in sorted sets: they order by time, then code, then type, then index, and items equal
 * in all four are one.
 *
 * <p>
 * The texts are templates: {count}, {begin} and {end} become the count and the two times, {1},
 * {2}, ... the further values in the order given.
 */
public class BreachItem implements Comparable
{
	private final int index;
	private final long utcTime;
	private final long endTime;
	private final String stringCode;
	private final String title;
	private final String shortDescription;
	private final String description;
	private final int numericCode;
	private final String cardNumber;

	public BreachItem(int index, long beginTime, long endTime, String stringCode, String title, String shortDescription,
			String description, int numericCode, String cardNumber)
	{
		this.index = index;
		this.utcTime = beginTime;
		this.endTime = endTime;
		this.stringCode = stringCode;
		this.title = title;
		this.shortDescription = shortDescription;
		this.description = description;
		this.numericCode = numericCode;
		this.cardNumber = cardNumber;
	}

	public BreachItem(long utcTime, String stringCode, String title, String shortDescription, String description)
	{
		this(0, utcTime, 0, stringCode, title, shortDescription, description, 0, "");
	}

	public BreachItem(int index, long utcTime, String stringCode, String title, int numericCode)
	{
		this(index, utcTime, 0, stringCode, title, "", "", numericCode, "");
	}

	/**
	 * In seconds.
	 */
	public long getUtcTime()
	{
		return utcTime;
	}

	/**
	 * In seconds; 0 for a breach at one moment.
	 */
	public long getEndTime()
	{
		return endTime;
	}

	public String getStringCode()
	{
		return stringCode;
	}

	public int getNumericCode()
	{
		return numericCode;
	}

	public String getTitle()
	{
		return title;
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public String getDescription()
	{
		return description;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	@Override
	public int compareTo(Object o)
	{
		BreachItem other = (BreachItem) o;
		int ret = Long.compare(utcTime, other.utcTime);
		if (ret == 0)
			ret = stringCode.compareTo(other.stringCode);
		if (ret == 0)
			ret = Integer.compare(numericCode, other.numericCode);
		if (ret == 0)
			ret = Integer.compare(index, other.index);
		return ret;
	}

	public static String formatText(String text, long count, long begin, long end, String value1, String value2, String value3)
	{
		return fill(text, count, begin, end, true, value1, value2, value3);
	}

	/**
	 * @param withTime true to give the times with the time of day, false for the day only
	 */
	public static String fillTemplate(String text, long count, long begin, long end, String value1, String value2,
			String value3, String value4, String value5, String value6, String value7, String value8, String value9,
			String value10, boolean withTime)
	{
		return fill(text, count, begin, end, withTime, value1, value2, value3, value4, value5, value6, value7, value8,
				value9, value10);
	}

	public static String formatSpeedLimitText(String text, int count, long begin, long end, String acceleration,
			String speedBefore, String speedAfter, String limit, boolean withTime)
	{
		return fill(text, count, begin, end, withTime, acceleration, speedBefore, speedAfter, limit);
	}

	public static String formatSpeedText(String text, int count, long begin, long end, String acceleration,
			String speedBefore, String speedAfter, boolean withTime)
	{
		return fill(text, count, begin, end, withTime, acceleration, speedBefore, speedAfter);
	}

	private static String fill(String text, long count, long begin, long end, boolean withTime, String... values)
	{
		String ret = text.replace("{count}", Long.toString(count)).replace("{begin}", formatTime(begin, withTime))
				.replace("{end}", formatTime(end, withTime));
		for (int i = 0; i < values.length; i++)
			ret = ret.replace("{" + (i + 1) + "}", values[i] == null ? "" : values[i]);
		return ret;
	}

	/**
	 * Empty for no time (0) and for a period still running (0xFFFFFFFF).
	 */
	private static String formatTime(long seconds, boolean withTime)
	{
		if (seconds == 0 || seconds == 0xffffffffL)
			return "";
		return withTime ? DateFormats.getInstance().formatDateTime(seconds * 1000L)
				: DateFormats.getInstance().formatDate(seconds * 1000L);
	}
}
