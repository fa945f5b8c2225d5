package app.report;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import app.form.theme.AnnexDescriptions;
import app.form.theme.DateFormats;
import app.i18n.Translation;

/**
 * Base class with shared formatting functions for reports
 */
public class FormatterBase
{
	public DateFormats formatter = DateFormats.getInstance();

	protected static final int DEFAULT_MODE 	= 0;
	protected static final int ALTERNATE_MODE = 1;

	// translations
	protected Translation translation;

	// annex description helper
	protected AnnexDescriptions bcdHelper;

	// number formatting
	protected NumberFormat numberFormat;

	/**
	 * Constructor of the FormatterBase class.
	 */
	public FormatterBase(Translation translation)
	{
		// Uses the default locale's symbols, e.g. 1234.5 formats as 1,234.5 in an English locale.
		this.numberFormat = new DecimalFormat("#,##0.##");
		this.translation = translation;
		this.bcdHelper = AnnexDescriptions.getInstance();
	}

	/**
	 * Generate BCD date string from integer value.
	 */
	public String formatBcdDate(int bcdVal)
	{
		// The decimal digits are padded to at least four and split in half, e.g. 512 gives "05 /
		// 12". An odd length is padded on the right, so 12345 gives "123 / 450".
		String dateStr = Integer.toString(bcdVal);

		if(dateStr.length() < 4)
		{
			int actLen = 4 - dateStr.length();
      for(int i = 0; i < actLen; i++)
      {
       	dateStr = "0" + dateStr;
      }
    }

		//add zero to clean string if required
		if ((dateStr.length() % 2) != 0)
		{
			dateStr += "0";
		}

		// split into two halves separated by a slash
		return dateStr.substring(0, dateStr.length() / 2) + " / " + dateStr.substring(dateStr.length() / 2);
	}

	public String formatBcdHex(int bcdVal)
	{
		// No zero padding is added, e.g. 10 gives "a".
		String bcdString = Integer.toHexString(bcdVal);

		return bcdString;
	}

	/**
	 * Generate date String
	 */
	public String formatDate(long bcdVal)
	{
		// local attributes
		String dateStr = Long.toHexString(bcdVal);

		try
		{
			// The hex digits are read as yyyyMMdd. The parser is lenient by default, so
			// out-of-range fields roll over instead of failing. Unparseable input returns the raw
			// hex string.
			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			Date date = df.parse(dateStr);

			df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, formatter.getLocale());

			return df.format(date);

		}
		catch (ParseException ex)
		{
			// fall back to the unparsed hex string
		}

		return dateStr;
	}

	/**
	 * Generate date-time string
	 */
	public String formatDateTime(long timeInMillis)
	{
		return formatter.formatDateTime(timeInMillis);
	}

	/**
	 * Generate period string
	 */
	public String formatPeriod(long timeInMillis)
	{
		return formatter.formatDate(timeInMillis);
	}

	/**
	 * Generate time string
	 */
	public String formatTimeShort(long timeInMillis)
	{
		return formatter.formatDateTimeLong(timeInMillis);
	}

	/**
	 * Generate time string
	 */
	public String formatTimeSpan(long timeInMillis)
	{
		return formatter.formatDay(timeInMillis);
	}

	/**
	 * Generate time string
	 */
	public String formatTimeStamp(long timeInMillis)
	{
		return formatter.formatTime(timeInMillis);
	}

	/**
	 * Rounds down a time value to the lower multiple
	 */
	public long roundDownToMultiple(long timeValue, long offset)
	{
		// A zero offset throws ArithmeticException. Negative values round toward zero, e.g. 125
		// with 60 gives 120 and -125 gives -120.
		return timeValue - (timeValue % offset);
	}

	/**
	 * Check if the given string considered as filled value
	 */
	protected boolean isFilledValue(String value)
	{
		//local attributes
		int i=0;

		 // skip leading 0xFF filler characters
		if(value.length() > 0)
		{
			// Only leading 0xFF fillers are skipped. An empty or all-0xFF string counts as
			// unfilled.
			if(value.charAt(0) == (char)0xFF)
			{
				for(;i<value.length()&&value.charAt(i)==(char)0xFF;i++);
			}
		}

		return i < value.length();
	}

	/**
	 * Returns the given string or an empty string if the value is not valid
	 */
	protected String valueOrEmpty(String value)
	{
		//local attributes
		String retVal="";

		// check valued
		if(isFilledValue(value))
		{
			retVal=value;
		}
		else
		{
			retVal="";
		}
		return retVal;
	}

	/**
	 * Returns the given value as string or an empty string if the value is not valid
	 */
	protected String longOrEmpty(long value)
	{
		//local attributes
		String retVal="";

		// check valued
		if(value!=0x00FFFFFF)
		{
			// Every value except 0x00FFFFFF is printed; that one value yields an empty string.
			retVal=Long.toString(value);
		}
		else
		{
			retVal="";
		}
		return retVal;
	}

	/**
	 * Returns the given value as string or an empty string if the value is not valid
	 */
	protected String intOrEmpty(int value)
	{
		// local attributes
		String retVal = "";

		// check valued
		if (value != 0x00FFFFFF)
		{
			retVal = Integer.toString(value);

		}
		else
		{
			retVal = "";

		}
		return retVal;
	}

	/**
	 * Method for concatenating two arrays
	 */
	public static Object[] concatArrays(Object[] first, Object[] second)
	{
		// The result keeps the runtime component type of first, so elements of second with an
		// incompatible type throw ArrayStoreException.
		Object[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
